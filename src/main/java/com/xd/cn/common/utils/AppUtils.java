package com.xd.cn.common.utils;

import android.content.Context;

/**
 * Checks whether a package is installed; null or any lookup failure yields false.
 */
public class AppUtils {
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flag 8192 is passed as is; only whether the lookup throws matters, not the returned
            // info.
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return false;
        }
    }
}
