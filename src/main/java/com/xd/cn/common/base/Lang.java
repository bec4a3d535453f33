package com.xd.cn.common.base;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 语言相关 Constants
 */
public abstract class Lang {

  private static final String LANG_DEFAULT_ZH_CN = "zh_CN";
  private static final String LANG_SIMPLE_CN = "cn";

  @IntDef({ZH_CN}) @Retention(RetentionPolicy.SOURCE) public @interface Type {
  }

  public static final int ZH_CN = 0;

  /**
   * @return 获取语言标识 如: zh_CN
   */
  public static String langDefToLocale() {
    // Always zh_CN; ZH_CN is the only language type declared.
    return LANG_DEFAULT_ZH_CN;
  }

  /**
   * 语言转换为简写字符
   *
   * @param locale 语言 eg: zh_CN ...
   * @return 简写语言 cn ...
   */
  public static String langToSimpleLocal(String locale) {
    // Ignores the locale and always returns "cn", for null too.
    return LANG_SIMPLE_CN;
  }

  /**
   * 根据语言获取 语言枚举
   *
   * @param locale 语言
   * @return lang
   */
  @Lang.Type public static int getLangType(String locale) {
    // Ignores the locale and always returns ZH_CN, the only value @Lang.Type allows.
    return ZH_CN;
  }
}
