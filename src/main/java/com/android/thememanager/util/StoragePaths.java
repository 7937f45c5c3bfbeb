package com.android.thememanager.util;

import com.android.thememanager.ThemeConstants;

/**
 * Storage folders of the app's downloads.
 */
public class StoragePaths {
    /** Where app packages are downloaded to; no trailing separator. */
    public static final String DOWNLOAD_DIR = ThemeConstants.DOWNLOAD_PATH;

    private StoragePaths() {
    }
}
