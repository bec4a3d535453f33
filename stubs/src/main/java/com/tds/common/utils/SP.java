// Stand-in for the vendor SDK's preferences holder (outside library not served by any registry).
package com.tds.common.utils;

import android.content.Context;

/** Holds the application context the SDK's preferences are opened with. */
public final class SP {

    private static volatile Context appContext;

    private SP() {
    }

    public static boolean inited() {
        return appContext != null;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
