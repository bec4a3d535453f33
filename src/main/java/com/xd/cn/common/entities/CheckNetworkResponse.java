/*
 * Immutable pairing of an HTTP response with the delay value recorded for that network check.
 */
package com.xd.cn.common.entities;

import com.taptap.skynet.okhttp3.Response;

/**
 * 用于检测网络请求列表请求结果的类
 */

public class CheckNetworkResponse {

  public final long delay;

  public final Response response;

  public CheckNetworkResponse(Response response, long delay) {
    this.response = response;
    this.delay = delay;
  }
}
