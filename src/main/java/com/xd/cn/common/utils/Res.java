package com.xd.cn.common.utils;

import android.content.Context;

import com.xd.cn.common.base.Lang;

/**
 * Looks resources up by name in the app's package, so the SDK code needs no generated R class.
 * Callers may pass a context that is already gone (a cleared WeakReference, a detached presenter);
 * a null context, like an unknown name, gives "" or 0 instead of a crash.
 */
public enum Res {
    INSTANCE;

    /**
     * Starts at the only language the SDK has, so the request headers never carry a null before
     * init.
     */
    private String lang = Lang.langDefToLocale();

    public void init(Context context, String lang) {
        // Only the language is stored; the context is not kept.
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    private static int getId(Context context, String name, String type) {
        if (context == null) {
            return 0;
        }
        // getIdentifier gives 0 for an unknown name, the same result as a null context.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringValue(Context context, String name, Object... formatArgs) {
        int id = getId(context, name, "string");
        if (id == 0) {
            return "";
        }
        // Without arguments, getString does no formatting, so a literal % in the text is left
        // untouched.
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, formatArgs);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int dip2px(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
