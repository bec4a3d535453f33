/*
 * One agreement document entry: a lookup key, an integer version, a display name and its link.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class ProtocolBean {

    @SerializedName("key")
    public String key;

    @SerializedName("version")
    public int version;

    @SerializedName("name")
    public String name;

    @SerializedName("link")
    public String link;

}
