// Stand-in for the vendor SDK's bootstrap (outside service/library not served by any registry).
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.taptap.sdk.TapLoginHelper;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static TapConfig config;

    /** Keeps the config and starts the sign-in SDK with its client id. */
    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
        TapLoginHelper.init(activity.getApplicationContext(), tapConfig.clientId);
        Log.i("TapBootstrap", "init clientId=" + tapConfig.clientId + " regionType=" + tapConfig.regionType);
    }
}
