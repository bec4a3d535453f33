/*
 * Runs the account login flows on top of a stored access token. Each login entry point first tries
 * to fetch the user with that token, then checks that the TDSUser session is authenticated,
 * syncing it from a server session token when it is not, and only then reports success. When the
 * token fetch fails with an XDError, both token stores are cleared and the sign-in dialog or an
 * error report takes over. init must run first, because it stores the activity, builds the sign-in
 * presenter and reads the server config that the login methods and dialogs use. The Callback-based
 * methods hand the user to the caller, while the policy variants start the anti-addiction kit
 * instead and report failures through XDCore.sendCallbackMessage.
 */
package com.xd.cn.account;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.impl.AccountSignInPresenterImpl;
import com.xd.cn.account.impl.TDSGlobalAccountComponent;
import com.xd.cn.account.impl.TDSXDGAuthorizationComponent;
import com.xd.cn.account.ui.AccountSafeFragment;
import com.xd.cn.account.ui.AccountSignInFragment;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.Callback;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.CheckNetworkManager;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.TDSToastManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. The state set by init is shared by every login method, so the entry
 * points reject calls made before init through the initialized flag.
 */
class XDAccountCore extends AbsAccountLib {
    private static XDAccountCore instance;
    /**
     * Turns true only at the end of init. Until then, the login entry points fail with code 9999
     * or with a CODE_LOGIN_FAILED message and do nothing else.
     */
    private boolean initialized = false;
    /**
     * Held weakly so the singleton does not keep the activity alive. Every toast, dialog, fragment
     * lookup and string resource in this class reads the activity through this reference.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Recreated on each init. loginByType and loginWithPolicyByType reset it and replace its
     * callback before each use, so only the most recent caller's callback is active.
     */
    private AccountSignInPresenterImpl mLoginPresenter;
    /**
     * Read in init. Its loginEntryList decides which login entries both sign-in dialogs offer.
     */
    private ServerConfig mServerConfig;

    /**
     * Double-checked creation: the second null check inside the class lock stops two threads that
     * both saw null from building two instances.
     */
    public static XDAccountCore getInstance() {
        if (instance == null) {
            synchronized (XDAccountCore.class) {
                if (instance == null) {
                    instance = new XDAccountCore();
                }
            }
        }
        return instance;
    }

    /**
     * Can be called more than once. Each call rebuilds the presenter, rereads the server config
     * and reinitialises both components, but the weak reference is replaced only when a different
     * activity is passed in.
     */
    @Override
    public void init(Activity activity) {
        // 这里检查防止多个activity创建不同的mWeakRefActivity
        if (this.mWeakRefActivity == null || this.mWeakRefActivity.get() != activity) {
            this.mWeakRefActivity = new WeakReference<>(activity);
        }
        // 初始化 AccountSignInPresenterImpl
        mLoginPresenter = new AccountSignInPresenterImpl(activity);
        // 拉取GlobalSettings
        mServerConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        // 初始化其它组件
        TDSGlobalAccountComponent.INSTANCE.init();
        TDSXDGAuthorizationComponent.INSTANCE.init();

        // Set last, so the flag only turns true after the presenter and server config it guards
        // have been assigned.
        initialized = true;
    }

    /**
     * With a stored token, the caller's callback gets the user after the session check, or the
     * check's error. If the token fetch fails with an XDError, the sign-in dialog is shown with
     * the same callback, so a later login in the dialog completes the call.
     */
    @Override
    public void login(Callback<XDUser> loginCallback) {
        // Before init the caller gets code 9999 and a null user, and no dialog or network call
        // happens.
        if (!initialized) {
            loginCallback.onCallback(null, new XDError(9999, "not initialized"));
            return;
        }

        // try access token logic
        Observable<XDUser> obs = getUserInfoWhenAccessTokenValid();
        if (obs != null) {
            // This loading toast is dismissed in both the success path, after the session check,
            // and the error handler.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            obs.subscribe(new Action1<XDUser>() {
                @Override
                public void call(XDUser xdUser) {
                    final XDUser tempUser = xdUser;
                    // 1. check我们的children access token是否有同步绑定mTDSUser，如果没有，需要重新同步
                    // 2. 同步失败，需要强制用户退出登录

                    checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean, XDError xdError) {
                            // false means the TDSUser session could not be synced. xdError then
                            // carries the reason: code 9999 when the fetched session token is
                            // empty, code 1028 when becoming that user fails, or the server error
                            // itself.
                            if (aBoolean) {
                                onLoginSuccess(tempUser, loginCallback);
                            } else {
                                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, xdError.getMessage());
                                loginCallback.onCallback(null, xdError);
                            }
                            // Runs whether or not the session check passed, and closes any sign-in
                            // dialog still open from an earlier attempt.
                            tryDismissLoginDialog();

                            TDSToastManager.instance().dismiss();
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    TDSToastManager.instance().dismiss();
                    // The network check runs on every token-fetch error, before the error type is
                    // inspected.
                    CheckNetworkManager.getInstance().checkNetwork();

                    // Only an XDError leads to clearing the tokens and falling back to the dialog;
                    // any other throwable ends after the toast is dismissed and the network check
                    // runs.
                    if (throwable instanceof XDError) {
                        XDError tdsServerError = (XDError) throwable;
                        // Logs the server message when the network is up, and a fixed
                        // network-error text otherwise.
                        TDSLogger.e(NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                ? tdsServerError.getMessage() : "Network error. Failed to log in");
                        // The stored token has been rejected, so the session is treated as ended.
                        // Listeners get LOGOUT_CODE, and once the tokens are cleared the next
                        // getUserInfoWhenAccessTokenValid returns null.
                        XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");

                        // 讲access_token和refresh_token从本地移除
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();

                        // TODO: add human-friendly error message
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), tdsServerError.getMessage());
                        // Falls back to interactive login with the caller's own callback.
                        showLoginDialog(loginCallback);
                    }
                }
            });
        } else {
            showLoginDialog(loginCallback);
        }
    }

    /**
     * Follows the same flow as login. Success starts the anti-addiction kit through
     * checkAntiAddictionLimit instead of calling a user callback, and failures go out as
     * CODE_LOGIN_FAILED messages. With no stored token, the policy sign-in dialog opens.
     */
    @Override
    public void loginWithPolicy() {
        if (!initialized) {
            XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, "not initialized");
            return;
        }

        // try access token logic
        Observable<XDUser> obs = getUserInfoWhenAccessTokenValid();
        if (obs != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            obs.subscribe(new Action1<XDUser>() {
                @Override
                public void call(XDUser xdUser) {
                    final XDUser tempUser = xdUser;
                    // 1. check我们的children access token是否有同步绑定mTDSUser，如果没有，需要重新同步
                    // 2. 同步失败，需要强制用户退出登录

                    checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean, XDError xdError) {
                            if (aBoolean) {
                                // Anti-addiction startup takes the place of onLoginSuccess here,
                                // so this path shows no login-success toast and runs no network
                                // check.
                                checkAntiAddictionLimit(tempUser);
                            } else {
                                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, xdError.getMessage());
                            }
                            tryDismissLoginDialog();

                            TDSToastManager.instance().dismiss();
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    TDSToastManager.instance().dismiss();
                    CheckNetworkManager.getInstance().checkNetwork();

                    if (throwable instanceof XDError) {
                        XDError tdsServerError = (XDError) throwable;
                        TDSLogger.e(NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                ? tdsServerError.getMessage() : "Network error. Failed to log in");
                        XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");

                        // 讲access_token和refresh_token从本地移除
                        GlobalUserStore.INSTANCE.clearToken();
                        TDSXDGAuthorizationComponent.INSTANCE.clearToken();

                        // TODO: add human-friendly error message
                        TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), tdsServerError.getMessage());
                        // Falls back to the dialog whose success also leads to
                        // checkAntiAddictionLimit.
                        showLoginDialogWithObeyPolicy();
                    }
                }
            });
        } else {
            showLoginDialogWithObeyPolicy();
        }
    }

    /**
     * Installs a presenter callback first. Then it either reuses the stored token for DEFAULT or
     * hands the chosen entry type to the presenter. Unlike login, it never opens a sign-in dialog;
     * on the DEFAULT path, failures go back to loginCallback instead.
     */
    @Override
    public void loginByType(LoginEntryType loginEntryType, Callback<XDUser> loginCallback) {
        if (!initialized) {
            // Uses the same code 9999 as login's check, with a slightly different message.
            loginCallback.onCallback(null, new XDError(9999, "not initialize"));
            return;
        }

        final Callback<XDUser> tempLoginCallback = loginCallback;

        // Clears the presenter's earlier login state before the new callback is set, because every
        // loginByType and loginWithPolicyByType call shares this presenter.
        mLoginPresenter.resetLoginStatus();
        mLoginPresenter.setLoginCallback(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                // On error, the presenter callback shows a toast and runs the network check; the
                // caller's callback is called only on success.
                if (tdsServerError != null) {
                    // 网络请求错误及 远端报错
                    if (tdsServerError.getCode() == 1028) {
                        // Code 1028 always shows the localized network-error text, whatever the
                        // network state is.
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                        ? tdsServerError.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }

                    // 主动端口检测
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    // tempLoginCallback is the caller's callback captured in a final local so the
                    // anonymous class can use it.
                    onLoginSuccess(xdUser, tempLoginCallback);
                }
            }
        });

        // try access token logic
        if (loginEntryType == LoginEntryType.DEFAULT) {
            Observable<XDUser> obs = getUserInfoWhenAccessTokenValid();
            if (obs != null) {
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                obs.subscribe(new Action1<XDUser>() {
                    @Override
                    public void call(XDUser xdUser) {
                        final XDUser tempUser = xdUser;
                        // 1. check我们的children access token是否有同步绑定mTDSUser，如果没有，需要重新同步
                        // 2. 同步失败，需要强制用户退出登录
                        checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean aBoolean, XDError xdgError) {
                                if (aBoolean) {
                                    // Success goes through onLoginSuccess, which shows the success
                                    // toast before the caller gets the user.
                                    onLoginSuccess(tempUser, tempLoginCallback);
                                } else {
                                    // 不做异常处理
                                    tempLoginCallback.onCallback(null, xdgError);
                                }
                                // Dismissed after the session check whether it passed or failed.
                                // Unlike login, this path does not close the sign-in dialog.
                                TDSToastManager.instance().dismiss();
                            }
                        });

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSToastManager.instance().dismiss();
                        CheckNetworkManager.getInstance().checkNetwork();

                        if (throwable instanceof XDError) {
                            XDError tdsServerError = (XDError) throwable;
                            // Unlike login, the error is shown to the user as a toast rather than
                            // only logged. The caller then gets the XDError instead of a dialog.
                            TDSToastManager.instance().showShortMessage(
                                    mWeakRefActivity.get(),
                                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                            ? tdsServerError.getMessage() :
                                            Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));

                            // Broadcast before the tokens are cleared, matching the order used in
                            // login.
                            XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");

                            // 讲access_token和refresh_token从本地移除
                            GlobalUserStore.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                            tempLoginCallback.onCallback(null, tdsServerError);
                        }
                    }
                });
            } else {
                // No stored token with DEFAULT: the caller gets code 9999 at once, with no network
                // call and no dialog.
                loginCallback.onCallback(null, new XDError(9999, "user token is empty"));
            }
        } else {
            if (mLoginPresenter != null) {
                // The result arrives through the callback installed with setLoginCallback, not
                // through this call.
                mLoginPresenter.login(loginEntryType);
            }
        }
    }

    /**
     * Mirrors loginByType with policy-style reporting. Successes from the presenter or the stored
     * token go to checkAntiAddictionLimit, and failures on the stored-token path are sent as
     * CODE_LOGIN_FAILED messages.
     */
    @Override
    public void loginWithPolicyByType(LoginEntryType loginEntryType) {
        if (!initialized) {
            XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, "not initialized");
            return;
        }

        mLoginPresenter.resetLoginStatus();
        mLoginPresenter.setLoginCallback(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                if (tdsServerError != null) {
                    // 网络请求错误及 远端报错
                    if (tdsServerError.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                        ? tdsServerError.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }

                    // 主动端口检测
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    // A presenter login success starts the anti-addiction kit with the returned
                    // user.
                    checkAntiAddictionLimit(xdUser);
                }
            }
        });

        // try access token logic
        if (loginEntryType == LoginEntryType.DEFAULT) {
            Observable<XDUser> obs = getUserInfoWhenAccessTokenValid();
            if (obs != null) {
                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                obs.subscribe(new Action1<XDUser>() {
                    @Override
                    public void call(XDUser xdUser) {
                        final XDUser tempUser = xdUser;
                        // 1. check我们的children access token是否有同步绑定mTDSUser，如果没有，需要重新同步
                        // 2. 同步失败，需要强制用户退出登录
                        checkTDSUserAuthenticateStatus(new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean aBoolean, XDError xdError) {
                                if (aBoolean) {
                                    checkAntiAddictionLimit(tempUser);
                                } else {
                                    // A failed session sync becomes a CODE_LOGIN_FAILED message
                                    // carrying the XDError's message.
                                    XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, xdError.getMessage());
                                }
                                TDSToastManager.instance().dismiss();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSToastManager.instance().dismiss();
                        CheckNetworkManager.getInstance().checkNetwork();
                        if (throwable instanceof XDError) {
                            XDError tdsServerError = (XDError) throwable;
                            TDSToastManager.instance().showShortMessage(
                                    mWeakRefActivity.get(),
                                    NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                            ? tdsServerError.getMessage() :
                                            Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));

                            // Listeners first get LOGOUT_CODE, then, after the tokens are cleared,
                            // CODE_LOGIN_FAILED with the server message.
                            XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");

                            // 讲access_token和refresh_token从本地移除
                            GlobalUserStore.INSTANCE.clearToken();
                            TDSXDGAuthorizationComponent.INSTANCE.clearToken();
                            XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, tdsServerError.getMessage());
                        }
                    }
                });
            } else {
                // No stored token with DEFAULT is reported as a login failure, with no dialog
                // shown.
                XDCore.sendCallbackMessage(Constants.CALLBACK_CODE.CODE_LOGIN_FAILED, "user token is empty");
            }
        } else {
            if (mLoginPresenter != null) {
                mLoginPresenter.login(loginEntryType);
            }
        }
    }

    /**
     * Shows the account fragment on the activity stored by init, so init must have run while that
     * activity is still alive.
     */
    @Override
    public void openUserCenter() {
        AccountSafeFragment.newInstance()
                .show(mWeakRefActivity.get().getFragmentManager(), AccountSafeFragment.TAG);
    }

    /**
     * Fetches the user on an io thread without checking the initialized flag or the stored token.
     * The callback is wrapped in an AbstractSubscriber that observes on the main thread.
     */
    @Override
    public void getUser(Callback<XDUser> callback) {
        TDSGlobalAccountComponent.INSTANCE
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<XDUser>(callback));
    }

    /**
     * Clears both token stores before the SDK sign-outs, so the next login finds no stored token
     * even if those calls throw. Each SDK call is guarded on its own, so a failure in one does not
     * skip the other, the logout toast or the LOGOUT_CODE message.
     */
    @Override
    public void logout() {
        GlobalUserStore.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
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
        TDSToastManager
                .instance()
                .showShortMessage(mWeakRefActivity.get(),
                        Res.getStringValue(mWeakRefActivity.get(), "tds_logout"));
        XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");
    }

    /**
     * 直接通过上次登录的access token来拉取XDUser信息
     *
     * @return Observable
     */
    private Observable<XDUser> getUserInfoWhenAccessTokenValid() {
        // Only a null token skips the fetch; whether the token is still valid is decided by the
        // server's response, not here.
        if (GlobalUserStore.INSTANCE.getAccessToken() != null) {
            return TDSGlobalAccountComponent.INSTANCE
                    .getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return null;
    }

    /**
     * Builds the sign-in fragment with the configured entry list, and shows it only when no
     * fragment with the same tag is already attached, so repeated calls do not stack dialogs. A
     * dialog login success goes to onLoginSuccess with the given callback.
     */
    private void showLoginDialog(Callback<XDUser> callback) {
        final Callback<XDUser> tempCallback = callback;
        AccountSignInFragment accountSignInFragment = AccountSignInFragment.newInstance(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                if (tdsServerError != null) {
                    // 网络请求错误及 远端报错
                    if (tdsServerError.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                        ? tdsServerError.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }

                    // 主动端口检测
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    onLoginSuccess(xdUser, tempCallback);
                }

            }
        }, mServerConfig.loginEntryList.toArray(new String[0]));
        // The fragment is built even when one is already showing; in that case the new instance is
        // simply not shown.
        if (mWeakRefActivity.get().getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG) == null) {
            accountSignInFragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSignInFragment.TAG);
        }
    }

    /**
     * Same as showLoginDialog, except that success starts the anti-addiction kit and there is no
     * caller callback to complete.
     */
    private void showLoginDialogWithObeyPolicy() {
        AccountSignInFragment accountSignInFragment = AccountSignInFragment.newInstance(new CallbackStub<XDUser>() {
            @Override
            public void onCallback(XDUser xdUser, XDError tdsServerError) {
                if (tdsServerError != null) {
                    // 网络请求错误及 远端报错
                    if (tdsServerError.getCode() == 1028) {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    } else {
                        TDSToastManager.instance().showShortMessage(
                                mWeakRefActivity.get(),
                                NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())
                                        ? tdsServerError.getMessage()
                                        : Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_login"));
                    }

                    // 主动端口检测
                    CheckNetworkManager.getInstance().checkNetwork();
                } else {
                    checkAntiAddictionLimit(xdUser);
                }

            }
        }, mServerConfig.loginEntryList.toArray(new String[0]));
        if (mWeakRefActivity.get().getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG) == null) {
            accountSignInFragment.show(mWeakRefActivity.get().getFragmentManager(), AccountSignInFragment.TAG);
        }
    }

    /**
     * Any exception is only logged, including a cleared activity reference or a fragment of
     * another type under the tag, so closing the dialog never interrupts the login result being
     * delivered.
     */
    private void tryDismissLoginDialog() {
        try {
            AccountSignInFragment signInFragment = (AccountSignInFragment) mWeakRefActivity.get()
                    .getFragmentManager()
                    .findFragmentByTag(AccountSignInFragment.TAG);
            // isAdded keeps dismissSignIn from running on a fragment that was found by tag but is
            // no longer attached.
            if (signInFragment != null && signInFragment.isAdded()) {
                signInFragment.dismissSignIn();
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Passes the TapTap access token as JSON only when the user's login type equals TAP_TAP's type
     * value. Any other login type sends false with an empty token string.
     */
    private void checkAntiAddictionLimit(XDUser xdUser) {
        boolean userTapLogin = false;
        String tapAccessTokenStr = "";
        if (xdUser.getLoginTypeValue() == LoginEntryType.TAP_TAP.getType()) {
            tapAccessTokenStr = TapLoginHelper.getCurrentAccessToken().toJsonString();
            userTapLogin = true;
        }
        // Starts the anti-addiction kit with the stored activity, the TapTap flag, the user id and
        // the token string built above.
        AntiAddictionUIKit.startup(mWeakRefActivity.get(), userTapLogin, xdUser.getId(), tapAccessTokenStr);
    }

    /**
     * Reports true at once when the current TDSUser is already authenticated, or when reading it
     * throws. Otherwise it fetches a session token from the server and reports whether becoming
     * that user succeeded.
     */
    private void checkTDSUserAuthenticateStatus(final Callback<Boolean> successCallback) {
        boolean isAuthenticated = false;
        try {
            final TDSUser tdsUser = TDSUser.getCurrentUser();
            // With no current TDSUser, isAuthenticated stays false and the server sync below runs.
            if (tdsUser != null) {
                isAuthenticated = tdsUser.isAuthenticated();
            }
            TDSLogger.d("TDSUser session token authenticate status: " + isAuthenticated);
            // The unauthenticated case returns early once the sync is subscribed, so the final
            // true is reached only when the user is already authenticated or the lookup threw.
            if (!isAuthenticated) {
                TDSGlobalAccountComponent.INSTANCE
                        .connectTDSServer()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractSubscriber<TapSessionToken>(new CallbackStub<TapSessionToken>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading toast is shown when the subscription starts and
                                // dismissed on each exit path below.
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            }

                            @Override
                            public void onCallback(TapSessionToken tapSessionToken, XDError xdgError) {
                                if (xdgError != null) {
                                    TDSToastManager.instance().dismiss();
                                    // A server error from fetching the session token is passed to
                                    // the caller unchanged, with false.
                                    successCallback.onCallback(false, xdgError);
                                } else {
                                    // A null token object or an empty session token counts as a
                                    // failure with code 9999.
                                    if (tapSessionToken == null || TextUtils.isEmpty(tapSessionToken.sessionToken)) {
                                        TDSToastManager.instance().dismiss();
                                        successCallback.onCallback(false, new XDError(9999, "fetch tap session token error"));
                                    } else {
                                        try {
                                            TDSUser.becomeWithSessionTokenInBackground(tapSessionToken.sessionToken)
                                                    .subscribe(new Observer<TDSUser>() {
                                                        @Override
                                                        public void onSubscribe(Disposable disposable) {

                                                        }

                                                        @Override
                                                        public void onNext(TDSUser tdsUser) {
                                                            TDSToastManager.instance().dismiss();
                                                            TDSLogger.d("auto login sync TDSUser success");
                                                            // Stores the synced user as the current TDSUser
                                                            // before reporting success.
                                                            TDSUser.changeCurrentUser(tdsUser, true);
                                                            successCallback.onCallback(true, null);
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            TDSToastManager.instance().dismiss();
                                                            TDSLogger.e("auto login sync TDSUser failed: " + throwable.getMessage());

                                                            try {
                                                                JSONObject jsonObject = new JSONObject();
                                                                jsonObject.put("reason", throwable.getMessage());
                                                                // Sync failures are recorded as a TapDB event with
                                                                // the throwable message as its reason, before the
                                                                // toast and the 1028 error.
                                                                TapDB.trackEvent("TDSAccountSynFailed", jsonObject);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), throwable.getMessage());
                                                            // 1028 is the same code that the dialog and
                                                            // presenter callbacks in this class single out for
                                                            // the localized network-error toast.
                                                            successCallback.onCallback(false, new XDError(1028, throwable.getMessage()));
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // The observer also dismisses the loading toast on
                                                            // completion, in addition to onNext and onError.
                                                            TDSToastManager.instance().dismiss();
                                                        }
                                                    });
                                        } catch (Throwable t) {
                                            TDSLogger.e(t.getMessage());
                                            TDSToastManager.instance().dismiss();
                                            // always callback with success when connect tds server failed
                                            successCallback.onCallback(true, null);
                                        }

                                    }
                                }
                            }
                        }));
                return;
            }
        } catch (Throwable t) {
            TDSLogger.e(t.getMessage());
        }
        successCallback.onCallback(true, null);
    }

    /**
     * Shared success step for the Callback-based flows: it runs the network check, shows the
     * localized success toast, then hands the user to callback with a null error.
     */
    private void onLoginSuccess(XDUser xdUser, Callback<XDUser> callback) {
        CheckNetworkManager.getInstance().checkNetwork();
        TDSToastManager.instance()
                .showShortMessage(
                        mWeakRefActivity.get(),
                        Res.getStringValue(mWeakRefActivity.get(), "tds_login_success"));
        callback.onCallback(xdUser, null);
    }
}
