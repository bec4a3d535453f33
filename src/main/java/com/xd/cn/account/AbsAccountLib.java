/*
 * Defines the account operations as abstract methods and provides the implementation through a
 * static getInstance, which XDAccount calls for every operation. The class is package-private, so
 * code outside this package reaches these methods only through XDAccount.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;

/**
 * 约定账号库的能力范围
 */
abstract class AbsAccountLib {
    /**
     * Delegates to XDAccountCore.getInstance() on each call instead of caching the result in this
     * class.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.getInstance();
    }

    /**
     * 初始化
     */
    public abstract void init(Activity activity);

    /**
     * 登录，不带用户协议
     */
    public abstract void login(Callback<XDUser> loginCallback);

    /**
     * 登录，带用户协议
     */
    public abstract void loginWithPolicy();

    /**
     * 按登录类型登录，不带用户协议
     */
    public abstract void loginByType(LoginEntryType loginEntryType, Callback<XDUser> loginCallback);

    /**
     * 按登录类型登录，带用户协议
     */
    public abstract void loginWithPolicyByType(LoginEntryType loginEntryType);

    /**
     * 注销登录
     */
    public abstract void logout();

    /**
     * 打开用户中心
     */
    public abstract void openUserCenter();

    /**
     * 获取当前登录的用户
     */
    public abstract void getUser(Callback<XDUser> callback);
}
