/*
 * Wraps the account HTTP API behind the data-source interface. The constructor builds an
 * AccountService for the given base address through Skynet, and most methods return that service's
 * Observable unchanged, leaving threading and subscription to the caller. The exception is
 * processSignIn, which chains the sign-in request with a user-info request, attaches the access
 * token to the returned user, and delivers the result to a callback on the Android main thread.
 */
package com.xd.cn.account.model;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.bean.UnbindTypeBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.account.service.AccountService;
import com.xd.cn.common.base.AbstractSubscriber;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;

import java.util.List;

/**
 * 登录模块网络接口实现类
 */
public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * Created once in the constructor; every method sends its request through this one service.
     */
    private AccountService mApiService;

    public AccountDataSourceImpl(String baseApi) {
        mApiService = Skynet.getService(baseApi, AccountService.class);
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken signInToken) {
        return mApiService.signIn(signInToken);
    }

    @Override
    public void processSignIn(SignInToken signInToken, final CallbackStub<XDUser> callbackStub) {
        // User info is requested only after signIn emits a token, so a failure in either request
        // ends the chain and reaches the subscriber's error path instead of its success path.
        signIn(signInToken)
                .flatMap(new Func1<XDAccessToken, Observable<XDUser>>() {
                    @Override
                    public Observable<XDUser> call(final XDAccessToken tempAccessToken) {
                        return mApiService.getUserInfo().flatMap(new Func1<XDUser, Observable<XDUser>>() {
                            @Override
                            public Observable<XDUser> call(XDUser tapUser) {
                                // The token from the first request is set on the user object, so
                                // the callback receives the user and the access token as one
                                // value.
                                tapUser.setAccessToken(tempAccessToken);
                                return Observable.just(tapUser);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(callbackStub));
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        return mApiService.bindAccount(signInToken);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        // Only the numeric type of the entry is sent, wrapped in an UnbindTypeBean request body.
        return mApiService.unbindAccount(new UnbindTypeBean(loginEntryType.getType()));
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }

    @Override
    public Observable<XDUser> getUserInfo() {
        return mApiService.getUserInfo();
    }
}
