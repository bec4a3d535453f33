/*
 * Exposes the account calls to the engine bridge by forwarding each one to XDAccount or
 * IscAccountService. Each result is turned into a single JSON string for the BridgeCallback.
 * userCallback and errorJson are the shared encoders, so every method returns the same success and
 * error shapes. syncTDSAccount is the only multi-step path: it fetches a session token on an I/O
 * thread, handles the reply on the main thread, then signs in with the token and reports it.
 */
package com.xd.cn.account.unitybridge;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.cn.account.IscAccountService;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.utils.TDSLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎桥接的账号服务：每个方法转给 XDAccount / IscAccountService，结果以 JSON 交给桥接回调，
 * 成功为 {"user": XDUser}（loginSync 为 {"sessionToken": ...}），失败为 {"error": {"code", "error_msg"}}。
 */
public class XDLoginServiceImpl implements XDLoginService {

    @Override
    public void startUpAntiAddiction(Activity activity) {
        IscAccountService.startUpAntiAddiction(activity);
    }

    @Override
    public void login(BridgeCallback callback) {
        XDAccount.login(userCallback(callback));
    }

    /**
     * Syncs the TDS user of the current login as the auto-login does: fetch a session token from
     * the server, become that user and make it current.
     */
    @Override
    public void syncTDSAccount(final BridgeCallback callback) {
        // Checked before any network call, so an SDK that is not set up fails at once with code
        // 9999 and the callback is never left waiting.
        if (!TDSGlobalAccountComponent.INSTANCE.initialized()) {
            callback.onResult(errorJson(9999, "not initialized"));
            return;
        }
        // connectTDSServer runs on the io scheduler, and its result comes back on the main thread,
        // where the bridge callback is invoked.
        TDSGlobalAccountComponent.INSTANCE
                .connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<TapSessionToken>(new Callback<TapSessionToken>() {
                    @Override
                    public void onCallback(TapSessionToken tapSessionToken, XDError xdError) {
                        if (xdError != null) {
                            callback.onResult(errorJson(xdError.getCode(), xdError.getMessage()));
                            return;
                        }
                        // A reply with no error but a missing or empty token is still treated as a
                        // failure, under the same code 9999 as the uninitialized case.
                        if (tapSessionToken == null || TextUtils.isEmpty(tapSessionToken.sessionToken)) {
                            callback.onResult(errorJson(9999, "fetch tap session token error"));
                            return;
                        }
                        final String sessionToken = tapSessionToken.sessionToken;
                        // The token is kept in a final local so that onNext can report it after
                        // signing in.
                        TDSUser.becomeWithSessionTokenInBackground(sessionToken).subscribe(new Observer<TDSUser>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onNext(TDSUser tdsUser) {
                                // The user is made current before the token is reported, so by the
                                // time the engine sees success, the new user is already in place.
                                TDSUser.changeCurrentUser(tdsUser, true);
                                Map<String, Object> values = new HashMap<>(1);
                                values.put("sessionToken", sessionToken);
                                callback.onResult(BridgeJsonHelper.object2JsonString(values));
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                TDSLogger.e("sync TDSUser failed: " + throwable.getMessage());
                                // A failed sign-in is reported with code 1028 and the throwable's
                                // message, which may be null.
                                callback.onResult(errorJson(1028, throwable.getMessage()));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }));
    }

    @Override
    public void logout() {
        XDAccount.logout();
    }

    @Override
    public void showUserCenter() {
        XDAccount.openUserCenter();
    }

    @Override
    public void getUser(BridgeCallback callback) {
        XDAccount.getUser(userCallback(callback));
    }

    @Override
    public void loginByType(String loginType, BridgeCallback callback) {
        LoginEntryType loginEntryType;
        try {
            // Unknown login type names throw IllegalArgumentException, and its message is passed
            // to the engine with code 9999 instead of crashing the bridge call.
            loginEntryType = LoginEntriesHelper.getLoginTypeForLogin(loginType);
        } catch (IllegalArgumentException e) {
            callback.onResult(errorJson(9999, e.getMessage()));
            return;
        }
        XDAccount.loginByType(loginEntryType, userCallback(callback));
    }

    /**
     * Adapts the SDK's two-argument callback: a non-null error wins, and otherwise the user,
     * possibly null, is wrapped under "user".
     */
    private static Callback<XDUser> userCallback(final BridgeCallback callback) {
        return new Callback<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError xdError) {
                if (xdError != null) {
                    callback.onResult(errorJson(xdError.getCode(), xdError.getMessage()));
                } else {
                    Map<String, Object> values = new HashMap<>(1);
                    values.put("user", xdUser);
                    callback.onResult(BridgeJsonHelper.object2JsonString(values));
                }
            }
        };
    }

    /**
     * For example, errorJson(9999, "not initialized") gives {"error":{"code":9999,"error_msg":"not
     * initialized"}}, although HashMap may emit the keys in another order.
     */
    private static String errorJson(int code, String message) {
        Map<String, Object> error = new HashMap<>(2);
        error.put("code", code);
        error.put("error_msg", message);
        Map<String, Object> values = new HashMap<>(1);
        values.put("error", error);
        return BridgeJsonHelper.object2JsonString(values);
    }
}
