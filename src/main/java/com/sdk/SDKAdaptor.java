package com.sdk;

import com.github.welnerix.launcher.CELauncher;

/**
 * Base for platform SDK adaptors. Subclasses implement init, login and logout, and report outcomes
 * to native code through the native result callbacks; login codes are 0 success, 1 failure, 2
 * cancel.
 */
public abstract class SDKAdaptor extends CELauncher {
    /**
     * 初始化SDK
     *
     * @param gameId 向某些SDK初始化时，可能需要此Id
     */
    public abstract void initSDK(String gameId);

    /**
     * 注销、反初始化SDK
     */
    public abstract void uninitSDK();

    /**
     * 调用SDK的登录接口
     */
    public abstract void loginSDK();

    /**
     * 调用SDK的登出接口
     */
    public abstract void logoutSDK();

    /**
     * 设置是否静默登录，默认不做处理
     *
     * @param convenient 是否静默登录
     */
    public void setSilentLoginSDK(boolean convenient) {
    }

    /**
     * 回调登录结果
     *
     * @param resultCode 登录的结果码，为0为成功，为1为失败，为2为取消
     */
    public native void nativeLoginResult(int resultCode, String loginResultInfo);

    /**
     * 回调登出结果
     *
     * @param resultCode 登出的结果码
     */
    public native void nativeLogoutResult(int resultCode);

    /**
     * 回调初始化结果
     *
     * @param resultCode 初始化的结果
     */
    public native void nativeInitResult(int resultCode);

    /**
     * 回调退出结果
     *
     * @param exitCode 退出的类型
     */
    public native void nativeExitResult(int exitCode);
}
