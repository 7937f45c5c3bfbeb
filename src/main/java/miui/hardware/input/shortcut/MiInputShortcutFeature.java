/*
 * Gives static checks of whether this device and its installed packages support each input
 * shortcut feature. Each check returns a boolean from one source: the package manager,
 * FeatureParser, a global setting, the sensor manager or a content provider. Most of the checks
 * that catch exceptions turn a failure into false.
 */
package miui.hardware.input.shortcut;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.util.Slog;

import java.util.List;
import java.util.Map;

import miui.util.DeviceLevel;
import miui.util.FeatureParser;

public class MiInputShortcutFeature {
    private static final String TAG = "MiInputShortcutFeature";

    /**
     * Delegates to the ShortcutFunctionManager singleton.
     */
    public static Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap() {
        return ShortcutFunctionManager.getInstance().getAllSupportShortcutInfoMap();
    }

    /**
     * Uses the system context from ActivityThread rather than a caller context, and reads a
     * boolean meta-data key from the accessibility package.
     */
    public static boolean supportAccessibilityFeature() {
        return isPackagesSupportMetaDataFeature("com.miui.accessibility",
                ActivityThread.currentActivityThread().getSystemContext(),
                "com.miui.accessibility.adapt_backtap");
    }

    /**
     * PackageManager.GET_META_DATA is needed for metaData to be filled; a missing package or any
     * other exception yields false.
     */
    private static boolean isPackagesSupportMetaDataFeature(String packageName, Context context, String metaDataKey) {
        boolean supported = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // A missing key counts as unsupported, because the default passed is false.
            if (bundle != null && bundle.getBoolean(metaDataKey, false)) {
                supported = true;
            }
            return supported;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean supportSmartHome(Context context) {
        Intent intent = new Intent().setClassName("com.miui.smarthomeplus",
                "com.miui.smarthomeplus.UWBEntryActivity");
        // True when the explicit component resolves to at least one activity, which means the
        // package is installed and exports that activity.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean supportPartialScreenShot() {
        // The device feature value wins when present. Otherwise the default is true unless
        // getMiuiLiteVersion returns 2; for example, lite version 2 with no feature entry gives
        // false.
        return FeatureParser.getBoolean("is_support_partial_screenshot", DeviceLevel.getMiuiLiteVersion() != 2);
    }

    public static boolean supportKnockFeature(Context context) {
        return MiuiSettings.Global.getBoolean(context.getContentResolver(), "support_knock");
    }

    public static boolean supportBackTapSensorFeature(Context context) {
        // True when the sensor manager reports a default sensor for this type id.
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(33171045) != null;
    }

    public static boolean supportFingerPrintDoubleTap() {
        return FeatureParser.getBoolean("is_support_fingerprint_tap", false);
    }

    public static boolean supportXiaoAi(Context context) {
        try {
            // Flags 0 only test whether the package is installed. NameNotFoundException gives
            // false and is logged under a different tag.
            context.getPackageManager().getPackageInfo("com.miui.voiceassist", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Slog.w("SystemSettings", "isXiaoAiExist: noExist");
            return false;
        }
    }

    public static boolean supportAccessibilityLiveSubtitles() {
            // Support is read from the first column of the first row, with any value above 0
            // meaning supported. A null cursor, an empty result or any exception gives false.
            Uri uri = Uri.parse("content://com.xiaomi.aiasst.vision/pickSoundState");
            Cursor cursor = null;
            try {
                Context context = ActivityThread.currentActivityThread().getSystemContext();
                // A null system context gives false before any query is made.
                if (context == null) {
                    android.util.Slog.d("MiInputShortcutFeature", "get context fail");
                    return false;
                }
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                } else {
                    return false;
                }
            } catch (Exception e) {
                android.util.Slog.d("MiInputShortcutFeature", "invoke isSupportAiPickSound error!" + e);
                return false;
            } finally {
                // The finally block closes the cursor on every path, including the early returns
                // inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
    }
}
