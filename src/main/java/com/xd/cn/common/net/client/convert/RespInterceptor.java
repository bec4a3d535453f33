/*
 * Hook that inspects a parsed JSON response and may throw to reject it.
 */
package com.xd.cn.common.net.client.convert;

import com.google.gson.JsonObject;

public interface RespInterceptor {
    void invoke(JsonObject response);
}
