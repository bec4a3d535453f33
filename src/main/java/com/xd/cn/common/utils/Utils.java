/*
 * Holds null-check helpers and a converter that turns a string-keyed map into a Bundle.
 */
package com.xd.cn.common.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public class Utils {

    public static <T> boolean checkIsNull(T object) {
        if (object == null) {
            return true;
        }

        return false;
    }

    public static <T> boolean checkNotNull(T object) {
        return !checkIsNull(object);
    }

    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        // Each value goes through putSerializable; a non-Serializable value fails the cast, is
        // logged and left out, while a null value passes the cast and is kept.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
            } catch (ClassCastException e) {
                TDSLogger.e(e.getMessage());
            }
        }

        return bundle;
    }

}
