/*
 * Folder grid spacing depends on the launcher's column count: standard spacing with 4 columns,
 * compact otherwise.
 */
package com.miui.home.launcher.folder.workfolder;

import android.content.Context;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;

public class FolderConfig {
    public static int getFolderItemHorizontalSpacing(Context context) {
        if (DeviceConfig.getCellCountX() == 4) {
            return context.getResources().getDimensionPixelSize(R.dimen.folder_item_horizontal_spacing_standard);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.folder_item_horizontal_spacing_compact);
    }

    public static int getFolderGridViewWidth(Context context) {
        // Three cells plus two gaps, e.g. 200 * 3 + 30 * 2 = 660.
        return DeviceConfig.getCellWidth() * 3 + getFolderItemHorizontalSpacing(context) * 2;
    }
}
