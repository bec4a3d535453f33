/*
 * Gson-mapped attribution settings: an app token and a list of named event tokens.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdjustConfig {

  @SerializedName("app_token")
  public String appToken;

  @SerializedName("events")
  public List<AdjustEvent> adjustEventList;
}
