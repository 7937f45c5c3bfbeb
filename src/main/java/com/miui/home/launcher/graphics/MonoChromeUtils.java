/*
 * Caches the launcher's monochrome icon settings and pulls the monochrome layer out of adaptive
 * icons when the feature applies. init copies two system settings into static fields. The setters
 * later overwrite those cached values in memory only, and getMonoChrome and the getters read them.
 */
package com.miui.home.launcher.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import miuix.os.Build;

public class MonoChromeUtils {

    private static int sCurrentColor;
    private static boolean sMonoEnable;
    private static Context mContext;


    public static void init(Context context) {
        mContext = context;
        // Until init runs, this flag stays false, so getMonoChrome returns null.
        sMonoEnable = MiuiSettingsUtils.getBooleanFromSystem(mContext.getContentResolver(), "key_monochrome", false);
        sCurrentColor = MiuiSettingsUtils
                .getIntFromSystem(mContext.getContentResolver(), "key_monochrome_color", Color.WHITE);
    }

    public static Drawable getMonoChrome(AdaptiveIconDrawable adaptiveIconDrawable) {
        // Both checks must pass: Android T or later on an international build, and the cached flag
        // on; otherwise the caller gets null.
        if (isSupportMonoChrome() && isMonoEnable()) {
            // getMonochrome is looked up by name on the icon's runtime class and invoked with no
            // arguments.
            return (Drawable) ReflectUtils.invokeObject(adaptiveIconDrawable.getClass(),adaptiveIconDrawable, "getMonochrome", Drawable.class, new Class[0]);
        }
        return null;
    }

    public static void setCurrentColor(int currentColor) {
        sCurrentColor = currentColor;
    }

    public static void setMonoEnable(boolean monoEnable) {
        sMonoEnable = monoEnable;
    }

    public static int getColor() {
        return sCurrentColor;
    }

    public static boolean isMonoEnable() {
        return sMonoEnable;
    }

    public static boolean isSupportMonoChrome() {
        return Utilities.ATLEAST_T && Build.IS_INTERNATIONAL_BUILD;
    }
}
