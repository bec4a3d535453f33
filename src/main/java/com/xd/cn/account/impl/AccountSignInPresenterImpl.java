/*
 * Drives sign-in from a chosen login entry to a stored XDUser. login checks the network, an
 * in-progress flag and fast double clicks, then starts third-party authorization through
 * TDSXDGAuthorizationComponent. A successful authorization token goes to
 * TDSGlobalAccountComponent.processSignIn, and the resulting user is synced through
 * connectTDSServer. The session token from that call is used to become the current TDSUser.
 * Failures and the final success are reported to mCallback, whose wrapper first resets loginStatus
 * to 0 so a new login can start. attachView must precede filterLoginEntries, and a callback must
 * be set before any login result arrives.
 */
package com.xd.cn.account.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.CheckClickHelper;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.TDSToastManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    /**
     * Value stored in loginStatus while a login is under way; 0 means idle.
     */
    private static final int LOGIN_PROCESSING = 1;
    private Activity mActivity;
    private AccountContract.AccountSignInView mView;
    private CallbackStub<XDUser> mCallback;
    /**
     * Read by login to drop a second request. Set to LOGIN_PROCESSING in signInStart, and back to
     * 0 by the callback wrapper or by resetLoginStatus.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);

    public AccountSignInPresenterImpl(Activity context) {
        this.mActivity = context;
    }

    /**
     * Wraps the caller's callback so loginStatus is reset before the caller sees the result. The
     * single-argument constructor leaves mCallback null, so setLoginCallback must be used with it.
     */
    public AccountSignInPresenterImpl(Activity context, CallbackStub<XDUser> callback) {
        this.mActivity = context;
        final CallbackStub<XDUser> tempCallback = callback;
        this.mCallback = new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                resetLoginStatus(0);
                tempCallback.onCallback(xdUser, tdsServerError);
            }
        };
    }

    /**
     * Replaces any earlier callback with the same resetting wrapper around the new one.
     */
    public void setLoginCallback(CallbackStub<XDUser> callback) {
        final CallbackStub<XDUser> tempCallback = callback;
        this.mCallback = new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                resetLoginStatus(0);
                tempCallback.onCallback(xdUser, tdsServerError);
            }
        };
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        // Both references are dropped; the sync success paths check mView for null before
        // dismissing.
        this.mView = null;
        mActivity = null;
    }

    @Override
    public void filterLoginEntries(String... entries) {
        List<String> entryList = new ArrayList<>();
        for (String entry : entries) {
            // Each entry is lowercased and compared ignoring case with the APPLE name, so every
            // spelling of that entry is dropped. Example: {"TapTap", "Apple"} shows only
            // {"TapTap"}.
            if (LoginEntryType.APPLE.getName().equalsIgnoreCase(entry.toLowerCase())) {
                continue;
            }
            entryList.add(entry);
        }
        // mView is dereferenced directly, so attachView must have run.
        mView.showSignIn(entryList.toArray(new String[0]));
    }

    @Override
    public void login(LoginEntryType loginEntryType) {
        // Offline requests stop here with a toast, and loginStatus is left unchanged.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity,
                    Res.getStringValue(mActivity, "tds_network_error_login"));
            return;
        }
        // A login already marked as processing is ignored rather than restarted.
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }
        final LoginEntryType tempLoginType = loginEntryType;
        // The authorization task picks the third-party flow for the type and reports back through
        // this stub.
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity).signIn(tempLoginType, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
                TDSToastManager.instance().showLoading(mActivity);
                // The flag is raised only when authorization actually starts, not when login is
                // called.
                resetLoginStatus(LOGIN_PROCESSING);
            }

            @Override
            public void signInSuccess(LoginEntryType type, SignInToken token) {
                super.signInSuccess(type, token);
                TDSLogger.i("Authorization Success," + type.getName() + " Start to SignIn TDS Account");
                // The third-party token is exchanged for an account token and user in
                // processLoginByToken.
                processLoginByToken(token);
            }

            @Override
            public void signInFailed(LoginEntryType type, String reason) {
                super.signInFailed(type, reason);
                TDSLogger.i("Login failed:" + tempLoginType.getName());
                // The network is checked again at failure time: offline shows the network error
                // text, otherwise the authorization-failed text.
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity,
                                NetworkStatusHelper.isNetworkAvailable(mActivity) ?
                                        "tds_authorization_failed" : "tds_network_error_login"));
                // The entry type's numeric type becomes the error code, and the third-party reason
                // becomes the message.
                mCallback.onCallback(null, new XDError(type.getType(), reason));
            }

            @Override
            public void signInCancel(LoginEntryType type) {
                super.signInCancel(type);
                TDSToastManager.instance().showShortMessage(mActivity,
                        Res.getStringValue(mActivity,"tds_authorization_cancel"));
                TDSLogger.i("Login signInCancel:" + tempLoginType.getName());
                // A cancel is reported as an error carrying the localized cancel text, so the
                // caller gets a null user.
                mCallback.onCallback(null, new XDError(type.getType(),
                        Res.getStringValue(mActivity,"tds_authorization_cancel")));
            }
        });
    }

    private void processLoginByToken(final SignInToken token) {
        TDSGlobalAccountComponent.INSTANCE.processSignIn(token, new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser tdsUser, XDError tdsServerError) {
                if (tdsUser != null) {
                    TDSLogger.i("SignIn TDS Account success!");
                    // The login type value comes from the token just used, overriding what
                    // getUserInfo copied from a previously stored user. Its name is then resolved
                    // from that value.
                    tdsUser.setLoginTypeValue(token.getLoginType());
                    tdsUser.setLoginType(LoginEntriesHelper.getLoginEntryTypeByType(tdsUser.getLoginTypeValue()).getName());
                    syncTDSServer(tdsUser);
                } else {
                    TDSLogger.i("SignIn TDS Account failed code:[" + tdsServerError.getCode() + "] message:[" + tdsServerError.getMessage() + "]");
                    // A 401 clears the stored token before the error is forwarded.
                    if (tdsServerError.getCode() == 401) {
                        GlobalUserStore.INSTANCE.clearToken();
                    }
                    mCallback.onCallback(null, tdsServerError);
                }
            }
        });
    }

    private void syncTDSServer(final XDUser tdsUser) {
        // The session token request runs on the io scheduler, and its result is handled on the
        // main thread.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<TapSessionToken>(new Callback<TapSessionToken>() {
                    @Override
                    public void onCallback(TapSessionToken tapSessionToken, XDError xdError) {
                        TDSLogger.i("connect TDSServer successful : " + (xdError == null));
                        syncWithSessionToken(tapSessionToken, xdError, tdsUser);
                    }
                }));
    }

    /**
     * Three outcomes: an error is forwarded; a non-empty session token leads to becoming that
     * TDSUser; anything else yields error 9999.
     */
    private void syncWithSessionToken(TapSessionToken tapSessionToken, XDError xdError, final XDUser tdsUser) {
        if (xdError != null) {
            mCallback.onCallback(null, xdError);
            return;
        }
        if (tapSessionToken != null && !TextUtils.isEmpty(tapSessionToken.sessionToken)) {
            try {
                TDSUser
                        .becomeWithSessionTokenInBackground(tapSessionToken.sessionToken)
                        .subscribe(new Observer<TDSUser>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(TDSUser tdsUser1) {
                                TDSLogger.d("sync TDSUser success");
                                // The TDSUser becomes current and the XDUser is saved before the
                                // caller is notified, so the caller sees stored state.
                                TDSUser.changeCurrentUser(tdsUser1, true);
                                GlobalUserStore.INSTANCE.saveXDUser(tdsUser);
                                mCallback.onCallback(tdsUser, null);
                                if (mView != null) {
                                    mView.dismissSignIn();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On failure the reason is tracked through TapDB and the stored
                                // token is cleared. The message is shown, and error code 1028 is
                                // reported.
                                TDSLogger.e("sync TDSUser failed: " + throwable.getMessage());
                                try {
                                    JSONObject param = new JSONObject();
                                    param.put("reason", throwable.getMessage());
                                    TapDB.trackEvent("TDSAccountSynFailed", param);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                GlobalUserStore.INSTANCE.clearToken();
                                TDSToastManager.instance().showShortMessage(mActivity,
                                        throwable.getMessage());
                                mCallback.onCallback(null, new XDError(1028, throwable.getMessage()));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Throwable throwable) {
                // If the call throws synchronously, the XDUser is still saved and reported as a
                // success; only the TDSUser switch is skipped.
                TDSLogger.e(throwable.getMessage());
                GlobalUserStore.INSTANCE.saveXDUser(tdsUser);
                mCallback.onCallback(tdsUser, null);
                if (mView != null) {
                    mView.dismissSignIn();
                }
            }
            // Returning here keeps the 9999 error from also being sent.
            return;
        }
        // Reached when the session token object is null or its sessionToken is empty.
        mCallback.onCallback(null, new XDError(9999, "fetch tap session token error"));
    }


    /**
     * @param loginStatus 0:没有登录 1:正在登录
     **/
    public void resetLoginStatus(int loginStatus) {
        // Also called by the callback wrappers with 0 on every result.
        this.loginStatus.set(loginStatus);
    }
}
