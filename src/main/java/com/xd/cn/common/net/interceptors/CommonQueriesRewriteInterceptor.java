/*
 * Rewrites each outgoing request URL by appending query parameters, then signs the finished
 * request with an Authorization header when an access token is available. Parameters come from an
 * ArgumentsLoader map captured at construction, the device locale, the SDK language, the
 * configured app id and two constants. Signing happens only after the URL is complete because the
 * signature covers its encoded path and query.
 */
package com.xd.cn.common.net.interceptors;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.cn.common.bean.XDAccessToken;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.global.GlobalUserStore;
import com.xd.cn.common.net.client.ArgumentsLoader;
import com.xd.cn.common.net.rest.SignHelper;
import com.xd.cn.common.utils.Res;
import com.xd.cn.common.utils.TDSLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonQueriesRewriteInterceptor implements Interceptor {
    /**
     * Filled once in the constructor, so values such as the loader's time entry stay fixed for
     * this interceptor's lifetime; HashMap iteration decides their parameter order.
     */
    Map<String, String> commonHeaderMap = new HashMap<>();

    public CommonQueriesRewriteInterceptor(ArgumentsLoader loader) {
         commonHeaderMap.putAll(loader.convertToHeadMap());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        HttpUrl.Builder newRequestUrlBuilder = originRequest
                .url()
                .newBuilder();
        for (Map.Entry<String, String> entry : commonHeaderMap.entrySet()) {
            newRequestUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        //set lang
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0) : Locale.getDefault();
        // Produces language_country, e.g. "zh_CN"; an empty country yields "zh_".
        newRequestUrlBuilder.addQueryParameter("lang", locale.getLanguage() + "_" + locale.getCountry())
                .addQueryParameter("sdkLang", Res.INSTANCE.getLang());

        // set appId
        String appId = "";
        ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig() ;
        if (serverConfig != null) {
            appId = serverConfig.appId;
        }
        // Skipped when no server config is loaded or its appId is empty.
        if (!TextUtils.isEmpty(appId)) {
            newRequestUrlBuilder.addQueryParameter("appId", appId);
        }

        newRequestUrlBuilder.addQueryParameter("countryCode", "CN")
                .addQueryParameter("locationInfoType", "define");
        HttpUrl newRequestUrl = newRequestUrlBuilder.build();
        Request newRequest = originRequest.newBuilder().url(newRequestUrl).build();

        // sign token
        Request.Builder newRequestBuilder = newRequest.newBuilder();
        try {
            if (GlobalUserStore.INSTANCE.isInitialized() && GlobalUserStore.INSTANCE.getAccessToken() != null) {
                XDAccessToken accessToken = GlobalUserStore.INSTANCE.getAccessToken();
                if (accessToken != null ) {
                    Log.d("HttpEventListener", newRequestUrl.host() + "," + newRequestUrl.port());
                    // Signs with the original method plus the rewritten URL's path, query, host
                    // and port, so the signature describes what is actually sent.
                    newRequestBuilder.addHeader("Authorization", SignHelper.createToken(originRequest.method(), requestPath(newRequestUrl),
                            newRequestUrl.host(), newRequestUrl.port(), accessToken.getKid(), accessToken.getMacKey()));
                }
            }
        } catch (IllegalArgumentException e) {
            // When signing throws IllegalArgumentException, the request still proceeds, just
            // without an Authorization header.
            TDSLogger.e(e.getMessage());
        }

        return chain.proceed(newRequestBuilder.build());
    }

    /**
     * Joins the encoded path and query, e.g. "/v1/user" with "a=1&b=2" gives "/v1/user?a=1&b=2";
     * with no query, the path alone is returned.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + "?" + query) : path;
    }
}
