/*
 * Provider settings holding a single channel id read from JSON.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class LineConfig {

    @SerializedName("channel_id")
    public String channelId;
}
