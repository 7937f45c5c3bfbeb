/*
 * Computes a replacement DisplayMetrics for a context by combining the screen's physical
 * pixels-per-inch with a device-class scale and the user's forced display density. getPPIOfDevice
 * measures the real screen and, as a side effect, stores the longest and shortest side in inches
 * in shared static fields. calcPhoneScale and calcPadScale read those fields, so getPPIOfDevice
 * has to run before getDensity for the scale to match the screen. getDensity multiplies the device
 * scale by the ratio from getAccessibilityDelta and, when auto DPI is requested, turns the result
 * into a new densityDpi.
 */
package android.view.animation;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Slog;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import miuix.provider.ExtraSettings;

public class DensityUtil {
    private static final float STANDARD_DPI = 440.0f;
    private static final float STANDARD_PPI = 386.0f;
    /**
     * Equals STANDARD_DPI divided by STANDARD_PPI as a float, so a 386 ppi screen with total scale
     * 1 maps to 440 dpi.
     */
    private static final float STANDARD_SCALE = 1.1398964f;
    private static final String TAG = "DensityUtil";
    public static final boolean IS_FOLD = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
    public static final boolean IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
    /**
     * Written only by getPPIOfDevice and zero until it runs; calcPadScale reads the max and
     * calcPhoneScale the min.
     */
    private static float mMaxSizeInch = 0.0f;
    private static float mMinSizeInch = 0.0f;
    /**
     * Resolved once at class load; -1 when the window manager query fails, which makes
     * getAccessibilityDelta return 1.
     */
    private static final int DEFAULT_DPI = getCurrentDisplayDensity(0);

    public static DisplayMetrics getDensity(Context context, double ppi, boolean isAutoDpi) {
        double deviceScale = getDeviceScale(context);
        double delta = getAccessibilityDelta(context);
        double totalScale = deviceScale * delta;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        DisplayMetrics metrics = new DisplayMetrics();
        // Works on a copy, so the context's own metrics object is not modified; without auto DPI
        // the unchanged copy is returned.
        metrics.setTo(displayMetrics);
        if (isAutoDpi) {
            // Example: ppi 400 and totalScale 1 give round(1.1398964 * 400) = 456.
            int newDeviceDensity = (int) Math.round(getStandardScalescale() * ppi * totalScale);
            // Ratio of new to old densityDpi, e.g. 456 / 440 ≈ 1.036, applied to density and
            // scaledDensity so both stay proportional.
            double newNowdpiNataryScale = newDeviceDensity * 1.0f / displayMetrics.densityDpi;
            metrics.densityDpi = newDeviceDensity;
            metrics.density = (float) (metrics.density * newNowdpiNataryScale);
            metrics.scaledDensity = (float) (metrics.scaledDensity * newNowdpiNataryScale);
        }
        Slog.d(TAG, "getDensity displayMetrics = " + displayMetrics + " metrics = " + metrics);
        return metrics;
    }

    public static float getStandardScalescale() {
        return STANDARD_SCALE;
    }

    public static double getPPIOfDevice(Context context) {
        Point point = getPhysicalSize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer side is paired with the larger dpi and the shorter with the smaller, whatever
        // the orientation.
        float xDpi = Math.max(dm.xdpi, dm.ydpi);
        float yDpi = Math.min(dm.xdpi, dm.ydpi);
        float x = Math.max((float) point.x, (float) point.y);
        float y = Math.min((float) point.x, (float) point.y);
        float xInch = x / xDpi;
        float yInch = y / yDpi;
        mMaxSizeInch = Math.max(yInch, xInch);
        mMinSizeInch = Math.min(yInch, xInch);
        double xsq = Math.pow((double) xInch, 2.0d);
        double ysq = Math.pow((double) yInch, 2.0d);
        float screenInches = (float) Math.sqrt(xsq + ysq);
        // Diagonal pixels over diagonal inches; e.g. 1080x2400 at 400 dpi both ways gives 2631.8 /
        // 6.58 ≈ 400.
        return Math.sqrt(Math.pow((double) x, 2.0d) + Math.pow((double) y, 2.0d)) / screenInches;
    }

    private static double getDeviceScale(Context context) {
        double scale;
        // Checks run in priority order: an SKU scale wins, then foldables (cetus fixed at 1), then
        // tablets, then phones.
        if (SkuScale.hasSkuScale()) {
            scale = SkuScale.getSkuScale(context);
        } else if (DeviceHelper.isFoldDevice()) {
            if (isCetus()) {
                scale = 1.0d;
            } else {
                scale = calcPhoneScale();
            }
        } else if (DeviceHelper.isTablet(context)) {
            scale = calcPadScale();
        } else {
            scale = calcPhoneScale();
        }
        return scale;
    }

    private static float getAccessibilityDelta(Context context) {
        int newValue;
        if (DEFAULT_DPI == -1) {
            return 1.0f;
        }
        int fallbackDensity = DEFAULT_DPI;
        try {
            newValue = ExtraSettings.Secure.getInt(context.getContentResolver(), "display_density_forced");
        } catch (Settings.SettingNotFoundException e) {
            newValue = fallbackDensity;
        }
        // Example: forced 480 over a default of 440 gives about 1.09; a missing setting gives
        // exactly 1.
        return (newValue * 1.0f) / DEFAULT_DPI;
    }

    private static int getCurrentDisplayDensity(int displayId) {
        try {
            // When set, the first comma-separated field is used as a width, and the density is
            // scaled by it over display 0's initial width, e.g. 560 * 1080 / 1440 = 420.
            String resolution = SystemProperties.get("persist.sys.miui_resolution", null);
            if (!TextUtils.isEmpty(resolution)) {
                Point initalPoint = new Point();
                IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
                wm.getInitialDisplaySize(0, initalPoint);
                int miuiWidth = Integer.valueOf(resolution.split(",")[0]).intValue();
                int densityDpi = wm.getInitialDisplayDensity(displayId);
                return Math.round(densityDpi * miuiWidth * 1.0f / initalPoint.x);
            }
            return getDefaultDisplayDensity(displayId);
        } catch (Throwable th) {
            return -1;
        }
    }

    private static int getDefaultDisplayDensity(int displayId) {
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            return wm.getInitialDisplayDensity(displayId);
        } catch (Throwable th) {
            return -1;
        }
    }

    public static boolean isCetus() {
        String device = SystemProperties.get("ro.product.device");
        return TextUtils.equals("cetus", device);
    }

    private static double calcPhoneScale() {
        // A short side under 2.8 inches scales down proportionally, e.g. 2.7 in gives about 0.964;
        // larger screens stay at 1.
        return Math.min(1.0d, mMinSizeInch / 2.8f);
    }

    private static double calcPadScale() {
        // Long side relative to 9.3 inches, times 1.06, never below 1; dagu has no upper cap,
        // others cap at 1.15, e.g. 11 in gives 1.254, then 1.15.
        double scale = mMaxSizeInch / 9.3f;
        if (isDagu()) {
            return Math.max(1.0d, ((double) 1.06f) * scale);
        }
        return Math.max(1.0d, Math.min(((double) 1.06f) * scale, (double) 1.15f));
    }

    private static boolean isDagu() {
        String device = SystemProperties.get("ro.product.device");
        return TextUtils.equals("dagu", device);
    }

    private static Point getPhysicalSize(Context context) {
        Point point = new Point();
        getWindowManager(context).getDefaultDisplay().getRealSize(point);
        return point;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
