/*
 * Static entry points for setting up the SDK's Retrofit clients; initSkyNet passes the XDConfig to
 * the SkynetInitiator singleton, which builds the clients and registers them with Skynet.
 */
package com.xd.cn.common.net.rest;

import android.content.Context;

import com.xd.cn.common.config.XDConfig;

/**
 * 初始化用于发送 API 请求的 Retrofit.
 */
public class ApiHelper {
    public static synchronized void resetRetrofit(Context context, String configClientId, String taptapClientId, String channel) {
        initSkynet(context, configClientId, taptapClientId, channel);
    }

    public static void initSkynet(Context context, String configClientId, String taptapClientId, String channel) {
    }

    public static void initSkyNet(Context context, XDConfig config) {
        SkynetInitiator.getInstance().initSkynet(context, config);
    }
}
