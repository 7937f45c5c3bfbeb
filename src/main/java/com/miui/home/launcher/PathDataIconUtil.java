/*
 * Reads the theme's icon clip mask through reflection on IconCustomizer, caches it in static
 * fields, and supplies the corner radius for an animation target's icon. initDataPathFroClipIcon
 * must run first; until then the getters return null, -1, zero fractions and false flags. With a
 * non-empty mask it parses a Path and reads the radius and the width and height. The width and
 * height are divided by 100 into fractions. It marks the mask a rectangle when the radius is
 * non-negative and both fractions lie in (0, 1]. getCornerRadiusEstimate returns the cached radius
 * only when that check, theme support, an adaptive icon and a non-default icon set all hold, else
 * the target's own radius.
 */
package com.miui.home.launcher;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.recents.views.FloatingIconView;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

import miui.content.res.IconCustomizer;

public class PathDataIconUtil {

    private static String sPathDataForClipIcon = null;
    /**
     * Starts at -1 and is reset to 0, not -1, when initialisation throws.
     */
    private static float sIconClipCornerRadius = -1f;
    /**
     * Stored as a fraction of the reported value, e.g. a reported 80 is kept as 0.8.
     */
    private static float sPathDataWidthPercent = 0;
    private static float sPathDataHeightPercent = 0;
    private static boolean sIsIconClipPathDataARect = false;
    private static boolean sIsSupportThemeAdaptiveIcon = false;
    private static Path sPathFromPathDataForClipIcon = null;

    /**
     * Reflected methods are looked up once and reused by later calls to initDataPathFroClipIcon.
     */
    private static Method sPathDataForClipIconMethod;
    private static Method sIconClipCornerRadiusMethod;
    private static Method sIconClipWidthMethod;
    private static Method sIconClipHeightMethod;

    public static String getPathDataForClipIcon() {
        return sPathDataForClipIcon;
    }

    public static boolean isIconClipPathDataARect() {
        return sIsIconClipPathDataARect;
    }

    public static Path getPathFromPathDataForClipIcon() {
        return sPathFromPathDataForClipIcon;
    }

    public static float getIconCornerRadiusEstimate() {
        return sIconClipCornerRadius;
    }

    public static void initDataPathFroClipIcon() {
        try {
            if (sPathDataForClipIconMethod == null) {
                sPathDataForClipIconMethod = ReflectUtils.getMethod(
                        IconCustomizer.class, "getConfigIconMaskValue",
                        ReflectUtils.getMethodSignature(String.class));
            }
            // A fresh IconCustomizer instance is the receiver for every reflected call in this
            // pass.
            Object object = IconCustomizer.class.newInstance();
            sPathDataForClipIcon = (String) sPathDataForClipIconMethod.invoke(object);
            // A null or empty mask skips everything below, leaving the previous radius, fractions
            // and flags, including theme support, as they were.
            if (sPathDataForClipIcon != null && !sPathDataForClipIcon.isEmpty()) {
                sPathFromPathDataForClipIcon = PathParser.createPathFromPathData(getPathDataForClipIcon());
                if (sIconClipCornerRadiusMethod == null) {
                    sIconClipCornerRadiusMethod = ReflectUtils.getMethod(
                            IconCustomizer.class, "getIconClipCornerRadius",
                            ReflectUtils.getMethodSignature(float.class));
                }
                if (sIconClipWidthMethod == null) {
                    sIconClipWidthMethod = ReflectUtils.getMethod(
                            IconCustomizer.class, "getIconClipWidth",
                            ReflectUtils.getMethodSignature(float.class));
                }
                if (sIconClipHeightMethod == null) {
                    sIconClipHeightMethod = ReflectUtils.getMethod(
                            IconCustomizer.class, "getIconClipHeight",
                            ReflectUtils.getMethodSignature(float.class));
                }
                sPathDataForClipIcon = (String) sPathDataForClipIconMethod.invoke(object);
                sIconClipCornerRadius = (float) sIconClipCornerRadiusMethod.invoke(object);
                // Worked example: a reported width of 100 gives 1.0, which still passes the <= 1
                // check, while 120 gives 1.2 and the mask no longer counts as a rectangle.
                sPathDataWidthPercent = (float) sIconClipWidthMethod.invoke(object) / 100;
                sPathDataHeightPercent = (float) sIconClipHeightMethod.invoke(object) / 100;
                sIsIconClipPathDataARect = sIconClipCornerRadius >= 0
                        && sPathDataWidthPercent > 0 && sPathDataHeightPercent > 0
                        && sPathDataWidthPercent <= 1 && sPathDataHeightPercent <= 1;
                sIsSupportThemeAdaptiveIcon = true;
            }
        } catch (Exception e) {
            // Any exception in the block resets support, mask string, radius, both fractions and
            // the rectangle flag together.
            sIsSupportThemeAdaptiveIcon = false;
            sPathDataForClipIcon = null;
            sIconClipCornerRadius = 0;
            sPathDataWidthPercent = 0;
            sPathDataHeightPercent = 0;
            sIsIconClipPathDataARect = false;
        }
    }

    public static float getPathDataWidthPercent() {
        return sPathDataWidthPercent;
    }

    public static float getPathDataHeightPercent() {
        return sPathDataHeightPercent;
    }

    public static boolean isSupportThemeAdaptiveIcon() {
        return sIsSupportThemeAdaptiveIcon;
    }

    public static boolean useCornerRadiusEstimate(LaunchAppAndBackHomeAnimTarget iconLocationInfo) {
        // All four must hold: non-default icon set, adaptive content drawable, rectangular mask
        // and theme support.
        return !DeviceConfigs.isDefaultMiuiIcon() && FloatingIconView.isUseAdaptiveIcon(
                iconLocationInfo.getContentDrawable()) && isIconClipPathDataARect() && isSupportThemeAdaptiveIcon();
    }

    public static float getCornerRadiusEstimate(LaunchAppAndBackHomeAnimTarget iconLocationInfo) {
        return useCornerRadiusEstimate(iconLocationInfo) ? getIconCornerRadiusEstimate() : iconLocationInfo.getIconRadius();
    }
}
