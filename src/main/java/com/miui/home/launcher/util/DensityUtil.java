/*
 * Rewrites a context's DisplayMetrics with a fixed dpi on devices DeviceConfig marks as special or
 * as the second fold model. updateCustomDensity checks the context, the device type, whether a
 * display size is forced, and whether the Launcher is the base of the top task. It then picks a
 * dpi and calls changeDensity, which sets densityDpi, density and scaledDensity in place.
 */
package com.miui.home.launcher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;

import miuix.core.util.SystemProperties;
import miuix.provider.ExtraSettings;

public class DensityUtil {

    public static void updateCustomDensity(Context context) {
        if (context == null) {
            Log.w("Launcher.DensityUtil", "context should not null");
            return;
        }
        boolean shouldCustomize = DeviceConfig.isSpecialDevice()
                || DeviceConfig.IS_FOLD_DEVICE2;
        if (!shouldCustomize) {
            return;
        }
        // A forced density that differs from the default means the user changed the display size,
        // so the metrics stay as they are.
        if (isAccessibilitySizeEnabled(context)) {
            // no need to reset the dpi and fontSize if the display size has been changed
            return;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the first running task, so an empty list makes get(0) throw; when that task's
        // base activity is the Launcher class, nothing is changed.
        ActivityManager.RunningTaskInfo info = activityManager
                .getRunningTasks(1).get(0);
        ComponentName componentName = info.baseActivity;
        if (componentName != null
                && Launcher.class.getName().equals(componentName.getClassName())) {
            return;
        }

        // The special-device check runs first, so a device that matches both flags gets 458.
        if (DeviceConfig.isSpecialDevice()) {
            changeDensity(context, 458);
        } else if (DeviceConfig.IS_FOLD_DEVICE2) {
            if (DeviceConfig.isInFoldDeviceLargeScreen(context)) {
                changeDensity(context, 480);
            } else {
                changeDensity(context, 460);
            }
        }
    }

    private static void changeDensity(Context context, int dpi) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        Configuration currentConfiguration = context.getResources()
                .getConfiguration();
        // Multiplying by 0.00625 divides by 160, turning the configuration's dpi into a density
        // factor.
        float currentDensity = (float) currentConfiguration.densityDpi * 0.00625F;
        float currentFontScale = currentConfiguration.fontScale;
        // A font scale of 0 is treated as 1 so that scaledDensity does not become zero.
        if (currentFontScale == 0.0F) {
            currentFontScale = 1.0F;
        }

        float currentScaledDensity = currentDensity * currentFontScale;
        // The density becomes newDpi/160, whatever the old dpi was: for 440 and 458, density goes
        // from 2.75 to 2.8625, while scaledDensity keeps the font scale.
        float scale = (float) dpi * 1.0F
                / (float) currentConfiguration.densityDpi;
        displayMetrics.densityDpi = dpi;
        displayMetrics.density = currentDensity * scale;
        displayMetrics.scaledDensity = currentScaledDensity * scale;
        Log.d("Launcher.DensityUtil", "before changeDensity "
                + currentConfiguration.densityDpi
                + ", after changeDensity densityDpi ="
                + displayMetrics.densityDpi);
    }

    private static boolean isAccessibilitySizeEnabled(Context context) {
        // If the secure setting is missing, the current value equals the default and the method
        // returns false.
        int defaultDensity = SystemProperties.getInt("ro.sf.lcd_density", 0);
        int currentDensity;
        try {
            currentDensity = ExtraSettings.Secure
                    .getInt(context.getContentResolver(), "display_density_forced");
        } catch (Settings.SettingNotFoundException e) {
            currentDensity = defaultDensity;
            Log.d("Launcher.DensityUtil", "Exception: " + e);
        }

        return currentDensity != defaultDensity;
    }
}
