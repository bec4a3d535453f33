// Stand-in for the vendor SDK's argument checks (outside library not served by any registry).
package com.tds.common.utils;

import android.text.TextUtils;

/** Argument checks that throw with the caller's message. */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkStringNotEmpty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }
}
