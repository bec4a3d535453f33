package com.xd.cn.common.net.interceptors;

import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.cn.common.net.HostManager;

import java.io.IOException;

/**
 * Sends each request to the host HostManager ranks first at that moment, keeping path and query;
 * HttpEventListener then moves that host's weight by the outcome.
 */
public class ChangeHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        // The host is polled per request, so each call may go to a different host.
        HttpUrl host = HttpUrl.parse(HostManager.getInstance().poll().baseUrl);
        // If the base URL cannot be parsed, the request goes out unchanged.
        if (host == null) {
            return chain.proceed(originRequest);
        }
        // Only scheme, host and port change, so a path such as /v1/user?x=1 keeps both its path
        // and its query.
        HttpUrl newUrl = originRequest.url().newBuilder()
                .scheme(host.scheme())
                .host(host.host())
                .port(host.port())
                .build();
        return chain.proceed(originRequest.newBuilder().url(newUrl).build());
    }
}
