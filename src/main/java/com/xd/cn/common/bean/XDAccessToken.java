package com.xd.cn.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The MAC access token the union login returns; kid names the key and macKey signs each request.
 */
public class XDAccessToken implements Serializable {
  @SerializedName("kid") private String kid;
  /**
   * This is the secret signing key. toString shows only "***" or "null" for it, and any new
   * logging should do the same.
   */
  @SerializedName("macKey") private String macKey;

  public String getKid() {
    return kid;
  }

  public String getMacKey() {
    return macKey;
  }

  /**
   * The signing key is masked, since XDUser's toString (and so this one) goes into the logs.
   */
  @Override public String toString() {
    return "XDAccessToken{" + "kid='" + kid + '\'' + ", macKey=" + (macKey == null ? "null" : "***") + '}';
  }
}
