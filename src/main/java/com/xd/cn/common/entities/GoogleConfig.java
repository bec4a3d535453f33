/*
 * Provider settings read from uppercase JSON keys: an API key and two boolean fields.
 */
package com.xd.cn.common.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleConfig {

  @SerializedName("API_KEY")
  public String apiKey;

  @SerializedName("GOOGLE_APP_ID")
  public boolean googleAppId;

  @SerializedName("IS_SIGNIN_ENABLED")
  public boolean isSignInEnabled;
}
