package com.xd.cn.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Device and package facts sent with requests and reports. A value that cannot be read is "" (the
 * version code -1, the "unset" value of ArgumentsLoader), never an exception.
 */
public class DeviceUtils {

    /**
     * "<width>x<height>" in pixels, for example "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The processor name from /proc/cpuinfo ("Hardware" or "model name"), else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        String cpu = readProcValue("/proc/cpuinfo", "Hardware", "model name");
        if (TextUtils.isEmpty(cpu)) {
            // Used when /proc/cpuinfo cannot be read or has neither key.
            cpu = Build.HARDWARE;
        }
        return cpu == null ? "" : cpu;
    }

    /**
     * Total memory from /proc/meminfo in megabytes, for example "3712MB".
     */
    public static String getTotalRAM() {
        String memTotal = readProcValue("/proc/meminfo", "MemTotal");
        if (TextUtils.isEmpty(memTotal)) {
            return "";
        }
        try {
            // Only the digits are kept, so "MemTotal: 3801088 kB" gives 3801088 kB, which becomes
            // "3712MB".
            long kb = Long.parseLong(memTotal.replaceAll("[^0-9]", ""));
            // Integer division rounds down to whole megabytes.
            return (kb / 1024) + "MB";
        } catch (NumberFormatException e) {
            TDSLogger.e(e.getMessage());
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * The device brand, for example "Xiaomi"; the model is read from Build.MODEL by the callers.
     */
    public static String getDeviceName() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static int getPackageVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? -1 : info.versionCode;
    }

    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getCountry(Context context) {
        if (context == null) {
            return "";
        }
        // This can be "" when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // ANDROID_ID can be null, in which case "" is sent instead.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Lower-case hex MD5 of the first signing certificate.
     */
    public static String getPackageSignature(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        // Only the first certificate is hashed. A package with no signatures gives "".
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        Signature signature = info.signatures[0];
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so the result is always 32 characters long.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        if (context == null) {
            return null;
        }
        try {
            // A missing package is logged and gives null, so each caller falls back to "" or -1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * The value after the colon of the first line starting with one of the keys, or "".
     */
    private static String readProcValue(String path, String... keys) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Keys are tried in order on each line, so the first matching line wins, not the
                // first key.
                for (String key : keys) {
                    int colon = line.indexOf(':');
                    // colon > 0 skips lines that begin with a colon. For example, "Hardware\t:
                    // ABC" gives "ABC".
                    if (line.startsWith(key) && colon > 0) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable file is logged and the method returns "".
            TDSLogger.e(e.getMessage());
        }
        return "";
    }
}
