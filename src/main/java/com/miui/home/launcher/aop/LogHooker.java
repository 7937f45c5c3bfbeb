package com.miui.home.launcher.aop;

import android.os.Build;

/**
 * Switch of the log hooks woven into the app: on builds other than user builds, the hooked log
 * calls are also written to the file log.
 */
public class LogHooker {
    private static final boolean USE_FILE_LOGGER = !"user".equals(Build.TYPE);

    public static boolean useFileLogger() {
        return USE_FILE_LOGGER;
    }
}
