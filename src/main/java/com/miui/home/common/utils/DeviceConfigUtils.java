/*
 * Gathers device-level display settings: whether the build is lite or middle level, the navigation
 * bar height corrected for auto density, and the accessibility display size. The lite flag is read
 * once into IS_MIUI_LITE_DEVICE. The display size is cached after its first read until
 * setAccessibilityDisplaySize replaces it.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import miuix.autodensity.DensityConfigManager;
import miuix.device.DeviceUtils;

/**
 * This class is create for abstract some config in device level, such as
 * - whether it is lite or middle level device
 * - the density ratio between target and origin config
 */
public class DeviceConfigUtils {
    public static final boolean IS_MIUI_LITE_DEVICE = isMiuiLiteVersion();

    public static boolean isMiuiLiteVersion(){
        try {
            // Reads the field from the Build class by reflection; if the field is missing or
            // unreadable, the device is treated as not lite.
            return (boolean) ReflectUtils.getStaticFieldValue(Build.class, "IS_MIUI_LITE_VERSION", boolean.class);
        }catch (Exception e){
            Log.e("TAG", "reflect failed when get is miui lite device");
            return false;
        }
    }

    public static boolean isMiuiLiteOrMiddleVersion(){
        return IS_MIUI_LITE_DEVICE || DeviceUtils.isMiuiMiddle();
    }

    /**
     * Navigation bar height, scaled back to the origin density.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        // Prefers the application context's resources, and returns 0 when the framework defines no
        // navigation_bar_height.
        Resources res = context.getApplicationContext() != null ? context.getApplicationContext().getResources() : context.getResources();
        if (res != null) {
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = res.getDimensionPixelSize(resourceId);
                // Example: 132 px with origin density 2.75 and target density 3.0 gives round(132
                // * 0.9167) = 121.
                return Math.round(height * getTargetAndOriginDensityRatio());
            }
        }
        return height;
    }

    /**
     * when enableAutoDensity, just scale it to origin density.
     */
    public static float getTargetAndOriginDensityRatio() {
        // The ratio is 1.0 unless auto density is on and both the origin and target configs exist.
        return DensityConfigManager.getInstance().isAutoDensityEnabled()
                && DensityConfigManager.getInstance().getTargetConfig() != null
                && DensityConfigManager.getInstance().getOriginConfig() != null
                ? DensityConfigManager.getInstance().getOriginConfig().density /
                DensityConfigManager.getInstance().getTargetConfig().density : 1.0F;
    }

    static final int ACCESSIBILITY_DISPLAY_SIZE_SMALL = 0;
    static final int ACCESSIBILITY_DISPLAY_SIZE_LARGE = 2;
    private static int sAccessibilityDisplaySize = -1;
    private static int getAccessibilityDisplaySize() {
        // -1 marks the value as not yet read; any negative value set through
        // setAccessibilityDisplaySize also forces a fresh read on the next call.
        if (sAccessibilityDisplaySize < 0) {
            sAccessibilityDisplaySize = MiuiSettingsUtils.getAccessibilityDisplaySize(ContextProvider.INSTANCE.getAppContext().getContentResolver());
        }
        return sAccessibilityDisplaySize;
    }

    public static void setAccessibilityDisplaySize(int accessibilityDisplaySize) {
        DeviceConfigUtils.sAccessibilityDisplaySize = accessibilityDisplaySize;
    }

    public static boolean isAccessibilityDisplaySizeSmall() {
        return getAccessibilityDisplaySize() == ACCESSIBILITY_DISPLAY_SIZE_SMALL;
    }

    public static boolean isAccessibilityDisplaySizeLarge() {
        return getAccessibilityDisplaySize() == ACCESSIBILITY_DISPLAY_SIZE_LARGE;
    }

    public static int TEMP_SHARE_MODE_FOR_WORLD_READABLE = 0;
}
