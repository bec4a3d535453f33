package com.xd.cn.common.base;

import com.xd.cn.common.bean.XDUser;

/**
 * SDK event listener. Each outcome has its own method, so a caller learns success or failure from
 * which method is called.
 */
public interface XDCallback {
    
    /**
     * 初始化 SDK 成功后回调
     */
    void onInitSuccess();

    /**
     * 初始化 SDK 失败后回调
     *
     * @param error 失败原因
     */
    void onInitFailed(String error);
    
    /**
     * 用户登录成功后回调
     *
     * @param user 登录后的用户信息
     */
    void onLoginSuccess(XDUser user);
    
    /**
     * 用户登录失败后回调
     *
     * @param error 失败原因
     */
    void onLoginFailed(String error);
    
    /**
     * 取消登录后回调
     */
    void onLoginCanceled();
    
    /**
     * 用户注销登录成功后回调
     */
    void onLogoutSucceed();

    /**
     * 用户同意了协议之后的回调
     */
    void onProtocolAgreed();

    /**
     * 切换账号后的回调
     */
    void onSwitchAccount();

    /**
     * 实名未通过导致的，TapTap 强制中断游戏进程时的回调
     */
    void onInterruptRealName();

    /**
     * 用户状态变更后回调
     */
    void onUserStatusChanged(int code, String openIds);
}
