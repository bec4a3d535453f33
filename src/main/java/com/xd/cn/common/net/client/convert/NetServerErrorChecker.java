/*
 * Validates a parsed JSON response body and throws XDError when it reports failure. It accepts two
 * envelope shapes: a boolean success flag with details under data, or a top-level numeric code
 * where only 200 passes.
 */
package com.xd.cn.common.net.client.convert;

import com.google.gson.JsonObject;
import com.xd.cn.common.base.XDError;

public class NetServerErrorChecker implements RespInterceptor{
    @Override
    public void invoke(JsonObject data) {
        // 9999 is the fallback code when the body omits one, e.g. {"success":false} throws
        // XDError(9999, "").
        int code = 9999;
        String msg = "";
        if (data.has("success") ) {
            if (!data.get("success").getAsBoolean()) {
                if (data.has("data")) {
                    JsonObject d = data.getAsJsonObject("data");
                    if (d.has("code")) {
                        code = d.get("code").getAsInt();
                    }

                    if (d.has("msg")) {
                        msg = d.get("msg").getAsString();
                    }
                }
                throw new XDError(code, msg);
            }
        } else if (data.has("code")) {
            code = data.get("code").getAsInt();

            if (data.has("msg")) {
                msg = data.get("msg").getAsString();
            }

            if (code != 200) {
                throw new XDError(code, msg);
            }
        } else {
            // A body with neither a success nor a code field is rejected outright.
            throw new XDError(code, "illegal response");
        }
    }
}
