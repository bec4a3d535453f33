/*
 * Pairs an event name with its token, read from snake_case JSON keys.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class AdjustEvent {

  @SerializedName("event_name")
  public String eventName;

  @SerializedName("token")
  public String token;

}
