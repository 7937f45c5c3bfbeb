/*
 * Caches the display's real pixel size, including system bar areas, in static fields; the getters
 * return 0 until loadScreenSize runs and miss later size changes until it runs again.
 */
package com.miui.home.launcher.dock;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSizeForWindowDock {
    private static int sScreenWidth;
    private static int sScreenHeight;

    public static void loadScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getDisplay().getRealMetrics(dm);
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }
}
