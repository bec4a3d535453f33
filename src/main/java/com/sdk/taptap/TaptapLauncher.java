/*
 * Bridges the game's native side to a TapTap login, in one of two modes picked by
 * taptapStandAlone: TapTap's own login and bootstrap, or the XD account SDK signing in through
 * TapTap. onCreate folds an "id" query parameter from the launching link into the comma-separated
 * "cmd" intent extra before the base launcher starts, and onNewIntent hands such an id to
 * urlLaunchGame. The three setters must run before initSDK, which reads their fields. Login
 * outcomes from either mode end in nativeLoginResult with code 0 for success, 1 for failure or 2
 * for cancel.
 */
package com.sdk.taptap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sdk.SDKAdaptor;
import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.common.XDSDK;
import com.xd.cn.common.base.XDCallback;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.global.GlobalUserStore;

public class TaptapLauncher extends SDKAdaptor implements XDCallback, TapLoginHelper.TapLoginResultCallback {
    static String TAG = "TaptapLauncher";
    /**
     * Set to this only by initSDK in XD mode; the XD login callback in loginSDK reports results
     * through it.
     */
    XDCallback callback;
    boolean taptapStandAlone;
    String taptapServerUrl;
    String taptapClientToken;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Gives the calling thread a looper so a Toast can be shown from it; loop() keeps processing
     * messages and does not return until that looper quits.
     */
    void info(String msg) {
        Looper.prepare();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

    @Override
    protected void onNewIntent(Intent data) {
        Log.i(TAG, "NewIntent");

        // Unlike onCreate, an id containing a comma is passed on here without being filtered.
        Uri uri = data.getData();
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            if (id != null && id.length() > 0) {
                urlLaunchGame(id);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent data = getIntent();
        Uri uri = data.getData();
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            // Ids with a comma are rejected because "cmd" is a comma-separated list, so a comma
            // would split the id into extra arguments.
            if (id != null && id.length() > 0 && id.indexOf(',') < 0) {
                Log.i(TAG, "taptap start game " + id);
                // 将链接中的游戏id追加到启动参数中
                String arg = data.getStringExtra("cmd");
                // For id "42" and an existing cmd "portrait", the result is
                // "portrait,game=42,url_launch"; with no existing cmd it is just
                // "game=42,url_launch".
                String cmd = "game=" + id;
                cmd += ",url_launch";
                if (arg == null)
                    arg = cmd;
                else
                    arg += "," + cmd;
                data.putExtra("cmd", arg);
            }
        }
        // Must come after the extra is updated so the base launcher reads the extended arguments.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initSDK(String gameid) {
        if (taptapStandAlone) {
            // An empty server URL uses the plain login helper; otherwise TapBootstrap gets the
            // full config. The URL must have been set, since length() is called on it.
            if (taptapServerUrl.length() == 0) {
                TapLoginHelper.init(getContext(), gameid);
            } else {
                TapConfig tapConfig =
                    new TapConfig.Builder()
                        .withAppContext(getContext())
                        .withClientId(gameid)
                        .withClientToken(taptapClientToken)
                        .withServerUrl(taptapServerUrl)
                        .withRegionType(1)
                        .withTapDBConfig(new TapDBConfig())
                        .build();

                // TapBootstrap.init is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TapBootstrap.init(TaptapLauncher.this, tapConfig);
                    }
                });

            }
        } else {
            // Registers this class for XD init and login events and stores it as the login result
            // target.
            XDSDK.setCallback(this);
            callback = this;

            XDConfig.Builder builder = new XDConfig.Builder();
            // Portrait is the default, and the word "landscape" anywhere in "cmd" switches to
            // landscape.
            builder.setClientId(gameid).setOrientation(XDConfig.ORIENTATION_PORTRAIT);
            String arg = getIntent().getStringExtra("cmd");
            if (arg != null && arg.contains("landscape"))
                builder.setOrientation(XDConfig.ORIENTATION_LANDSCAPE);
            XDSDK.initSDK(this, builder.build());
        }
    }

    @Override
    public void uninitSDK() {

    }

    @Override
    public void onLoginSuccess(AccessToken accessToken) {
        // Routes a standalone TapTap success into the XD-style handler; an empty XDUser is enough
        // because that handler reads the profile from TapLoginHelper, not from its argument.
        onLoginSuccess(new XDUser());
    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginError(AccountGlobalError error) {

    }

    @Override
    public void loginSDK() {
        if (taptapStandAlone) {
            TapLoginHelper.TapLoginResultCallback loginCallback = new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    TapLoginHelper.getCurrentProfile();
                }

                @Override
                public void onLoginCancel() {
                    Log.d(TAG, "TapTap authorization cancelled");
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    Log.d(TAG, "TapTap authorization failed. cause: " + error.getMessage());
                }
            };
            // 注册登录事件回调
            TapLoginHelper.registerLoginCallback(this);
            // Starts TapTap login on the UI thread with the "public_profile" scope; results come
            // back through this class's TapLoginResultCallback methods, registered just above.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TapLoginHelper.startTapLogin(TaptapLauncher.this, "public_profile");
                }
            });
        } else {
            // The XD login is posted to the main thread; an error is reported as failure with its
            // text, otherwise as success.
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        XDAccount.loginByType(
                            LoginEntryType.TAP_TAP,
                            new com.xd.cn.common.callback.Callback<XDUser>() {
                                @Override
                                public void onCallback(XDUser xdUser, XDError xdError) {
                                    if (xdError != null) {
                                        callback.onLoginFailed(xdError.toString());
                                    } else {
                                        callback.onLoginSuccess(xdUser);
                                    }
                                }
                            });
                    }
                });
        }
    }

    @Override
    public void logoutSDK() {
        // Logs out in the same mode chosen at init; no native result is sent here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taptapStandAlone) {
                    TapLoginHelper.logout();
                } else {
                    XDAccount.logout();
                }
            }
        });
    }

    @Override
    public void onInitSuccess() {
        Log.i(TAG, "init success");
    }

    @Override
    public void onInitFailed(String s) {
        Log.i(TAG, "sdk init faild " + s);
    }

    @Override
    public void onLoginSuccess(XDUser xdUser) {
        String openId = TapLoginHelper.getCurrentProfile().getOpenid();
        String uniqueId = TapLoginHelper.getCurrentProfile().getUnionid();
        // Reports code 0 with the union id and name joined by "$", so union id "abc" and name
        // "Player" give "abc$Player".
        nativeLoginResult(0, uniqueId + "$" + TapLoginHelper.getCurrentProfile().getName());
    }

    @Override
    public void onLoginFailed(String s) {
        Log.i("login failed", s);
        // Code 1 carries the failure message to native code.
        nativeLoginResult(1, s);
    }

    @Override
    public void onLoginCanceled() {
        // Code 2 with the fixed text "cancel".
        nativeLoginResult(2, "cancel");
    }

    @Override
    public void onSwitchAccount() {
    }

    @Override
    public void onInterruptRealName() {
    }

    @Override
    public void onUserStatusChanged(int i, String s) {
    }

    @Override
    public void onLogoutSucceed() {
    }

    @Override
    public void onProtocolAgreed() {
    }

    /**
     * Returns an empty string when the user store is not initialized or holds no user; getUserName
     * below follows the same rule.
     */
    public String getUserID() {
        if (GlobalUserStore.INSTANCE.isInitialized()) {
            if (GlobalUserStore.INSTANCE.getXDUser() != null) {
                return GlobalUserStore.INSTANCE.getXDUser().getId();
            }
        }
        return "";
    }

    public String getUserName() {
        if (GlobalUserStore.INSTANCE.isInitialized()) {
            if (GlobalUserStore.INSTANCE.getXDUser() != null) {
                return GlobalUserStore.INSTANCE.getXDUser().getName();
            }
        }
        return "";
    }

    /**
     * Read by initSDK, loginSDK and logoutSDK to choose between TapTap standalone and XD calls.
     */
    public void setTaptapStandalone(boolean standalone) {
        taptapStandAlone = standalone;
    }

    public void setTaptapClientToken(String s) {
        taptapClientToken = s;
    }

    public void setTaptapServerUrl(String s) {
        taptapServerUrl = s;
    }
}
