/*
 * Checks that DeviceTools.getSafeInsets reads the safe insets of the window's display cutout and
 * returns them as an int array. The order is left, top, right, bottom, as Insets.of(30, 80, 20,
 * 10) coming back as [30, 80, 20, 10] shows. It gives four zeros when there is no cutout or the
 * activity has not been set up yet.
 */
package sce.commonfunction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    /** Robolectric's window manager has no cutouts: put one in the window's insets as the system would. */
    private static void giveTheWindowACutout(Activity activity, Insets safeInsets) {
        InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // Copies the controller's current state, so only the cutout changes. onStateChanged then
        // delivers it to the window as a system update would.
        InsetsState state = new InsetsState(controller.getState(), true);
        // The only bounding rect is on the top edge: x from 100 to 200, as tall as the top safe
        // inset.
        state.setDisplayCutout(new DisplayCutout(safeInsets, null, new Rect(100, 0, 200, safeInsets.top), null, null));
        controller.onStateChanged(state);
        // Idling lets the posted inset dispatch reach the views before getSafeInsets reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void safeInsetsComeFromTheCutoutSideBySide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        giveTheWindowACutout(activity, Insets.of(30, 80, 20, 10));
        assertEquals("[30, 80, 20, 10]", Arrays.toString(DeviceTools.getSafeInsets(activity, Surface.ROTATION_0)));
    }

    @Test
    public void noInsetsBeforeTheWindowIsShownOrWithoutACutout() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Before setup the activity is not created or shown, so there are no window insets to
        // read.
        assertEquals("[0, 0, 0, 0]", Arrays.toString(DeviceTools.getSafeInsets(controller.get(), Surface.ROTATION_0)));
        controller.setup();
        // After setup but with no cutout given, a rotated query still gives zeros.
        assertEquals("[0, 0, 0, 0]", Arrays.toString(DeviceTools.getSafeInsets(controller.get(), Surface.ROTATION_90)));
    }
}
