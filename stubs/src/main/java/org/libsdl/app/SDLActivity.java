// Stand-in for SDL's Android activity, the engine's host (outside service/library not served by any registry).
// The native game is not here: onCreate only records the libraries it would load and the arguments
// it would hand to the game's main.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class SDLActivity extends Activity {
    private static final String TAG = "SDL";

    private static SDLActivity mSingleton;
    private static RelativeLayout mLayout;

    public static Context getContext() {
        return mSingleton;
    }

    /** The content layout; its first child is the game surface. */
    public static View getContentView() {
        return mLayout;
    }

    protected String[] getLibraries() {
        return new String[0];
    }

    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        // Only logged; SDL's activity loads these libraries and passes the arguments to native
        // main.
        Log.i(TAG, "libraries: " + Arrays.toString(getLibraries()));
        Log.i(TAG, "arguments: " + Arrays.toString(getArguments()));
        mLayout = new RelativeLayout(this);
        mLayout.addView(new View(this), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);
    }
}
