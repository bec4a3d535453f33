/*
 * Gson-mapped model of the server-side app configuration: identity fields, login and bind entry
 * lists, per-entry bind rules, protocol links, a logo list and nested SDK settings. Each field is
 * filled from the JSON key in its annotation rather than from its Java name, so a field can be
 * renamed freely but changing an annotation string stops that key from being read.
 */
package com.xd.cn.common.config;

import com.google.gson.annotations.SerializedName;
import com.xd.cn.common.entities.BindEntriesConfig;
import com.xd.cn.common.entities.ProtocolBean;
import com.xd.cn.common.entities.TapSdkConfig;

import java.util.List;

public class ServerConfig {
    @SerializedName("appId")
    public String appId;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("region")
    public String region;

    @SerializedName("channel")
    public String channel;

    /**
     * The JSON key differs from the field name; login entries come from the Android-specific key.
     */
    @SerializedName("androidLoginEntries")
    public List<String> loginEntryList;

    @SerializedName("bindEntries")
    public List<String> bindEntryList;

    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfigList;

    @SerializedName("isProtocolUiEnable")
    public boolean isProtocolUiEnable;

    @SerializedName("gameLogos")
    public List<String> gameLogoList;

    @SerializedName("tapLoginPermissions")
    public List<String> tapLoginPermissions;

    @SerializedName("tapSdkConfig")
    public TapSdkConfig tapSdkConfig;

    @SerializedName("protocolLinkGroup")
    public List<ProtocolBean> protocolList;

    @SerializedName("reportUrl")
    public String reportUrl;

}
