package com.miui.home.common;

import com.miui.home.util.LockerPaths;

import java.io.File;

/**
 * Files of the applied lock screen: its configuration and its label.
 */
public class DeviceUtils {
    private static final String CONFIG_FILE = "config.xml";
    private static final String LABEL_FILE = "label";

    /** The configuration file of the applied lock screen. */
    public static String getConfigPath() {
        return LockerPaths.getLockStyleTargetDir() + File.separator + CONFIG_FILE;
    }

    /** The lock screen options can be edited when the applied lock screen has a configuration. */
    public static boolean isLockscreenConfigSupported() {
        return new File(getConfigPath()).exists();
    }

    /** Where the label of the applied theme is kept. */
    public static String getAutoChangeLabelPath() {
        return LockerPaths.getThemeRootDir() + File.separator + LABEL_FILE;
    }

    /** The label file inside an unpacked theme folder. */
    public static String getLabelPath(String themePath) {
        return themePath + File.separator + LABEL_FILE;
    }
}
