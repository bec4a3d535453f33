/*
 * Reports whether the package manager knows a package by this name, including uninstalled packages
 * whose data was kept; a null name or any lookup exception counts as absent.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Only whether the lookup throws matters, not the returned info.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return false;
        }
    }
}
