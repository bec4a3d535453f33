package com.xd.cn.common.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Holo dialogs draw a blue line under their title; the SDK's dialogs have their own look.
 */
public class HoloThemeHelper {

    /**
     * Hides the platform's "titleDivider" view of the dialog when the theme has one.
     */
    public static void fixHoloDialogBlueLine(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // The id is looked up by name, and 0 means the platform has no such id.
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        if (dividerId == 0) {
            return;
        }
        // This is null when the dialog's layout has no such view.
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}
