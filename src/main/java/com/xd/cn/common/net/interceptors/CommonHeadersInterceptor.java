/*
 * Network interceptor that copies each outgoing request, adds an Accept-Language header carrying
 * the SDK's current language from Res, and passes the copy down the chain.
 */
package com.xd.cn.common.net.interceptors;

import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.cn.common.utils.Res;

import java.io.IOException;

public class CommonHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder newRequestBuilder = originRequest.newBuilder();
        // addHeader appends, so any Accept-Language already on the request stays alongside this
        // one.
        newRequestBuilder.addHeader("Accept-Language",Res.INSTANCE.getLang());

        return chain.proceed(newRequestBuilder.build());
    }
}
