/*
 * Enum singleton wrapping an IAccountDataSource created by init. Every public operation calls
 * checkInit first, which throws IllegalArgumentException until init has run. processSignIn chains
 * the data source's signIn, saving of the returned access token, and getUserInfo. It delivers the
 * result to a CallbackStub on the main thread. getUserInfo merges the stored access token and the
 * previously stored login type into the fetched user and saves it. The remaining methods return
 * the data source's Observables unchanged for the caller to subscribe to.
 */
package com.xd.cn.account.impl;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.model.AccountDataSourceImpl;
import com.xd.cn.account.model.IAccountDataSource;
import com.xd.cn.account.utils.LoginEntriesHelper;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.utils.TDSLogger;

import java.util.List;

public enum TDSGlobalAccountComponent implements IAccountDataSource {
    INSTANCE;
    /**
     * Set only by init; checked by checkInit and exposed through initialized.
     */
    private boolean init;
    private IAccountDataSource mAccountDataSource;

    public void init() {
        mAccountDataSource = new AccountDataSourceImpl("tds");
        init = true;
    }

    public boolean initialized() {
        return init;
    }

    public void checkInit() {
        if (!init) {
            throw new IllegalArgumentException("AccountComponent must be init!");
        }
    }

    public void processSignIn(SignInToken signInToken, final CallbackStub<XDUser> callback) {
        checkInit();
        // The access token is saved before getUserInfo runs, so getUserInfo can attach it to the
        // fetched user.
        mAccountDataSource.signIn(signInToken).flatMap(new Func1<XDAccessToken, Observable<XDUser>>() {
            @Override
            public Observable<XDUser> call(XDAccessToken tdsAccessToken) {
                GlobalUserStore.INSTANCE.saveAccessToken(tdsAccessToken);
                return getUserInfo();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(callback));

    }

    public Observable<XDUser> getUserInfo() {
        checkInit();
        // An IllegalArgumentException from reading the stored user is logged and treated as no
        // previous user.
        XDUser previousXDUser = null;
        try {
            previousXDUser = GlobalUserStore.INSTANCE.getXDUser();
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
        }
        final XDUser referenceXDUser = previousXDUser;
        return mAccountDataSource.getUserInfo().
                flatMap(new Func1<XDUser, Observable<? extends XDUser>>() {
                    @Override
                    public Observable<? extends XDUser> call(XDUser tdsUser) {
                        if (tdsUser != null) {
                            // Only a non-null stored access token is copied onto the fetched user.
                            if (GlobalUserStore.INSTANCE.getAccessToken() != null) {
                                tdsUser.setAccessToken(GlobalUserStore.INSTANCE.getAccessToken());
                            }
                            // The login type value is carried over from the previously stored
                            // user, because the fetched user does not set it here. For example, a
                            // previous GUEST value gives the new user GUEST and the GUEST name.
                            if (referenceXDUser != null) {
                                tdsUser.setLoginTypeValue(referenceXDUser.getLoginTypeValue());
                            }
                            tdsUser.setLoginType(LoginEntriesHelper.getLoginEntryTypeByType(tdsUser.getLoginTypeValue()).getName());
                        }
                        // The result is saved and emitted whether or not the fetched user is null.
                        GlobalUserStore.INSTANCE.saveXDUser(tdsUser);
                        return Observable.just(tdsUser);
                    }
                });
    }

    public Observable<XDAccessToken> signIn(SignInToken signInToken) {
        checkInit();
        return mAccountDataSource.signIn(signInToken);
    }

    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        checkInit();
        return mAccountDataSource.bind(signInToken);
    }

    public Observable<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        checkInit();
        return mAccountDataSource.unBind(loginEntryType);
    }

    public Observable<List<BindItemBean>> getBindAccountStatus() {
        checkInit();
        return mAccountDataSource.getBindAccountStatus();
    }

    public Observable<TapSessionToken> connectTDSServer() {
        checkInit();
        return mAccountDataSource.connectTDSServer();
    }
}
