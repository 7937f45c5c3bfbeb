/*
 * Works out how many rows and icons a full-screen folder grid can hold, from device metrics and
 * configured resource values. The row count is the screen height, minus a top padding, a bottom
 * padding, the content background padding and the folder title height, divided by one cell height
 * and capped at a configured default. The bottom padding is larger while the recommended-apps
 * screen is shown, which needs a folder info that allows it and a launcher outside normal editing.
 * Every call reaches the launcher through Application.getLauncher, so the launcher and its folder
 * cling must already exist.
 */
package com.miui.home.launcher.folder;

import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.Launcher;

public class FolderUtils {

    /**
     * The top padding is twice the status bar height, e.g. 80 px gives 160.
     */
    public static int getFolderMinPaddingTop() {
        return DeviceConfig.getStatusBarHeight() * 2;
    }

    public static int getFolderPaddingBottom() {
        Launcher launcher = Application.getLauncher();
        if (isRecommendShow()) {
            // The recommended-apps screen's height plus a quarter cell, e.g. 500 + 300 / 4 = 575.
            return launcher.getFolderCling().getRecommendScreenView().getHeightByCal()
                    + DeviceConfig.getFullScreenFolderCellHeight() / 4;
        }
        return DeviceConfig.getEditingEntryThumbnailOccupyHeight(launcher);
    }

    public static int getFolderMaxRowCount() {
        Launcher launcher = Application.getLauncher();
        // Example: (2400 - 160 - 575 - 40 - 100) / 300 = 5.08, floored to 5 rows.
        int folderGridCanUsedHeight = (int) Math.floor((DeviceConfig.getScreenHeight()
                - getFolderMinPaddingTop()
                - getFolderPaddingBottom()
                - launcher.getResources().getDimensionPixelSize(R.dimen.folder_content_bg_padding_ver)
                - launcher.getFolderCling().getFolder().getTitle().getHeight()) * 1.0F
                / DeviceConfig.getFullScreenFolderCellHeight());

        // The configured default is an upper bound, so 5 fitting rows against a default of 4
        // yields 4.
        int currentMaxFolderRowCount = Math.min(folderGridCanUsedHeight,
                getFolderRowNumOfDefault());

        Log.d("Folder",
                "getFolderMaxRowNum: current config's max folder row num is " + currentMaxFolderRowCount);

        return currentMaxFolderRowCount;
    }

    public static boolean isRecommendShow() {
        Launcher launcher = Application.getLauncher();
        FolderCling folderCling = launcher.getFolderCling();
        return folderCling.getFolder().getInfo() != null
                && folderCling.getFolder().getInfo().canRecommendAppsScreenShow()
                && !launcher.isInNormalEditing();
    }

    public static int getFolderRowNumOfDefault() {
        return Application.getInstance().getResources().getInteger(R.integer.config_folder_max_show_rom_num);
    }

    public static int getDefaultFolderMaxColCount() {
        return Application.getInstance().getResources().getInteger(
                R.integer.config_folder_columns_count);
    }

    public static int getDefaultFolderMaxIconCount() {
        // Rows times the configured column count, e.g. 4 * 4 = 16 icons.
        return getFolderMaxRowCount() * FolderUtils.getDefaultFolderMaxColCount();
    }
}
