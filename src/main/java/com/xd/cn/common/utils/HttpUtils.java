package com.xd.cn.common.utils;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {

    /**
     * Appends each entry to the base as a query parameter (encoded by Uri.Builder).
     */
    public static Uri buildUri(Uri base, Map<String, String> params) {
        // The base's own query is kept. Entries are added after it, and a key that is already
        // present appears twice.
        Uri.Builder builder = base.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
