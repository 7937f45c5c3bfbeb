/*
 * Keeps the layout data in the favorites database in line with the current grid orientation. A
 * saved preference, keyed per launcher mode, records whether the stored data is vertical. The
 * current grid counts as vertical exactly when it has 4 columns. On load, a mismatch leads to a
 * batch rewrite of item positions. The other methods only update, back up or restore that
 * preference without touching the data.
 */
package com.miui.home.launcher.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.LayoutTransformHelperGridChanged;
import com.miui.home.launcher.compat.LayoutTransformRuleGridChanged;

import java.util.ArrayList;

public class DbOrientationHelper {
    public static void checkDatabaseDataOrientationWhenLoading(ContentResolver contentResolver, LauncherMode launcherMode) {
        boolean isVerticalScreenDataInDatabase = PreferenceUtils.getInstance().isVerticalScreenDataInDatabase(launcherMode.getDbDataOrientationPreKey());
        boolean isVerticalScreenX = DeviceConfig.getCellCountX() == 4;
        Log.d("DbOrientationHelper", " isVerticalScreenDataInDatabase = " + isVerticalScreenDataInDatabase + " isVerticalScreenX = " + isVerticalScreenX);
        // Example: the preference says vertical but the grid has 6 columns, so the flags differ
        // (true vs false) and the data is transformed.
        if (isVerticalScreenDataInDatabase != isVerticalScreenX) {
            transformDatabaseData(isVerticalScreenX, contentResolver, launcherMode);
        }
    }

    private static void transformDatabaseData(boolean isVerticalScreenX, ContentResolver contentResolver, LauncherMode launcherMode) {
        Cursor cursor = null;
        int cellCountX = DeviceConfig.getCellCountX();
        int cellCountY = DeviceConfig.getCellCountY();
        LayoutTransformRuleGridChanged layoutTransformRuleGridChanged = new LayoutTransformRuleGridChanged(cellCountX, cellCountY);
        LayoutTransformHelperGridChanged layoutTransformHelperGridChanged = new LayoutTransformHelperGridChanged(cellCountX, cellCountY);
        ContentProviderResult[] contentProviderResultArr = null;
        try {
            // Only rows on screens above 0 are read, in ascending screen order, so items on screen
            // 0 and below keep their positions.
            cursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"_id", "cellX", "cellY", "spanX", "spanY", "screen", "itemType"}, "screen>?", new String[]{String.valueOf(0)}, "screen ASC");
            ArrayList<ContentProviderOperation> transformAllScreens = layoutTransformRuleGridChanged.transformAllScreens(layoutTransformHelperGridChanged, cursor);
            if (!transformAllScreens.isEmpty()) {
                contentProviderResultArr = contentResolver.applyBatch("com.miui.home.launcher.settings", transformAllScreens);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("whetherTheDataTransformWasSuccessful move size = ");
            sb.append(transformAllScreens.size());
            sb.append(", results = ");
            sb.append(contentProviderResultArr == null ? "null" : Integer.valueOf(contentProviderResultArr.length));
            Log.d("DbOrientationHelper", sb.toString());
            // The preference is updated only when there was nothing to move or when the batch
            // returned results. If an exception is thrown, the preference is left unchanged, so
            // the next load tries the transform again.
            if (transformAllScreens.isEmpty() || contentProviderResultArr != null) {
                PreferenceUtils.getInstance().setIsVerticalScreenData(launcherMode.getDbDataOrientationPreKey(), isVerticalScreenX);
            }
        } catch (Exception e) {
            // Any failure, whether in the query, the transform or the batch, is logged and
            // swallowed, so loading goes on with the data as it is.
            Log.e("DbOrientationHelper", " dataTransformWasFailure ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs only on pad devices and rewrites the orientation flag to match the current grid without
     * moving any data. After this, a later load will not transform the existing rows.
     */
    public static void updateSavedDBDataOrientation(LauncherMode launcherMode) {
        if (Utilities.isPadDevice()) {
            boolean isVerticalScreenDataInDatabase = PreferenceUtils.getInstance().isVerticalScreenDataInDatabase(launcherMode.getDbDataOrientationPreKey());
            boolean isVerticalScreenX = true;
            if (DeviceConfig.getCellCountX() != 4) {
                isVerticalScreenX = false;
            }
            Log.d("DbOrientationHelper", "update db  db orientation = " + isVerticalScreenDataInDatabase + " current orientation = " + isVerticalScreenX);
            if (isVerticalScreenDataInDatabase != isVerticalScreenX) {
                PreferenceUtils.getInstance().setIsVerticalScreenData(launcherMode.getDbDataOrientationPreKey(), isVerticalScreenX);
            }
        }
    }

    public static void backupDBDataOrientation(Context context, String backupSuffix, LauncherMode launcherMode) {
        boolean isVerticalScreenDataInDatabase = PreferenceUtils.getInstance().isVerticalScreenDataInDatabase(launcherMode.getDbDataOrientationPreKey());
        Log.d("DbOrientationHelper", "backup db orientation " + isVerticalScreenDataInDatabase + " backup_suffix " + backupSuffix);
        // Copies the flag under the mode key plus the given suffix, so that a matching restore can
        // read it back.
        PreferenceUtils.putBoolean(context, launcherMode.getDbDataOrientationPreKey() + backupSuffix, isVerticalScreenDataInDatabase);
    }

    public static void restoreDBDataOrientation(Context context, String backupSuffix, LauncherMode launcherMode) {
        // When no backup exists under the suffixed key, the flag defaults to true (vertical).
        boolean isVerticalScreenData = PreferenceUtils.getInstance().getBoolean(launcherMode.getDbDataOrientationPreKey() + backupSuffix, true);
        Log.d("DbOrientationHelper", "restore db orientation " + isVerticalScreenData + " backup_suffix " + backupSuffix);
        PreferenceUtils.putBoolean(context, launcherMode.getDbDataOrientationPreKey(), isVerticalScreenData);
    }
}
