/*
 * Exception that carries a numeric code and a message, with the Gson names code and error_msg so
 * it can be read from JSON.
 */
package com.xd.cn.common.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 对外提供异常类型
 */
public class XDError extends RuntimeException implements Serializable {
  @SerializedName("code") private int code;
  @SerializedName("error_msg") private String msg;

  public XDError() {
    this.code = -1;
    this.msg = "";
  }

  public XDError(int code) {
    this.code = code;
  }

  public XDError(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  /**
   * Returns an empty string instead of null when msg is unset, for example after the code-only
   * constructor.
   */
  @Override public String getMessage() {
    if (!TextUtils.isEmpty(msg)) {
      return msg;
    }

    return "";
  }

  public int getCode() {
    return code;
  }

  @Override public String toString() {
    return "TdsServerError{" + "resultCode=" + code + ", msg='" + msg + '\'' + '}';
  }
}
