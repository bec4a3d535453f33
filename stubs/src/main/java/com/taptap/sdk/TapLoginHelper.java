// Stand-in for the vendor sign-in SDK's login entry (outside service/library not served by any registry).
// Where the real service shows its own screen, a small AlertDialog asks for a nickname; the token and
// profile are derived from it, so the same nickname always gives the same openid, unionid and kid.
package com.taptap.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.reactor.RxBus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TapLoginHelper {
    private static final String TAG = "TapLoginHelper";

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static Context appContext;
    private static String clientId;
    private static TapLoginResultCallback callback;
    private static AccessToken currentToken;
    private static Profile currentProfile;

    public static void init(Context context, String id) {
        appContext = context;
        clientId = id;
        Log.i(TAG, "init clientId=" + id);
    }

    /** The last registered callback receives the results. */
    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        if (appContext == null || TextUtils.isEmpty(clientId)) {
            error("请先初始化登录 SDK");
            return;
        }
        RxBus.getInstance().post(new AuthorizationOpenEvent(permissions));
        final EditText nickname = new EditText(activity);
        nickname.setHint("昵称");
        new AlertDialog.Builder(activity)
                .setTitle("授权登录")
                .setView(nickname)
                .setCancelable(false)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        authorize(nickname.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RxBus.getInstance().post(new AuthorizationBackEvent("cancel"));
                        if (callback != null) {
                            callback.onLoginCancel();
                        }
                    }
                })
                .show();
    }

    private static void authorize(String name) {
        if (TextUtils.isEmpty(name)) {
            RxBus.getInstance().post(new AuthorizationBackEvent("error"));
            error("昵称不能为空");
            return;
        }
        // In this stub, kid and mac_key are made locally, as the first 32 and 40 hex characters of
        // SHA-256 digests over a purpose tag and the nickname. The real SDK receives its token
        // from the service after authorization.
        currentToken = new AccessToken(hash("kid", name).substring(0, 32), hash("mac_key", name).substring(0, 40));
        // openid also takes the client id, so one nickname gives different openids under different
        // client ids. unionid depends on the nickname alone.
        currentProfile = new Profile(hash("openid", clientId + "|" + name), hash("unionid", name), name);
        RxBus.getInstance().post(new AuthorizationBackEvent("success"));
        RxBus.getInstance().post(new AuthorizationTokenEvent());
        RxBus.getInstance().post(new AuthorizationProfileEvent());
        Log.i(TAG, "login success openid=" + currentProfile.getOpenid() + " name=" + name);
        if (callback != null) {
            callback.onLoginSuccess(currentToken);
        }
    }

    private static void error(String message) {
        Log.w(TAG, "login error: " + message);
        if (callback != null) {
            callback.onLoginError(new AccountGlobalError(message));
        }
    }

    /** Null until a login succeeds and after logout. */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Null until a login succeeds and after logout. */
    public static AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    public static void logout() {
        currentToken = null;
        currentProfile = null;
        Log.i(TAG, "logout");
    }

    private static String hash(String purpose, String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((purpose + "|" + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
