/*
 * Platform login settings holding a single client id from JSON.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class TapTapConfig {

  @SerializedName("client_id")
  public String clientId;
}
