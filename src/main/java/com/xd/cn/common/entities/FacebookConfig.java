/*
 * Login provider settings holding only an app id read from JSON.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class FacebookConfig {

  @SerializedName("app_id")
  public String appId;
}
