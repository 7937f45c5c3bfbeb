/*
 * Reads the build region property once at class load, with an empty default, and tests it against
 * "ru".
 */
package com.miui.home.isolate.Utils;

import com.miui.launcher.utils.MiuiSettingsUtils;

public class BuildUtils {
    public static final String BUILD_REGION = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.build.region", "");

    public static boolean isRussiaRom() {
        return BUILD_REGION.equals("ru");
    }
}
