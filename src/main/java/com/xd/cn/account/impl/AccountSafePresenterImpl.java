/*
 * Drives the account-safety view. load shows the signed-in user and login channel, then fetches
 * bound accounts and turns each configured bind entry into an AccountBindBean row.
 * handlerBindAccount either unbinds a bound row or runs a third-party sign-in whose token is then
 * bound, and deleteAccount unbinds the guest login and logs out. Requests are subscribed on an io
 * thread and their results are observed on the main thread, where they update the view and show
 * toasts. attachView must come first, because load and the result paths call mView.
 */
package com.xd.cn.account.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.cn.account.XDAccount;
import com.xd.cn.account.base.AccountContract;
import com.xd.cn.account.bean.AccountBindBean;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.XDCore;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.base.XDError;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.NetworkStatusHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;
import com.xd.cn.common.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;

public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * Context for toasts, the loading indicator, string lookup and network checks; it becomes null
     * after unAttachView.
     */
    private Activity mActivity;
    private AccountContract.AccountSafeView mView;
    private TDSGlobalAccountComponent mAccount;
    /**
     * This is the same INSTANCE that AuthorizationSaveThirdTokenStub saves tokens into and clears
     * them from, so getToken and getCurrentThirdToken here see tokens written by sign-in
     * callbacks.
     */
    private TDSXDGAuthorizationComponent mAuthorization;

    public AccountSafePresenterImpl(Activity activity) {
        mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        // Also drops the activity, so after detaching the presenter holds neither reference.
        mActivity = null;
        mView = null;
    }

    @Override
    public void load() {
        // Both a signed-in user and a current third-party token are required; if either is null,
        // nothing is fetched and the view returns to sign-in.
        XDUser user = GlobalUserStore.INSTANCE.getXDUser();
        SignInToken tapToken = mAuthorization.getCurrentThirdToken();
        if (user != null && tapToken != null) {
            List<BindEntriesConfig> configList = GlobalConfigStore.INSTANCE.getServerConfig().bindEntriesConfigList;
            // The channel name comes from the token's login type and the account ID from the user.
            // The delete flag is true only for a guest token whose configuration allows the
            // account to be deleted.
            mView.showCurrentAccountInfo(
                    LoginEntriesHelper.getLoginEntryTypeByType(tapToken.getLoginType()).getName(),
                    String.valueOf(user.getId()),
                    tapToken.getLoginType() == LoginEntryType.GUEST.getType() && LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(configList)
            );

            // The status request is subscribed on an io thread, and observeOn moves both the
            // flatMap mapping and the subscriber onto the main thread.
            mAccount.getBindAccountStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<List<BindItemBean>, Observable<List<AccountBindBean>>>() {
                        @Override
                        public Observable<List<AccountBindBean>> call(List<BindItemBean> bindItemBeanList) {
                            // Rows come from the server's configured bind entries, not from the
                            // returned items; a returned item only decides whether the row for its
                            // entry is marked bound.
                            List<AccountBindBean> list = new ArrayList<>();
                            // A null or empty status list gives an empty row list, which still
                            // reaches showBindAccount rather than the error path.
                            if (bindItemBeanList != null && bindItemBeanList.size() > 0) {
                                List<String> boundAccountList = new ArrayList<>(bindItemBeanList.size());
                                // Lowercasing both sides makes the match case-insensitive: a
                                // loginName "TapTap" and an entry "taptap" both become "taptap",
                                // so that row is marked bound. Each loginName must be non-null,
                                // because it is lowercased.
                                for (BindItemBean bindItemBean : bindItemBeanList) {
                                    boundAccountList.add(bindItemBean.loginName.toLowerCase());
                                }
                                for (String bindEntry : GlobalConfigStore.INSTANCE.getServerConfig().bindEntryList) {
                                    // If building one entry's row throws IllegalArgumentException,
                                    // the exception is logged, only that entry is dropped, and the
                                    // loop continues.
                                    try {
                                        // Apple and guest entries never get a row, whatever the
                                        // server lists.
                                        if (!LoginEntryType.APPLE.getName().equalsIgnoreCase(bindEntry)
                                                && !LoginEntryType.GUEST.getName().equalsIgnoreCase(bindEntry)) {
                                            LoginEntryType loginEntryType = LoginEntriesHelper.getLoginEntryTypeByName(bindEntry);
                                            // The row carries the token that the authorization
                                            // component currently stores for this type.
                                            list.add(new AccountBindBean(
                                                    mAuthorization.getToken(loginEntryType.getType()),
                                                    loginEntryType,
                                                    boundAccountList.contains(bindEntry.toLowerCase()),
                                                    LoginEntriesHelper.getLoginEntryConfig(bindEntry, configList)
                                            ));
                                        }
                                    } catch (IllegalArgumentException e) {
                                        TDSLogger.e(e.getMessage());
                                    }
                                }
                            }
                            return Observable.just(list);
                        }
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractSubscriber(new CallbackStub<List<AccountBindBean>>() {
                        @Override
                        public void onStart() {
                            // The loading indicator appears when the subscription starts and is
                            // dismissed at the top of onCallback, before either branch runs.
                            TDSToastManager.instance().showLoading(mActivity);
                        }

                        @Override
                        public void onCallback(List<AccountBindBean> accountBindBeans, XDError tdsServerError) {
                            TDSToastManager.instance().dismiss();
                            // A null list counts as a failed request and shows the retry error.
                            if (accountBindBeans != null) {
                                mView.showBindAccount(accountBindBeans);
                            } else {
                                mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                            }
                        }
                    }));
        } else {
            mView.returnSignIn();
        }
    }

    @Override
    public void handlerBindAccount(AccountBindBean bean) {
        // Bound rows go straight to unbind. Unbound rows first need a third-party sign-in to get a
        // token, which signIn then passes to bind.
        if (bean.isBind()) {
            unbind(bean);
        } else {
            signIn(bean);
        }
    }

    @Override
    public void deleteAccount() {
        // Deleting the account means unbinding the GUEST entry. A true status sends
        // UNBIND_CHANGE_CODE through XDCore, logs out and returns the view to sign-in.
        mAccount.unBind(LoginEntryType.GUEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The same return message is shown when the request starts and again on
                        // success.
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                    }

                    @Override
                    public void onCallback(BindStatusBean bindStatusBean, XDError tdsServerError) {
                        if (bindStatusBean != null) {
                            // A false status shows nothing. Only a null result shows an error,
                            // chosen by connectivity: the unbind error when online, the safe-retry
                            // message when offline.
                            if (bindStatusBean.isStatus()) {
                                XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE, LoginEntryType.GUEST.getName());
                                XDAccount.logout();
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                                mView.returnSignIn();
                            }
                        } else {
                            mView.showToast(Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                }));
    }

    private void unbind(final AccountBindBean bindBean) {
        // The upper-case entry name is computed up front for the change message; if that throws,
        // the error is logged and the initial empty string is sent instead.
        String temp = "";
        try {
            temp = bindBean.getLoginEntryType().getName().toUpperCase();
        } catch (Exception error) {
            TDSLogger.e(error.getMessage());
        }
        // The name is copied into a final local so the anonymous subscriber can read it.
        final String bindType = temp;
        mAccount.unBind(bindBean.getLoginEntryType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber(new CallbackStub<BindStatusBean>() {

                    @Override
                    public void onCallback(BindStatusBean bindStatusBean, XDError tdsServerError) {
                        if (bindStatusBean != null) {
                            if (bindStatusBean.isStatus()) {
                                XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE, bindType);
                                // A current third-party token must exist here. Unbinding the entry
                                // the user is signed in with ends the session: a toast, logout,
                                // and a return to sign-in. Any other entry is flipped to unbound,
                                // its stored token is cleared, and the row is refreshed. For
                                // example, if the current token type equals the row's TAP_TAP
                                // type, the user is logged out.
                                if (bindBean.getLoginEntryType().getType() == mAuthorization.getCurrentThirdToken().getLoginType()) {
                                    mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                                    XDAccount.logout();
                                    mView.returnSignIn();
                                } else {
                                    bindBean.setBind(false);
                                    mAuthorization.clearToken(bindBean.getLoginEntryType());
                                    mView.updateBindAccountStatus(bindBean);
                                    mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                                }
                            } else {
                                // A false status toasts the unbind error. A null result toasts the
                                // safe-retry message when offline and the unbind error otherwise.
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_error"));
                            }
                        } else {
                            TDSToastManager.instance().showShortMessage(mActivity,
                                    Res.getStringValue(mActivity, !NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_network_error_safe_retry" : "tds_unbind_error"));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Warns as soon as the request starts when the row is the current sign-in
                        // entry, because success will send the user back to sign-in.
                        if (mAuthorization.getCurrentThirdToken().getLoginType() == bindBean.getLoginEntryType().getType()) {
                            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                        }
                    }
                }));
    }

    private void bind(final AccountBindBean bindBean) {
        // Sends the token from the new third-party sign-in, carried in the bean that signInSuccess
        // built.
        mAccount.bind(bindBean.getToken()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onCallback(BindStatusBean bindStatusBean, XDError tdsServerError) {
                        // With a non-null status, the row is updated from the returned flag, so a
                        // refused bind leaves it unbound. With a null result, the toast shows the
                        // safe-retry text when offline or the server error's message when online,
                        // which requires tdsServerError to be non-null.
                        if (bindStatusBean != null) {
                            if (bindStatusBean.isStatus()) {
                                XDCore.sendCallbackMessage(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE, bindBean.getLoginEntryType().getName().toUpperCase());
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                            } else {
                                // The refusal toast, which names the entry, is posted to the main
                                // looper and appears 500 ms later; the row update below runs
                                // immediately.
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_error_reason_format", bindBean.getLoginEntryType().getName()));
                                            }
                                        }, 500);
                            }
                            // 网络请求成功
                            bindBean.setBind(bindStatusBean.isStatus());
                            mView.updateBindAccountStatus(bindBean);
                        } else {
                            // 网络请求失败
                            TDSToastManager.instance().showShortMessage(mActivity,
                                    !NetworkStatusHelper.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : tdsServerError.getMessage());
                        }
                    }
                }));
    }

    private void signIn(final AccountBindBean bindBean) {
        // When offline, only the safe-retry message is shown and no sign-in starts.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            return;
        }
        // signInSuccess here does not call super, so this handler does not save the token itself;
        // it passes the token to bind instead. Failure and cancel do call super, which clears the
        // stored token for that entry.
        mAuthorization.with(mActivity).signIn(bindBean.getLoginEntryType(), new AuthorizationSaveThirdTokenStub() {

            @Override
            public void signInStart() {
                // Do Nothing
            }

            @Override
            public void signInSuccess(final LoginEntryType loginEntryType, SignInToken signInToken) {
                TDSToastManager.instance().showLoading(mActivity);
                // The new bean starts unbound and keeps the row's configuration; bind then sets
                // its flag from the server reply.
                bind(new AccountBindBean(signInToken, loginEntryType, false, bindBean.getAccountBindConfig()));
            }

            @Override
            public void signInFailed(LoginEntryType loginEntryType, String error) {
                super.signInFailed(loginEntryType, error);
                // On failure, the bind error is shown when online and the safe-retry message when
                // offline.
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_bind_error" : "tds_network_error_safe_retry"));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                super.signInCancel(loginEntryType);
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
            }
        });
    }

}
