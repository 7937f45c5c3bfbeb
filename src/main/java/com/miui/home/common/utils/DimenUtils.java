package com.miui.home.common.utils;

import android.content.res.Resources;

/**
 * Converts between dp and pixels with the system display density.
 */
public class DimenUtils {
    private static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** Pixels for the dp value, rounded to the nearest whole pixel. */
    public static int dp2px(float dp) {
        return Math.round(dp * getDensity());
    }

    public static float px2dp(float px) {
        return px / getDensity();
    }

    public static int getDipPixelSize(int dp) {
        return dp2px(dp);
    }
}
