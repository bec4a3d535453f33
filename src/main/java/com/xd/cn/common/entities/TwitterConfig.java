/*
 * Provider settings holding a consumer key and consumer secret read from snake_case JSON keys.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class TwitterConfig {

  @SerializedName("consumer_key")
  public String consumerKey;

  @SerializedName("consumer_secret")
  public String consumerSecret;
  
}
