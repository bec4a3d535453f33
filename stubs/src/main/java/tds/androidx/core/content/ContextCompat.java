// Stand-in for the vendor SDK's repackaged androidx ContextCompat (outside library not served by any registry).
package tds.androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Resource lookups through the context's theme. */
public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Unlike androidx, this always calls Context.getColor, which needs API 23 or later.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
