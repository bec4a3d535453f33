/*
 * Gson wrapper for the init response: the top-level configs object is parsed into a ServerConfig
 * and exposed through a plain getter and setter.
 */
package com.xd.cn.common.config;

import com.google.gson.annotations.SerializedName;

/**
 * 包含在初始化时所有参数
 */

public class XDConfigData {

  @SerializedName("configs")
  private ServerConfig configs;

// -------------------------- GETTER METHODS --------------------------

  public ServerConfig getConfigs() {
    return configs;
  }

// -------------------------- SETTER METHODS --------------------------

  public void setConfigs(ServerConfig configs) {
    this.configs = configs;
  }
}
