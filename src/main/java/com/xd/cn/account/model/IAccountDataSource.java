/*
 * Declares the account operations a data source must offer: sign-in, binding and unbinding login
 * types, bind status, session connection and user info. Every method except processSignIn returns
 * an Observable for the caller to subscribe to; processSignIn starts the work itself and reports
 * through a callback.
 */
package com.xd.cn.account.model;

import com.taptap.reactor.Observable;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.entity.LoginEntryType;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;
import com.xd.cn.common.callback.CallbackStub;

import java.util.List;

/**
 * 统一接口类，可实现多数据源，eg:net/cache
 */
public interface IAccountDataSource {

    Observable<XDAccessToken> signIn(SignInToken signInToken);

    /**
     * Completes through the callback with the signed-in user rather than returning a stream.
     */
    void processSignIn(SignInToken signInToken, CallbackStub<XDUser> callbackStub);

    Observable<BindStatusBean> bind(SignInToken signInToken);

    Observable<BindStatusBean> unBind(LoginEntryType entryType);

    Observable<List<BindItemBean>> getBindAccountStatus();

    Observable<TapSessionToken> connectTDSServer();

    Observable<XDUser> getUserInfo();
}
