/*
 * Gives outside code static entry points to the account library. Each method fetches
 * AbsAccountLib.getInstance() on every call and passes its arguments through unchanged. Unlike
 * IscAccountService, it also exposes the two policy-based logins.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;

/**
 * XDAccount是xd-account模块的Facade类
 */
public class XDAccount {
    public static void init(Activity activity) {
        AbsAccountLib.getInstance().init(activity);
    }

    public static void login(Callback<XDUser> loginCallback) {
        AbsAccountLib.getInstance().login(loginCallback);
    }

    /**
     * The policy variants take no callback, unlike login and loginByType.
     */
    public static void loginWithPolicy() {
        AbsAccountLib.getInstance().loginWithPolicy();
    }

    public static void loginByType(LoginEntryType loginEntryType, Callback<XDUser> loginCallback) {
        AbsAccountLib.getInstance().loginByType(loginEntryType, loginCallback);
    }

    public static void loginWithPolicyByType(LoginEntryType loginEntryType) {
        AbsAccountLib.getInstance().loginWithPolicyByType(loginEntryType);
    }

    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    public static void getUser(Callback<XDUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }
}
