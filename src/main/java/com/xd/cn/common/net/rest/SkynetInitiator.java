/*
 * Builds two Retrofit clients on OkHttp and registers them with the Skynet singleton under
 * separate names, both pointing at BASE_URL. initSkynet builds the "tds" client. Its OkHttp chain
 * switches hosts, appends common query arguments gathered from the device and config, adds common
 * headers and logs full bodies, and its Gson converter carries NetServerErrorChecker. It then
 * calls initNoDeviceInfoRetrofit for a second client that has neither the host switch nor the
 * device arguments. Both clients pass RxJava call errors to ErrorHandlerImpl, and the class is a
 * lazily created singleton reached through getInstance.
 */
package com.xd.cn.common.net.rest;

import android.content.Context;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.taptap.skynet.Skynet;
import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.retrofit2.Retrofit;
import com.taptap.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.xd.cn.common.config.ServerConfig;
import com.xd.cn.common.config.XDConfig;
import com.xd.cn.common.constants.Constants;
import com.xd.cn.common.global.GlobalConfigStore;
import com.xd.cn.common.net.HostManager;
import com.xd.cn.common.net.client.ArgumentsLoader;
import com.xd.cn.common.net.client.convert.NetServerErrorChecker;
import com.xd.cn.common.net.client.convert.RespInterceptor;
import com.xd.cn.common.net.converter.GsonConverterFactory;
import com.xd.cn.common.net.error.ErrorHandlerImpl;
import com.xd.cn.common.net.interceptors.ChangeHostInterceptor;
import com.xd.cn.common.net.interceptors.CommonHeadersInterceptor;
import com.xd.cn.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.cn.common.net.interceptors.HttpEventListener;
import com.xd.cn.common.utils.DeviceUtils;
import com.xd.cn.common.utils.GUIDHelper;

import java.util.ArrayList;
import java.util.List;

public class SkynetInitiator {

    public static final String SDK_VERSION_NAME = "6.0.0";
    public static final int SDK_VERSION_CODE = 6000000;

    private static String BASE_URL = "http://test-sdk-intnl-6.example";

    private final boolean useDynamicHost = true;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches Holder, and the JVM's
     * class initialization ensures only one instance is made even if the first calls are
     * concurrent.
     */
    private static class Holder {
        static SkynetInitiator INSTANCE = new SkynetInitiator();
    }

    public static SkynetInitiator getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化skynet
     *
     * @param context
     * @param config
     */
    public void initSkynet(Context context, XDConfig config) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY makes the logger print headers plus the full request and response bodies of every
        // call on this client.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        String baseUrl = BASE_URL;

        HostManager.getInstance().init(false);
        okhttpBuilder.addInterceptor(new ChangeHostInterceptor());
        // channel falls back to the empty string when GlobalConfigStore holds no server config
        // yet.
        String channel = "";
        ServerConfig serverConfig = GlobalConfigStore.INSTANCE.getServerConfig();
        if (serverConfig != null) {
            channel = serverConfig.channel;
        }
        // Application interceptors run in the order they are added. The host change is applied
        // first, then the common queries and headers, and the logger runs last so it records the
        // request as finally rewritten. The device arguments are gathered once, when initSkynet
        // runs, and not on each request.
        okhttpBuilder.addInterceptor(new CommonQueriesRewriteInterceptor(makeCommonHeaders(context, config.getClientId(), channel)))
                .addInterceptor(new CommonHeadersInterceptor())
                .addInterceptor(logInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);
        // NetServerErrorChecker is the only response interceptor in the list, which goes to the
        // custom GsonConverterFactory together with a default Gson instance.
        List<RespInterceptor> interceptorList = new ArrayList<>(1);
        interceptorList.add(new NetServerErrorChecker());
        Retrofit tdsRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okhttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .create(), interceptorList))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        // Each call to initSkynet builds a fresh client and registers it again under the name
        // "tds".
        Skynet.getInstance().registerRetrofit("tds", tdsRetrofit);
        initNoDeviceInfoRetrofit(baseUrl);
    }

    /**
     * Builds the client for calls that must not carry device details. It has no
     * ChangeHostInterceptor and no CommonQueriesRewriteInterceptor, so requests go to baseUrl with
     * only the common headers added.
     */
    private void initNoDeviceInfoRetrofit(String baseUrl) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        okhttpBuilder.addInterceptor(logInterceptor)
                .addInterceptor(new CommonHeadersInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        // Uses the no-argument GsonConverterFactory.create(), without the response interceptor
        // list given to the "tds" client.
        Retrofit simpleRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okhttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit(Constants.RETROFIT_NAME_WITHOUT_DEVICE_INFO, simpleRetrofit);
    }

    /**
     * 生成添加到query中的公共参数
     *
     * @param context
     * @param clientId
     * @return
     */
    private ArgumentsLoader makeCommonHeaders(Context context, String clientId, String channel) {
        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        // The timestamp is supplied as a callback and not as a captured value, so the loader can
        // read the current clock whenever it asks instead of reusing the init time.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
                    @Override
                    public long getTimestamp() {
                        return System.currentTimeMillis();
                    }
                })
                .clientId(clientId)
                .channel(channel)
                .sdkVersion(SDK_VERSION_NAME)
                .appVersionNum(DeviceUtils.getPackageVersionCode(context))
                .appVersionName(DeviceUtils.getPackageVersion(context))
                .location(DeviceUtils.getCountry(context))
                .did(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(context))
                .resolution(DeviceUtils.getScreenResolution(context))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(context.getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(context))
                .region("CN");
        // Every value except the timestamp was read when this method ran, and platform and region
        // are fixed to "Android" and "CN" whatever the device's country value is.
        return builder.build();
    }

    public static void changeBaseUrl(String baseUrl) {

    }
}
