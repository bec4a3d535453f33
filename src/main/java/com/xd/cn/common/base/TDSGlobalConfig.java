/*
 * Declares the screen orientation, language type and channel that a global configuration supplies.
 */
package com.xd.cn.common.base;

public interface TDSGlobalConfig {

  /**
   * 设置屏幕方向
   */
  int orientation();

  /**
   * 设置当前语言
   */
  @Lang.Type int langType();

  /**
   * 设置渠道号
   */
  String channel();
}
