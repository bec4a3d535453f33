/*
 * Retrofit declarations for the SDK's init endpoints, each call returned as an Observable.
 */
package com.xd.cn.common.net.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.Query;
import com.taptap.skynet.retrofit2.http.QueryMap;
import com.xd.cn.common.config.XDConfigData;
import com.xd.cn.common.entities.ProtocolTipsInfo;

import java.util.Map;

public interface CommonApiService {
    /**
     * clientId, sdkLang and countryCode go out as query parameters, and the response body is
     * parsed into XDConfigData.
     */
    @GET("/api/init/v1/config")
    Observable<XDConfigData> fetchTDSCoreConfig(@Query("clientId") String clientId,
                                                @Query("sdkLang") String sdkLang,
                                                @Query("countryCode") String countryCode);

    /**
     * Every map entry becomes a query parameter, so the caller chooses the query keys.
     */
    @GET("/ucenter/init/v1/protocol/template")
    Observable<ProtocolTipsInfo> getProtocolDialogTemplate(@QueryMap Map<String, String> map);
}
