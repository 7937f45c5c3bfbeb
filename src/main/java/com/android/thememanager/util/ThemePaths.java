package com.android.thememanager.util;

import miui.mihome.resourcebrowser.ResourceDirectories;

/**
 * The app's own folders on the shared storage; both end with a separator.
 */
public class ThemePaths {
    public static final String ROOT_PATH = ResourceDirectories.mihomeRootDir;
    public static final String DATA_PATH = ROOT_PATH + ".data/";

    private ThemePaths() {
    }
}
