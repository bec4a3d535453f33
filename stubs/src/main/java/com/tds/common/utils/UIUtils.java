// Stand-in for the vendor SDK's UI helpers (outside library not served by any registry).
package com.tds.common.utils;

import android.content.Context;

/** Unit conversions for layouts. */
public final class UIUtils {

    private UIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
