/*
 * Declares a Retrofit-style POST of a prebuilt request body to the same path LogHandler posts to,
 * returning the response as an observable string.
 */
package com.xd.cn.account.log;

import com.taptap.reactor.Observable;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.POST;

public interface LogService {

    @POST("/logstores/tds-sdk-logs/track")
    Observable<String> uploadLog(@Body RequestBody body);

}
