/*
 * Init parameters holding a client id and a screen orientation, assembled through the nested
 * builder, whose build step copies both values into a new instance.
 */
package com.xd.cn.common.config;

/**
 * 初始化配置参数
 */

public class XDConfig {

  private String clientId;

  private int orientation;

  public String getClientId() {
    return clientId;
  }

  public int getOrientation() {
    return orientation;
  }

// -------------------------- INNER CLASSES --------------------------

  public static class Builder {

    private String clientId;

    private int orientation;

    public Builder setClientId(String clientId) {
      this.clientId = clientId;
      return this;
    }

    public Builder setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    /**
     * An orientation that was never set stays 0, which equals ORIENTATION_LANDSCAPE, so landscape
     * is the default.
     */
    public XDConfig build() {
      XDConfig xdConfig = new XDConfig();
      xdConfig.clientId = this.clientId;
      xdConfig.orientation = this.orientation;
      return xdConfig;
    }
  }

  public static final int ORIENTATION_LANDSCAPE = 0;

  public static final int ORIENTATION_PORTRAIT = 1;
}
