/*
 * Declares the login operations that the common bridge exposes under the service name
 * "XDLoginService", binding each Java method to a bridge method name through its annotation.
 * Operations that produce a result take a BridgeCallback and return void, so results come back
 * through the callback rather than as return values.
 */
package com.xd.cn.account.unitybridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDLoginService")
public interface XDLoginService extends IBridgeService {


    /**
     * 启动防沉迷
     */
    @BridgeMethod("startUpAntiAddiction")
    void startUpAntiAddiction(Activity activity);

    /**
     * 登录
     */
    @BridgeMethod("login")
    void login(BridgeCallback callback);

    /**
     * The bridge name "loginSync" differs from the Java method name syncTDSAccount; the annotation
     * value is the name this mapping declares.
     */
    @BridgeMethod("loginSync")
    void syncTDSAccount(BridgeCallback callback);

    /**
     * 注销
     */
    @BridgeMethod("logout")
    void logout();

    /**
     * 显示用户中心
     */
    @BridgeMethod("openUserCenter")
    void showUserCenter();

    /**
     * 获取当前用户
     */
    @BridgeMethod("getUser")
    void getUser(BridgeCallback callback);



    /**
     * 按指定登录类型登录
     */
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginType") String loginType, BridgeCallback callback);

}
