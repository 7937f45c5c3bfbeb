/*
 * Keeps the monochrome-icon switch and its chosen color as static state. init() loads both from
 * system settings, and the setters can overwrite them later. getMonochrome reads that state to
 * decide whether to pull an adaptive icon's monochrome layer by reflection. Until init() or a
 * setter runs, the switch reads false, so no layer is returned.
 */
package com.miui.home.icon;

import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import miui.os.Build;

public class MonochromeUtils {


    private static boolean sMonoEnable;  // 是否开启单色主题
    private static int sCurrentColor;
    private static int DEFAULT_COLOR;

    public static void init() {
        Context application = ContextProvider.INSTANCE.getAppContext();
        sMonoEnable = MiuiSettingsUtils.getBooleanFromSystem(application.getContentResolver(), "key_monochrome", false);
        sCurrentColor = MiuiSettingsUtils.getIntFromSystem(application.getContentResolver(), "key_monochrome_color", DEFAULT_COLOR);

    }

    public static Drawable getMonochrome(AdaptiveIconDrawable adaptiveIconDrawable) {
        // All three checks must pass. A stored color equal to DEFAULT_COLOR counts as no color
        // chosen, so null is returned even with the switch on.
        if (isSupportMonochrome() && isMonoEnable() && getColor() != DEFAULT_COLOR) {
            // Calls the no-argument getMonochrome() on the drawable's runtime class by name,
            // rather than through a direct platform call.
            return (Drawable) ReflectUtils.invokeObject(adaptiveIconDrawable.getClass(),
                    adaptiveIconDrawable,
                    "getMonochrome",
                    Drawable.class,
                    new Class[0]);
        }
        return null;
    }

    public static void setMonoEnable(boolean monoEnable) {
        sMonoEnable = monoEnable;
    }

    public static void setCurrentColor(int currentColor) {
        sCurrentColor = currentColor;
    }


    public static boolean isMonoEnable() {
        return sMonoEnable;
    }

    public static int getColor() {
        return sCurrentColor;
    }


    public static boolean isSupportMonochrome() {
        // Requires both an Android T or newer device and an international build. Any other build
        // always gets null from getMonochrome.
        return AndroidVersionUtils.ATLEAST_T && Build.IS_INTERNATIONAL_BUILD;
    }
}
