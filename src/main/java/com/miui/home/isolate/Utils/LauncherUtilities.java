/*
 * Holds whether home screen cells are locked, cached from a MIUI system setting by
 * refreshScreenCellsLocked. Until the first refresh the cached value is false.
 */
package com.miui.home.isolate.Utils;

import android.content.Context;
import android.provider.MiuiSettings;

import com.miui.home.state.api.IStateCenter;

public class LauncherUtilities {
    private static boolean sIsScreenCellsLocked;

    public static boolean isScreenCellsLocked() {
        // Elderly mode overrides the stored value without clearing it, so the cached setting
        // applies again once that mode ends.
        if (IStateCenter.Companion.getInstance().isElderlyManMode()) {
            return false;
        }
        return sIsScreenCellsLocked;
    }

    public static void refreshScreenCellsLocked(Context context) {
        sIsScreenCellsLocked = MiuiSettings.System.getBoolean(context.getContentResolver(), "miui_home_lock_screen_cells", getDefaultScreenCellsLockedValue());
    }

    public static boolean getDefaultScreenCellsLockedValue() {
        return false;
    }
}
