/*
 * Converts millimetres to whole device pixels and estimates the diagonal screen size in inches
 * from the resource display metrics.
 */
package com.miui.home.launcher.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class SizeUtils {

    public static int mmToPx(Context c, float mm) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, dm));
    }

    public static double getDeviceInches(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches on each axis, so 1080 px at 400 dpi is 2.7
        // in.
        double x = (double) dm.widthPixels / (double) dm.xdpi;
        double y = (double) dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
