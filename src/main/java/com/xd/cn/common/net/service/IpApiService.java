/*
 * Retrofit declaration for a GET to /myloc2 whose body is returned as a String.
 */
package com.xd.cn.common.net.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;

public interface IpApiService {
    @GET("/myloc2")
    Observable<String> getAreaInformation();
}
