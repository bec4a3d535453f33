/*
 * Text for the agreement dialog: title, body content, link hint and the wording for declining,
 * each read from JSON.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 弹窗 - 协议文案
 */
public class ProtocolTipsInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("linkTip")
    public String linkTip;

    @SerializedName("notAgree")
    public String notAgree;

}
