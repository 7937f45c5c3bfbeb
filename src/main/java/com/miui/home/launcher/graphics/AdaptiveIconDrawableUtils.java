/*
 * Keeps process-wide monochrome icon settings in static fields. init reads the enabled flag and
 * color from system settings through the given context, after which the setters overwrite the
 * cached values and the getters return them. getMonochrome pulls an adaptive icon's monochrome
 * layer.
 */
package com.miui.home.launcher.graphics;

import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

public class AdaptiveIconDrawableUtils {
    private static Context mContext;
    private static boolean sMonoEnable;
    private static int sCurrentColor;

    public static void init(Context context) {
        mContext = context;
        sMonoEnable = MiuiSettingsUtils.getBooleanFromSystem(mContext.getContentResolver(), "key_monochrome", false);
        // The color falls back to -1 and the flag above to false when passed as defaults to the
        // settings reads.
        sCurrentColor = MiuiSettingsUtils.getIntFromSystem(mContext.getContentResolver(), "key_monochrome_color", -1);
    }

    // getMonochrome is called reflectively so the code does not depend on the platform API level.
    public static Drawable getMonochrome(AdaptiveIconDrawable adaptiveIconDrawable) {
        // The empty parameter-type array selects the no-argument method, and the returned object
        // is cast to Drawable.
        return (Drawable) ReflectUtils.invokeObject(adaptiveIconDrawable.getClass(),
                adaptiveIconDrawable, "getMonochrome", Drawable.class, new Class[0]);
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
}
