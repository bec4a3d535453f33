/*
 * Exposes account operations to ISC callers under the service name XDAccount, with one tagged
 * static method per operation. Six of the methods forward their arguments unchanged to XDAccount.
 * logoutWithoutNotify and startUpAntiAddiction work directly on the stored user, the token stores,
 * the TapTap login helper and the anti-addiction kit. startUpAntiAddiction reads the user from
 * GlobalUserStore, so it expects a user to be stored already.
 */
package com.xd.cn.account;

import android.app.Activity;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.TDSLogger;

/**
 * isc账户接口
 */
@IscService("XDAccount")
public class IscAccountService {
    @IscMethod("init")
    public static void init(Activity activity) {
        XDAccount.init(activity);
    }

    @IscMethod("login")
    public static void login(Callback<XDUser> loginCallback) {
        XDAccount.login(loginCallback);
    }

    @IscMethod("loginByType")
    public static void loginByType(LoginEntryType loginEntryType, Callback<XDUser> loginCallback) {
        XDAccount.loginByType(loginEntryType, loginCallback);
    }

    @IscMethod("logout")
    public static void logout() {
        XDAccount.logout();
    }

    /**
     * Clears both token stores, then logs out of TDSUser and leaves the anti-addiction session,
     * all without calling XDAccount.logout.
     */
    @IscMethod("logoutWithoutNotify")
    public static void logoutWithoutNotify() {
        GlobalUserStore.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        // Each external call has its own catch of Throwable, so a failure in TDSUser.logOut is
        // only logged and leaveGame still runs.
        try {
            TDSUser.logOut();
        } catch (Throwable t) {
            TDSLogger.e(t.getMessage());
        }
        try {
            AntiAddictionUIKit.leaveGame();
        } catch (Throwable t) {
            TDSLogger.e(t.getMessage());
        }
    }

    @IscMethod("startUpAntiAddiction")
    public static void startUpAntiAddiction(Activity activity) {
        XDUser xdUser = GlobalUserStore.INSTANCE.getXDUser();
        // These defaults serve non-TapTap logins, where the kit gets false and an empty token
        // string; a TAP_TAP login passes the current TapTap access token as JSON instead.
        boolean userTapLogin = false;
        String tapAccessTokenStr = "";
        if (xdUser.getLoginTypeValue() == LoginEntryType.TAP_TAP.getType()) {
            tapAccessTokenStr = TapLoginHelper.getCurrentAccessToken().toJsonString();
            userTapLogin = true;
        }
        AntiAddictionUIKit.startup(activity, userTapLogin, xdUser.getId(), tapAccessTokenStr);
    }

    @IscMethod("openUserCenter")
    public static void openUserCenter() {
        XDAccount.openUserCenter();
    }

    @IscMethod("getUser")
    public static void getUser(Callback<XDUser> callback) {
        XDAccount.getUser(callback);
    }
}
