package com.xd.cn.common.net.interceptors;

import com.taptap.skynet.okhttp3.Call;
import com.taptap.skynet.okhttp3.EventListener;
import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.Response;
import com.xd.cn.common.net.HostManager;

import java.io.IOException;

/**
 * Feeds call outcomes back to HostManager: a call the server answered resets the host's weight, a
 * failed call (no answer: connect, timeout, I/O) lowers it, so the next poll prefers another host.
 */
public class HttpEventListener extends EventListener {

    /**
     * Each call gets its own listener.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new HttpEventListener();
        }
    };

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // Any call that got response headers counts as answered, even one with an HTTP error
        // status.
        HostManager.getInstance().resetHostWeight(baseUrl(response.request().url()));
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        HostManager.getInstance().reduceWeight(baseUrl(call.request().url()));
    }

    /**
     * "scheme://host", with ":port" only when it is not the scheme's default, as HostManager's
     * host URLs are written.
     */
    private static String baseUrl(HttpUrl url) {
        String base = url.scheme() + "://" + url.host();
        if (url.port() != HttpUrl.defaultPort(url.scheme())) {
            base += ":" + url.port();
        }
        return base;
    }
}
