// Stand-in for the vendor SDK's login tracker: logs each call (outside service/library not served by any registry).
package com.tapsdk.bootstrap.tracker;

import android.util.Log;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;

public class LoginTrackerHelper {
    private static final String TAG = "LoginTracker";

    public static void authorizationStart() {
        Log.i(TAG, "authorizationStart");
    }

    public static void authorizationSuccess() {
        Log.i(TAG, "authorizationSuccess");
    }

    public static void authorizationCancel() {
        Log.i(TAG, "authorizationCancel");
    }

    public static void authorizationFail(String message) {
        Log.i(TAG, "authorizationFail " + message);
    }

    public static void authorizationOpen(AuthorizationOpenEvent event) {
        Log.i(TAG, "authorizationOpen " + event);
    }

    public static void authorizationBack(AuthorizationBackEvent event) {
        Log.i(TAG, "authorizationBack " + event);
    }

    public static void authorizationToken() {
        Log.i(TAG, "authorizationToken");
    }

    public static void authorizationProfile() {
        Log.i(TAG, "authorizationProfile");
    }
}
