/*
 * Reports whether verbose logging is enabled for the HOME_FINDER_LOGCAT tag, checked again on each
 * call.
 */
package com.mi.appfinder.launcher.utils;

import android.util.Log;

public class FeatureEnableUtils {
    /**
     * LOG开关：adb shell setprop log.tag.HOME_FINDER_LOGCAT VERBOSE
     */
    public static boolean isLogcatEnable() {
        return Log.isLoggable("HOME_FINDER_LOGCAT", Log.VERBOSE);
    }
}
