/*
 * Declares the account HTTP endpoints as annotated methods, which Skynet's retrofit-style service
 * creation turns into working calls. A parameter marked @Body is sent as the request body, and
 * each call returns an Observable of the parsed response. The paths are relative to the base
 * address given when the service is created.
 */
package com.xd.cn.account.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.xd.cn.account.bean.BindItemBean;
import com.xd.cn.account.bean.BindStatusBean;
import com.xd.cn.account.bean.UnbindTypeBean;
import com.xd.cn.account.entity.SignInToken;
import com.xd.cn.account.entity.TapSessionToken;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.bean.XDUser;

import java.util.List;

/**
 * 统一处理登录相关接口
 */
public interface AccountService {

    /**
     * Exchanges a third-party sign-in token for an XD access token.
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken signInToken);

    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bindAccount(@Body SignInToken signInToken);

    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@Body UnbindTypeBean unbindTypeBean);

    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindAccountStatus();

    /**
     * This POST carries no body; only the path identifies the request.
     */
    @POST("/api/login/v1/syn")
    Observable<TapSessionToken> connectTDSServer();

    @GET("/api/account/v1/info")
    Observable<XDUser> getUserInfo();

}
