/*
 * Formats epoch milliseconds in the device time zone as 24-hour yyyy-MM-dd HH:mm:ss, or returns ""
 * on NumberFormatException.
 */
package com.xd.cn.common.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtil {
    @SuppressWarnings("CharSequenceToString")
    public static String getFullTime(long time) {
        try {
            return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(time)).toString();
        } catch (NumberFormatException e) {
            return "";
        }

    }
}
