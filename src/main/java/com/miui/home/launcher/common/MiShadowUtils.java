/*
 * Decides once, at class load, whether the custom view shadow is supported, from a system
 * property, two excluded device names and the device level, and applies that shadow through a
 * hidden View method found by reflection.
 */
package com.miui.home.launcher.common;

import android.util.Log;
import android.view.View;

import com.miui.home.launcher.MiuiHomeLog;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;

import miui.os.Build;

public class MiShadowUtils {
    public static boolean isSupportMiShadow = false;
    public static int MI_SHADOW_ALPHA;

    static {
        MI_SHADOW_ALPHA = 76;

        isSupportMiShadow = SystemProperties.getBoolean("persist.sys.mi_shadow_supported", false)
                && !Build.DEVICE.equals("pipa")
                && !Build.DEVICE.equals("dizi")
                && !DeviceLevelUtils.isLowLevelDeviceFromFolme()
                && !DeviceLevelUtils.isMiddleLevelDeviceFromFolme();
    }

    public static void applyViewShadow(View view, int color, float offsetX, float offsetY, float radius, float dispersion) {
        try {
            MiuiHomeLog.log("Launcher.MiShadowUtils", "applyViewShadow " + view + ", color = 0X" + Integer.toHexString(color).toUpperCase() + ", offsetX = " + offsetX + ", offsetY = " + offsetY + ", radius = " + radius + ", dispersion = " + dispersion);
            Method method = Class.forName("android.view.View").getMethod("setMiShadow", Integer.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE);
            // The method is looked up on every call; if it is missing or the call fails, the error
            // is logged at debug level and the view is left unchanged.
            method.invoke(view, color, offsetX, offsetY, radius, dispersion);
        } catch (Exception unused) {
            Log.d("Launcher.MiShadowUtils", "applyViewShadow setMiShadow Method not found!");
        }
    }
}
