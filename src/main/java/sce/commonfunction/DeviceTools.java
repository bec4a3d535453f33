/*
 * Works out how far content must keep clear of a display cutout on each screen edge, as an int
 * array ordered left, top, right, bottom. On API 28 and above it reads the cutout's safe insets
 * from the decor view's root window insets. On API 26 exactly, it asks a device helper for a notch
 * height and places it on the edge that the surface rotation selects. Every other API level gets
 * all zeros. The helper is picked once, by probing system properties or the manufacturer in a
 * fixed order, and its notch height is cached after the first call.
 */
package sce.commonfunction;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceTools {
    private static final String TAG= DeviceTools.class.getSimpleName();
    private static DeviceTools deviceTools;
    private static final int VERSION_O = 26;
    private static final int VERSION_P = 28;

    /**
     * Read once when the class loads. Both branches compare against it: == for VERSION_O and >=
     * for VERSION_P.
     */
    private static final int CURRENT_SDK = Build.VERSION.SDK_INT;

    /**
     * Creates the single instance lazily under a class lock. Only getNotchHeight uses it, to reach
     * the cached device helper.
     */
    public static DeviceTools getInstance(){
        if (deviceTools == null) {
            synchronized (DeviceTools.class) {
                if (deviceTools == null) {
                    deviceTools = new DeviceTools();
                }
            }
        }
        return deviceTools;
    }

    private DeviceTools(){
    }

    /**
     * surfaceRotation is expected to be one of the Surface.ROTATION_ values. On API 26, any other
     * value leaves the result at all zeros.
     */
    public static int[] getSafeInsets(Activity activity, int surfaceRotation) {
        int[] result = new int[]{0,0,0,0};
        if (CURRENT_SDK == VERSION_O) {
            int notchH = getNotchHeight(activity.getWindow());
            // The mapping is rotation 0 to top (index 1), 90 to left (index 0), 180 to bottom
            // (index 3) and 270 to right (index 2). For example, an 80 px notch at ROTATION_90
            // gives {80,0,0,0}.
            switch (surfaceRotation) {
                case Surface.ROTATION_0:
                    result[1] = notchH;
                    break;
                case Surface.ROTATION_90:
                    result[0] = notchH;
                    break;
                case Surface.ROTATION_180:
                    result[3] = notchH;
                    break;
                case Surface.ROTATION_270:
                    result[2] = notchH;
                    break;
            }
        } else if (CURRENT_SDK >= VERSION_P) {
            Rect safeInsets = getSafeInsets(activity.getWindow());
            result[0] = safeInsets.left;
            result[1] = safeInsets.top;
            result[2] = safeInsets.right;
            result[3] = safeInsets.bottom;
        }
        return result;
    }

    /**
     * -1 means not yet measured. Once a helper returns a value, including 0, it is kept, so the
     * reflection and resource lookups run only once.
     */
    private static int mNotchHeight = -1;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int getNotchHeight(Window window) {
        // The first window's context is the one measured, and later windows reuse that number.
        if (mNotchHeight == -1) {
            mNotchHeight= getInstance()
                    .getDevice()
                    .getNotchHeight(window.getContext());
        }
        return mNotchHeight;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private static Rect getSafeInsets(Window window) {
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null){
            return new Rect(0,0,0,0);
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null || displayCutout.getBoundingRects() == null){
            return new Rect(0,0,0,0);
        }
        return new Rect(displayCutout.getSafeInsetLeft(),
                displayCutout.getSafeInsetTop(),
                displayCutout.getSafeInsetRight(),
                displayCutout.getSafeInsetBottom());
    }

    /**
     * Chosen on the first getDevice call and kept for the lifetime of the singleton.
     */
    private IDevice mDevice;

    /**
     * Order matters: the first check that matches wins, so a device that passes two checks gets
     * the earlier helper. CommonDevice, which always reports 0, is the fallback.
     */
    private IDevice getDevice(){
        if (mDevice != null) {
            return mDevice;
        }
        if (HuaWeiDevice.checkDevice()) {
            mDevice = new HuaWeiDevice();
        } else if (MiuiDevice.checkDevice()) {
            mDevice = new MiuiDevice();
        } else if (OppoDevice.checkDevice()) {
            mDevice = new OppoDevice();
        } else if (SamsungDevice.checkDevice()) {
            mDevice = new SamsungDevice();
        } else if( VivoDevice.checkDevice()){
            mDevice = new VivoDevice();
        }else {
            mDevice= new CommonDevice();
        }
        return mDevice;
    }

    private interface IDevice {
        @RequiresApi(api = Build.VERSION_CODES.O)
        int getNotchHeight(Context context);
    }

    /**
     * Base helper that reports no notch and supplies the property, status-bar and dp lookups its
     * subclasses share.
     */
    private static class CommonDevice implements IDevice {

        /**
         * Calls SystemProperties.get through reflection. Any reflection failure is logged and
         * leaves the empty string, which the checkDevice methods treat as absent.
         */
        protected static String getSystemProperty(String key) {
            String line = "";
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                line = (String) get.invoke(c, key);
                if (line != null) {
                    line = line.trim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return line;
        }

        /**
         * Tries three sources in turn: the framework status_bar_height dimen, then the same dimen
         * reached by reflection on com.android.internal.R$dimen, and finally 25 dp. Helpers that
         * only learn whether a notch exists report this height as the notch height.
         */
        protected int getStatusBarHeight(Context context) {
            int statusBarHeight = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (statusBarHeight <= 0) {
                try {
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    Field field = clazz.getField("status_bar_height");
                    int temp = Integer.parseInt(field.get(object).toString());
                    statusBarHeight = context.getResources().getDimensionPixelSize(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (statusBarHeight <= 0) {
                statusBarHeight = dip2px(context, 25);
            }
            return statusBarHeight;
        }

        /**
         * Rounds to the nearest pixel. At density 2.75, 25 dp gives 68.75 + 0.5 = 69.25, which the
         * cast truncates to 69.
         */
        protected int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            return 0;
        }
    }

    private static class VivoDevice extends CommonDevice {

        /**
         * Any non-empty value of this property selects VivoDevice.
         */
        public static boolean checkDevice() {
            String vivo = getSystemProperty("ro.vivo.os.name");
            return ! TextUtils.isEmpty(vivo);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            // Calls FtFeature.isFeatureSupport through reflection with a fixed flag. If the class
            // or method is missing, the exception is logged and the screen counts as having no
            // notch.
            boolean isNotchScreen = false;
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                isNotchScreen = (boolean) get.invoke(ftFeature, 0x00000020);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotchScreen) {
                // Only the presence of a notch is known here, so the status bar height is reported
                // as its height.
                return getStatusBarHeight(context);
            } else {
                return 0;
            }
        }
    }

    private static class SamsungDevice extends CommonDevice {

        /**
         * An exact, case-insensitive match on Build.MANUFACTURER.
         */
        public static boolean checkDevice() {
            String manufacturer = Build.MANUFACTURER;
            return ("samsung".equalsIgnoreCase(manufacturer));
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            boolean isNotchScreen = false;
            try {

                Resources resources = context.getResources();
                String key="config_mainBuiltInDisplayCutout";
                // Any non-empty framework string resource with this name counts as a notch; its
                // contents are not parsed. If the resource is absent, spec stays null and the
                // result is 0.
                int resourceId = resources.getIdentifier(key, "string", "android");
                String spec = null;
                if (resourceId > 0) {
                    spec = resources.getString(resourceId);
                }
                if (spec != null && ! TextUtils.isEmpty(spec)) {
                    isNotchScreen = true;
                } else {
                    isNotchScreen = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotchScreen) {
                return getStatusBarHeight(context);
            } else {
                return 0;
            }
        }
    }

    private static class OppoDevice extends CommonDevice {

        public static boolean checkDevice() {
            String manufacturer = Build.MANUFACTURER;
            return ("oppo".equalsIgnoreCase(manufacturer));
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            // The presence of this system feature alone decides the notch. The height again comes
            // from getStatusBarHeight.
            boolean isNotchScreen = context.getPackageManager()
                   .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (isNotchScreen) {
                return getStatusBarHeight(context);
            } else {
                return 0;
            }
        }
    }

    private static class MiuiDevice extends CommonDevice {

        public static boolean checkDevice() {
            // Any non-empty MIUI version property selects MiuiDevice.
            String miui = getSystemProperty("ro.miui.ui.version.name");
            return ! TextUtils.isEmpty(miui);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            // There is a notch only when ro.miui.notch is exactly "1". The height then comes from
            // the framework notch_height dimen, or is 0 when that resource is missing.
            boolean isNotchScreen = "1".equals(getSystemProperty("ro.miui.notch"));
            if (isNotchScreen) {
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            return 0;
        }
    }

    private static class HuaWeiDevice extends CommonDevice {

        public static boolean checkDevice() {
            String manufacturer = Build.MANUFACTURER;
            // A case-sensitive substring match on the manufacturer, unlike the equalsIgnoreCase
            // checks in OppoDevice and SamsungDevice.
            return ! TextUtils.isEmpty(manufacturer) && manufacturer.contains("HUAWEI");
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public int getNotchHeight(Context context) {
            // The {0,0} default keeps index 1 valid when there is no notch or reflection fails.
            // Otherwise the array returned by getNotchSize is read at index 1, its second element,
            // as the height.
            int[] ret = new int[]{0,0};
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method has = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                boolean isNotchScreen = (boolean) has.invoke(HwNotchSizeUtil);
                if (isNotchScreen) {
                    Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                    ret = (int[]) get.invoke(HwNotchSizeUtil);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret[1];
        }
    }
}
