// Stand-in for the vendor SDK's device id helper (outside library not served by any registry).
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Gives the SDK a device id that stays the same across runs (kept in its own preferences). */
public enum GUIDHelper {
    INSTANCE;

    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tds_sdk_guid", Context.MODE_PRIVATE);
        if (sp.getString("uid", null) == null) {
            sp.edit().putString("uid", UUID.randomUUID().toString()).apply();
        }
    }
}
