/*
 * Analytics settings read from JSON: an app id and the service domain.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class TapDBConfig {

  @SerializedName("app_id")
  public String appId;

  @SerializedName("tapdb_domain")
  public String tapDBDomain;
}
