/*
 * TapTap authorization task. login registers a result callback with TapLoginHelper, chooses scopes
 * from the server config, and launches TapTap login from the fragment's activity. Success maps to
 * a TAP_TAP SignInToken built from the access token's kid and mac_key. Cancel and error map to
 * signInCancel and signInFailed. Each LoginTrackerHelper call is wrapped so a throw there is only
 * logged. Nothing starts without a fragment attached to an activity.
 */
package com.xd.cn.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.cn.account.base.AbstractSignInTask;
import com.xd.cn.account.callback.AuthorizationCallback;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

public class TapTapSignInImpl extends AbstractSignInTask {
    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        // Without a fragment or its activity there is nothing to launch from, and login silently
        // does nothing.
        if (mFragment != null && mFragment.getActivity() != null) {
            TapLoginHelper.TapLoginResultCallback loginResultCallback = new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken tapAccessToken) {
                    TDSLogger.i("TDSUser login success");
                    try {
                        LoginTrackerHelper.authorizationSuccess();
                    } catch (Throwable throwable) {
                        TDSLogger.e(throwable.getMessage());
                    }
                    // When mCallback is null, the result is dropped after tracking.
                    if (mCallback != null) {
                        mCallback.signInSuccess(LoginEntryType.TAP_TAP, new SignInToken(
                                LoginEntryType.TAP_TAP.getType(),
                                tapAccessToken.kid,
                                tapAccessToken.mac_key));
                    }
                }

                @Override
                public void onLoginCancel() {
                    TDSLogger.w("login taptap cancelled");
                    try {
                        LoginTrackerHelper.authorizationCancel();
                    } catch (Throwable throwable) {
                        TDSLogger.e(throwable.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.TAP_TAP);
                    }
                }

                @Override
                public void onLoginError(AccountGlobalError accountGlobalError) {
                    TDSLogger.e("login taptap failed by reason: " + accountGlobalError.getMessage());
                    try {
                        LoginTrackerHelper.authorizationFail(accountGlobalError.getMessage());
                    } catch (Throwable throwable) {
                        TDSLogger.e(throwable.getMessage());
                    }
                    if (mCallback != null) {
                        mCallback.signInFailed(LoginEntryType.TAP_TAP, accountGlobalError.getMessage());
                    }
                }
            };
            // The callback is registered before startTapLogin, so it is in place when the login
            // flow reports back.
            TapLoginHelper.registerLoginCallback(loginResultCallback);
            List<String> permissions = null;
            ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
            if (serverConfig != null) {
                permissions = serverConfig.tapLoginPermissions;
            }
            String[] scopeArray;
            // Scopes come from the server config when that list is non-empty. Otherwise, including
            // a null config or empty list, only "public_profile" is requested. Example: a config
            // list of two scopes becomes a two-element array.
            if (permissions != null && permissions.size() > 0) {
                scopeArray = new String[permissions.size()];
                scopeArray = permissions.toArray(scopeArray);
            } else {
                scopeArray = new String[]{"public_profile"};
            }
            TapLoginHelper.startTapLogin(mFragment.getActivity(), scopeArray);

            try {
                // The start event is tracked after the login screen is launched, and a tracker
                // failure does not undo the launch.
                LoginTrackerHelper.authorizationStart();
            } catch (Throwable throwable) {
                TDSLogger.e(throwable.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        // Only the base class cleanup runs; the TapLoginHelper callback is not unregistered here.
        super.release();
    }

}
