/*
 * Stores the navigation button position as an integer in the device-wide global settings table,
 * under one key shared by both methods.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.provider.Settings;

public class NavigationUtils {
    /**
     * Returns 0 when the key has never been written.
     */
    public static int getNavigationPosition(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "nav_button_pos", 0);
    }

    public static void setNavigationPosition(Context context, int position) {
        Settings.Global.putInt(context.getContentResolver(), "nav_button_pos", position);
    }
}
