// Stand-in for the vendor SDK's bridge JSON helper (outside library not served by any registry).
package com.tds.common.bridge.utils;

import com.google.gson.Gson;

/** Turns bridge results into JSON strings. */
public final class BridgeJsonHelper {

    private static final Gson GSON = new Gson();

    private BridgeJsonHelper() {
    }

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
