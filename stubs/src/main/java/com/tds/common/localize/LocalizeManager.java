// Stand-in for the vendor SDK's localization setup (outside library not served by any registry).
package com.tds.common.localize;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loads an SDK's language table from the app's assets; domestic SDKs use the Chinese strings. */
public final class LocalizeManager {

    private static final String TAG = "LocalizeManager";
    private static final Map<String, String> TABLES = new ConcurrentHashMap<>();

    private LocalizeManager() {
    }

    public static void configSDKLocalize(String sdkName, Context context, String assetName, boolean domestic) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            TABLES.put(sdkName, out.toString(StandardCharsets.UTF_8.name()));
            Log.i(TAG, sdkName + ": loaded " + assetName + (domestic ? " (zh_CN)" : ""));
        } catch (IOException e) {
            Log.w(TAG, sdkName + ": no language table " + assetName + ", built-in strings stay");
        }
    }
}
