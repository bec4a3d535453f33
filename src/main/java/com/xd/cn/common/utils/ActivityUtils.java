package com.xd.cn.common.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True for a null, finishing or destroyed activity, on which no dialog or view may be shown.
     */
    public static boolean isActivityNotAlive(Activity activity) {
        // isDestroyed requires API level 17 or higher.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
