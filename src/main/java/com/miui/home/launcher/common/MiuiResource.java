/*
 * Holds the app-op code used for installing shortcuts, chosen once by API level when AppOps is
 * loaded.
 */
package com.miui.home.launcher.common;

import android.os.Build;

public class MiuiResource {
    public static class AppOps {
        public static int OP_INSTALL_SHORTCUT = 60; // fall back
        static {
            // API 21 and 22 give 63, API 23 and later give 10017, and any other level keeps 60.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                OP_INSTALL_SHORTCUT = 63;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                OP_INSTALL_SHORTCUT = 10017;
            }
        }
    }
}
