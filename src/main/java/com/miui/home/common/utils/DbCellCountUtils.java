/*
 * Captures the workspace grid size in use before a grid OTA so that a database upgrade can read it
 * from CELL_X_BEFORE_GRID_OTA, CELL_Y_BEFORE_GRID_OTA and SCREEN_CELLS_BEFORE_GRID_OTA.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.StorageContextGetter;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;

public class DbCellCountUtils {
    public static int CELL_X_BEFORE_GRID_OTA;
    public static int CELL_Y_BEFORE_GRID_OTA;
    public static String SCREEN_CELLS_BEFORE_GRID_OTA;
    public static void recordCellCountForDBUpgrade(Context context) {
        ILauncherMode launcherMode = ILauncherMode.Companion.getCurrentMode();
        /*If already recorded for this grid OTA, no need to record again*/
        if (PreferenceUtils.getInstance().isRecordedCellCount()
                && !TextUtils.isEmpty(SCREEN_CELLS_BEFORE_GRID_OTA)) {
            Log.d("DbCellCountUtils", "DB cell count already exists " + PreferenceUtils.getInstance().getString(launcherMode.getDBCellCountPreKey(), null));
            return;
        }
        String dbName = DeviceConfigs.getOptimalDbName(StorageContextGetter.getContext(context), launcherMode);

        // With no optimal database name, the current screen cells string is used; otherwise the
        // cell count comes from the suffix of the database name.
        if (TextUtils.isEmpty(dbName)) {
            SCREEN_CELLS_BEFORE_GRID_OTA = DeviceConfigs.getCurrentScreenCells();
        } else {
            SCREEN_CELLS_BEFORE_GRID_OTA = DeviceConfigs.getCellCountSuffix(dbName);
        }
        int[] screenCellXY = new int[2];
        ScreenUtils.parseCellsSize(SCREEN_CELLS_BEFORE_GRID_OTA, screenCellXY);

        CELL_X_BEFORE_GRID_OTA = screenCellXY[0];
        CELL_Y_BEFORE_GRID_OTA = screenCellXY[1];

        PreferenceUtils.getInstance().setRecordedCellCount(true);

        Log.d("DbCellCountUtils", "recordCellCountForDBUpgrade " + CELL_X_BEFORE_GRID_OTA + " " + CELL_Y_BEFORE_GRID_OTA + " " + SCREEN_CELLS_BEFORE_GRID_OTA);

    }
}
