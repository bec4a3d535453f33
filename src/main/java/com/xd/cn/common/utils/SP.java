/*
 * Gives named preference files through a single application context held in a static field.
 * initialize stores that context, and every getSP call then opens the named file. Each wrapper
 * method reads straight from the file or writes one change through a new editor.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named private SharedPreferences file of the application context given to initialize. getSP
 * must follow initialize.
 */
public class SP {

    /**
     * Shared by every instance, and null until initialize runs.
     */
    private static Context sAppContext;

    private final SharedPreferences mPreferences;

    private SP(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Keeps the application context, so an Activity passed here is not held.
     */
    public static void initialize(Context context) {
        // Calling initialize again replaces the stored context.
        sAppContext = context.getApplicationContext();
    }

    public static boolean inited() {
        return sAppContext != null;
    }

    /**
     * A new wrapper is made on each call, but the platform returns the same preferences object for
     * the same name, so wrappers see each other's writes.
     */
    public static SP getSP(String name) {
        if (sAppContext == null) {
            throw new IllegalStateException("SP must be initialized first!");
        }
        return new SP(sAppContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value, but a crash before the write can lose it.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        // Only the keys of this named file are removed.
        mPreferences.edit().clear().apply();
    }
}
