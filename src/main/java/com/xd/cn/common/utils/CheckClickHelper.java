package com.xd.cn.common.utils;

import android.os.SystemClock;

/**
 * Guards against a second tap that follows the last accepted one within MIN_CLICK_INTERVAL.
 */
public class CheckClickHelper {
    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * -1 until the first click, so the first click is never taken for a double click.
     */
    private static long lastClickTime = -1;

    /**
     * There is one timestamp for the whole app, so a tap on any view within 500 ms of the last
     * accepted tap is rejected.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted taps move the window; rejected taps do not extend it.
        lastClickTime = now;
        return false;
    }
}
