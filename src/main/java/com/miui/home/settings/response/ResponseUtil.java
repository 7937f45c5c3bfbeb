package com.miui.home.settings.response;

import android.content.res.Configuration;

import com.miui.home.launcher.Application;

/**
 * Reads the orientation of the application's current configuration for the responsive settings
 * screens.
 */
public class ResponseUtil {
    public static boolean isPortrait() {
        return Application.getInstance().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }
}
