/*
 * Wraps android.util.Log with a fixed tag and prefixes each message with that tag in brackets;
 * only d depends on the DEBUG flag, while i, w and e always log.
 */
package com.xd.cn.common.utils;

import android.util.Log;

public class TDSLogger {
    private static final String TAG = TDSLogger.class.getSimpleName();
    @SuppressWarnings("CanBeFinal")
    private static boolean DEBUG = true;

    static boolean isDebug() {
        return DEBUG;
    }

    public static void i(String message) {
        Log.i(TAG, "[" + TAG + "]" + message);
    }

    /**
     * The extra tag is appended to the log tag with a hyphen, e.g. "TDSLogger-Login".
     */
    public static void i(String message, String deBugTag) {
        Log.i(TAG + "-" + deBugTag, "[" + TAG + "]" + message);
    }

    public static void d(String message) {
        if (isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, "[" + TAG + "]" + message);
    }

    public static void w(String message) {
        Log.w(TAG, "[" + TAG + "]" + message);
    }
}
