/*
 * Nested SDK settings: client id and token, server URL, an analytics channel and an analytics
 * switch that defaults to false when absent.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class TapSdkConfig {
    @SerializedName("clientId")
    public String clientId;
    @SerializedName("enableTapDB")
    public boolean enableTapDB;
    @SerializedName("tapDBChannel")
    public String tapDBChannel;
    @SerializedName("clientToken")
    public String clientToken;
    @SerializedName("serverUrl")
    public String serverUrl;

}
