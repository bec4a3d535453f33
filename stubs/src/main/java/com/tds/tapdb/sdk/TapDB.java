// Stand-in for the vendor analytics SDK TapDB (outside library not served by any registry).
package com.tds.tapdb.sdk;

import android.util.Log;

import org.json.JSONObject;

/** Analytics calls; each is logged under tag "TapDB" with its values. */
public final class TapDB {

    private static final String TAG = "TapDB";

    private TapDB() {
    }

    public static void setUser(String userId) {
        Log.i(TAG, "setUser userId=" + userId);
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer server=" + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel level=" + level);
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        Log.i(TAG, "onCharge orderId=" + orderId + " product=" + product + " amount=" + amount
                + " currency=" + currency + " payment=" + payment);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        Log.i(TAG, "trackEvent name=" + eventName + " properties=" + properties);
    }
}
