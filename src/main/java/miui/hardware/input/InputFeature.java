/*
 * Answers questions about which input features this device supports. The answers come from the
 * build's device name, from the tablet and international flags, and from system properties. Most
 * flags are computed once, when the class loads, and the static query methods read them without
 * needing an instance. The single instance exists only for init(), which writes some of these
 * answers out as system properties and as a per-user secure setting. The Context passed to
 * getInstance is used only by that init() path.
 */
package miui.hardware.input;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;

import java.util.Set;

import miui.os.Build;
import miui.util.DeviceLevel;

public class InputFeature {
    private static final String TAG = "InputFeature";

    public static final String PARTIAL_SCREENSHOT_SUPPORT_PROP_KEY = "persist.sys.partial.screenshot.support";

    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * reference before its construction has finished.
     */
    private static volatile InputFeature sInstance;

    /**
     * True for the three listed device names, or for any tablet on an international build,
     * whatever its device name.
     */
    private static final boolean SUPPORT_NATIVE_HANDWRITING =
            Set.of("muyu", "uke", "jinghu").contains(Build.DEVICE)
                    || (Build.IS_TABLET && Build.IS_INTERNATIONAL_BUILD);
    private static final Set<String> DEVICE_HAND_WRITING
            = Set.of("liuqin", "pipa", "yudi", "sheng", "dizi", "ruan");
    /**
     * This flag covers every device with native handwriting plus the DEVICE_HAND_WRITING list. It
     * must be declared after both of those fields, because static initializers run in the order
     * they appear in the source.
     */
    private static final boolean SUPPORT_HANDWRITING = DEVICE_HAND_WRITING.contains(Build.DEVICE)
            || SUPPORT_NATIVE_HANDWRITING;
    public static final Set<String> TOUCHPAD_DEFAULT_TAP_OFF = Set.of("yudi", "sheng", "muyu", "uke");
    public static final boolean IS_SUPPORT_KDDI =
            "jp_kd".equals(SystemProperties.get("ro.miui.customized.region", ""));

    public static final String NATIVE_HANDWRITING_SUPPORT_SETTINGS_KEY = "support_native_handwriting";

    private static final boolean VARIABLE_APERTURE_SUPPORT =
            SystemProperties.getBoolean("persist.vendor.camera.IsVariableApertureSupported", false);
    private static final boolean CAMERA_STREET_MODE_SUPPORT =
            SystemProperties.getBoolean("persist.vendor.camera.IsStreetModeSupported", false);
    public static final boolean INCLUDE_LONG_PRESS_HOME_NO_UI_CODE = Build.IS_INTERNATIONAL_BUILD;
    private static final Set<String> HANDLE_PHOTO_SUPPORT_DEVICES = Set.of("aurora", "xuanyuan");

    private final Context mContext;

    /**
     * Only the Context from the first successful call is kept. Any context passed on a later call
     * is ignored.
     */
    public static InputFeature getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InputFeature.class) {
                if (sInstance == null) {
                    sInstance = new InputFeature(context);
                }
            }
        }
        return sInstance;
    }

    private InputFeature(Context context) {
        mContext = context;
    }

    /**
     * Each of the three steps below stands alone. Each step only writes when its condition holds,
     * except the partial-screenshot step, which always writes.
     */
    public void init() {
        setUpHandWritingDefault();
        setUpPartialScreenshotSupport();
        setupNativeHandwritingSupport();
    }

    private void setUpHandWritingDefault() {
        if (DEVICE_HAND_WRITING.contains(Build.DEVICE)) {
            Slog.d(TAG, "This device handwriting default open");
            // Nothing is written for devices outside DEVICE_HAND_WRITING, so whatever value the
            // property already has stays as it is.
            SystemProperties.set("persist.sys.handwriting.enable.default", "true");
        }
    }

    private void setUpPartialScreenshotSupport() {
        // Partial screenshot is unsupported only on lite version 2
        boolean supportPartialScreenshot = DeviceLevel.getMiuiLiteVersion() != 2;
        // Always writes a string. For lite version 2 it writes "false", and for any other returned
        // value it writes "true".
        SystemProperties.set(PARTIAL_SCREENSHOT_SUPPORT_PROP_KEY, Boolean.toString(supportPartialScreenshot));
    }

    private void setupNativeHandwritingSupport() {
        if (SUPPORT_NATIVE_HANDWRITING) {
            Slog.w(TAG, "This device support native handwriting");
            // Sets the value to 1 for the current user only. No path here ever writes 0.
            Settings.Secure.putIntForUser(mContext.getContentResolver(), NATIVE_HANDWRITING_SUPPORT_SETTINGS_KEY, 1, UserHandle.USER_CURRENT);
        }
    }

    public static boolean supportNativeHandwriting() {
        return SUPPORT_NATIVE_HANDWRITING;
    }

    public static boolean supportHandwriting() {
        return SUPPORT_HANDWRITING;
    }

    public static boolean supportPhotoHandle() {
        return HANDLE_PHOTO_SUPPORT_DEVICES.contains(Build.DEVICE);
    }

    public static int getTouchpadTapDefaultValue() {
        // Returns 0 (tap off by default) for the four listed devices and 1 for all others.
        return TOUCHPAD_DEFAULT_TAP_OFF.contains(Build.DEVICE) ? 0 : 1;
    }

    public static boolean isSingleBleKeyboard() {
        return "dizi".equals(Build.DEVICE) || "ruan".equals(Build.DEVICE);
    }

    public static boolean isGestureLibraryEnabled() {
        return true;
    }

    public static boolean supportCameraStreetMode() {
        return (VARIABLE_APERTURE_SUPPORT || CAMERA_STREET_MODE_SUPPORT);
    }

    /**
     * Every failure is caught and reported as false. That includes a null application, a missing
     * package, or missing metadata, which shows up as a NullPointerException on metaData. A
     * missing key reads as -1, which also gives false, and any version of 1 or above gives true.
     */
    public static boolean supportGlobalPowerGuide_V2() {
        try {
            Application app = ActivityThread.currentApplication();
            int version = app.getPackageManager()
                    .getApplicationInfo("com.miui.securitycore", PackageManager.GET_META_DATA)
                    .metaData
                    .getInt("miuiShortCutVersion", -1);
            Slog.i(TAG, "supportGlobalPowerGuide_V2 version: " + version);
            return version >= 1;
        } catch (Exception e) {
            Slog.i(TAG, "supportGlobalPowerGuide_V2 has error: " + e.getMessage());
        }
        return false;
    }

    public static boolean supportGemini() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            Slog.d(TAG, "get context fail");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // The package is looked up with flags 0. If it is not installed,
                // NameNotFoundException is swallowed and the method falls through to false.
                PackageInfo pi = pm.getPackageInfo("com.google.android.apps.bard", 0);
                if (pi != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    public static boolean supportShowNewKeyboardLayout() {
        return Build.IS_TABLET;
    }

    /**
     * Java keeps fields and methods in separate namespaces, so this constant and the method of the
     * same name above do not clash. They are read independently.
     */
    public static final boolean supportGlobalPowerGuide_V2 = true;
}
