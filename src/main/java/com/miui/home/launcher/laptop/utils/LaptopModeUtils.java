/*
 * Static laptop-mode helpers: reading the mode flag from system settings, summing dock height, and
 * testing a drag-and-drop condition between hotseat and laptop all-apps items.
 */
package com.miui.home.launcher.laptop.utils;

import android.content.Context;
import android.provider.Settings;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragObject;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;

public class LaptopModeUtils {
    private static final String DKT_MODE = "miui_dkt_mode";

    public static boolean isLaptopModeEnable(Context context) {
        // A missing setting reads as 0, giving false; any nonzero value gives true.
        return Settings.System.getInt(context.getContentResolver(), DKT_MODE, 0) != 0;
    }

    public static int getDockAreaHeight() {
        return DeviceConfig.getHotSeatsHeight() + DeviceConfig.getHotSeatsMarginBottom();
    }

    public static boolean dropInFolderOfAllApps(DragObject dragObject,
                                                Launcher launcher, ItemInfo shortcutInfo) {
        // False when the drag info, launcher or item is null, or when laptop mode is on, the item
        // is in laptop all-apps and the dragged item comes from the hotseat.
        return dragObject.getDragInfo() != null
                && launcher != null
                && shortcutInfo != null
                && !(launcher.isLapTopMode()
                && shortcutInfo.isInLaptopAllApps()
                && dragObject.getDragInfo().isInHotseat());
    }
}
