package com.miui.home.safemode.model;

import android.content.ComponentName;

/**
 * Which launchable activities the safe mode home screen lists: all but the home app itself.
 */
public class SafeAppFilter {
    private static final String HOME_PACKAGE = "com.miui.home";

    public static boolean shouldShowApp(ComponentName componentName) {
        return componentName != null && !HOME_PACKAGE.equals(componentName.getPackageName());
    }
}
