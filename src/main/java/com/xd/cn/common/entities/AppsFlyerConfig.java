/*
 * Attribution settings read from JSON: a developer key and an app id.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class AppsFlyerConfig {

  @SerializedName("dev_key")
  public String devKey;

  @SerializedName("app_id")
  public String appId;
}
