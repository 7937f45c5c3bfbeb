/*
 * Returns the current rotation of the display with id 0, the default display, from the global
 * display manager.
 */
package com.miui.launcher.utils;

import android.hardware.display.DisplayManagerGlobal;

@SuppressWarnings("all")
public class DisplayManagerGlobalUtils {

    private DisplayManagerGlobalUtils() {
    }

    public static int getRotation() {
        return DisplayManagerGlobal.getInstance().getDisplayInfo(0).rotation;
    }
}
