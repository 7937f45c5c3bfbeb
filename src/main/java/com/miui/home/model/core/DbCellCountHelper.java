/*
 * Migrates stored workspace item positions when the grid size saved in preferences for a launcher
 * mode is larger than the device's current cell counts. checkDbData reads the saved size, loads
 * every screen from the screens table and every item placed on a screen above 0 from the favorites
 * table, builds a per-screen occupancy grid at the old size, orders the screens, and hands them to
 * LayoutDataProcessor, whose collected inserts and updates are applied in one batch through the
 * launcher model. Afterwards the current size is saved so the next check compares against it.
 */
package com.miui.home.model.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ScreenUtils;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.layout.LayoutScreenInfo;
import com.miui.home.model.core.layout.LayoutDataProcessor;
import com.miui.home.model.core.layout.LayoutItemInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbCellCountHelper {
    /**
     * Stores the cell-count string under the mode's own preference key; checkDbData reads this key
     * back as the previous grid size.
     */
    public static void updateSaveDbDataCellCount(ILauncherMode mode, String cellCount) {
        PreferenceUtils.getInstance().putString(mode.getDBCellCountPreKey(), cellCount);
        Log.d("DbCellCountHelper", "update db data cell count = " + cellCount + ", in mode = " + mode.getModeName());
    }

    public static void checkDbData(Context context, ILauncherMode mode, ContentResolver resolver) {
        int[] nums = new int[2];
        ScreenUtils.parseCellsSize(PreferenceUtils.getInstance().getString(mode.getDBCellCountPreKey(), null), nums);
        int nx = nums[0];
        int ny = nums[1];
        int cx = DeviceConfigs.getCellCountX();
        int cy = DeviceConfigs.getCellCountY();
        Log.d("DbCellCountHelper", "oldX is " + nx + " odlY " + ny + " newX " + cx + " newY " + cy);
        // The grid_upgrade flag is consumed once here; the upgrade dialog flag is raised only if
        // the saved size differs from the current one in either axis.
        if (PreferenceUtils.getInstance().getBoolean("grid_upgrade", false)) {
            PreferenceUtils.getInstance().putBoolean("grid_upgrade", false);
            if (!(nx == cx && ny == cy)) {
                PreferenceUtils.getInstance().putBoolean("display_layout_upgrade_dialog", true);
            }
        }
        // Only relayout stored items when the stored grid is larger than the current one
        if (nx > cx || ny > cy) {
            try {
                LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> sortedScreens = sortAllScreenInfo(getAllScreensOccupied(resolver, getAllScreenInfos(resolver), nx, ny));
                ArrayList<ContentValues> insertOperation = new ArrayList<>();
                ArrayList<ContentValues> updateOperation = new ArrayList<>();
                new LayoutDataProcessor(insertOperation, updateOperation).processAllScreenData(sortedScreens, cx, cy, nx, ny);
                IModel.Companion.getInstance().getLauncherModel().BatchOperation(context, ILauncherMode.Companion.getCurrentMode(), DeviceConfigs.getCurrentScreenCells(), updateOperation, insertOperation);
            } catch (Exception e) {
                Log.d("DbCellCountHelper", "checkDbData Error" + e);
            } finally {
                // Saved even when relayout throws, so a later call sees old equal to current and
                // does not retry the migration.
                updateSaveDbDataCellCount(mode, DeviceConfigs.getCurrentScreenCells());
            }
        } else {
            // Neither axis shrank, so items already fit and only the stored size is refreshed.
            updateSaveDbDataCellCount(mode, DeviceConfigs.getCurrentScreenCells());
        }
    }

    /**
     * Rebuilds the map in ascending index order; removing the null key drops items whose screen id
     * had no row in the screens table, since infoMap.get returned null for them.
     */
    private static LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> sortAllScreenInfo(LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> all) {
        List<LayoutScreenInfo> keys = new ArrayList<>(all.keySet());
        keys.remove(null);
        keys.sort(Comparator.comparingInt(info -> info.index));
        LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> allSort = new LinkedHashMap<>();
        keys.forEach(info -> allSort.put(info, all.get(info)));
        return allSort;
    }

    /**
     * Groups favorites by screen into oldX by oldY arrays indexed [x][y]; sizing by the old grid
     * lets items beyond the new bounds still be recorded. A failure mid-query is logged and the
     * screens read so far are returned.
     */
    private static LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> getAllScreensOccupied(ContentResolver resolver, Map<Long, LayoutScreenInfo> infoMap, int oldX, int oldY) {
        LinkedHashMap<LayoutScreenInfo, LayoutItemInfo[][]> screen = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"_id", "cellX", "cellY", "spanX", "spanY", "screen"}, "screen>?", new String[]{String.valueOf(0)}, "screen ASC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int x = cursor.getInt(1);
                int y = cursor.getInt(2);
                int xSpan = cursor.getInt(3);
                int ySpan = cursor.getInt(4);
                long screenId = cursor.getLong(5);
                LayoutItemInfo itemInfo = new LayoutItemInfo(id, x, y, xSpan, ySpan, screenId, null);
                LayoutItemInfo[][] rectPos = screen.get(infoMap.get(Long.valueOf(screenId)));
                if (rectPos == null) {
                    // Each screen gets its grid lazily on its first item, and the LinkedHashMap
                    // keeps first-seen order, which follows the screen ASC sort.
                    rectPos = (LayoutItemInfo[][]) Array.newInstance(LayoutItemInfo.class, new int[]{oldX, oldY});
                    screen.put(infoMap.get(Long.valueOf(screenId)), rectPos);
                }
                addOccupied(rectPos, itemInfo, x, y, xSpan, ySpan);
            }
        } catch (Exception e) {
            Log.d("DbCellCountHelper", "getAllScreensOccupied error " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return screen;
    }

    /**
     * Maps each screen id to a LayoutScreenInfo carrying its screenOrder; on a query error the
     * partial map is returned and lookups for missing ids yield null.
     */
    private static Map<Long, LayoutScreenInfo> getAllScreenInfos(ContentResolver resolver) {
        Map<Long, LayoutScreenInfo> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(LauncherSettings.Screens.CONTENT_URI, new String[]{"_id", "screenOrder"}, null, null, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int order = cursor.getInt(1);
                LayoutScreenInfo layoutScreenInfo = new LayoutScreenInfo(id, order, null);
                map.put(Long.valueOf(id), layoutScreenInfo);
            }
        } catch (Exception e) {
            Log.d("DbCellCountHelper", " getAllScreenInfos error" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Writes info into every cell of its span, starting from the far corner. Example: cellX 3,
     * spanX 2 on a grid 4 wide first writes x 4, which throws, so the item is logged and records
     * no cells; a far corner inside the grid fills the whole rectangle.
     */
    private static void addOccupied(LayoutItemInfo[][] occupied, LayoutItemInfo info, int cellX, int cellY, int spanX, int spanY) {
        for (int x = (cellX + spanX) - 1; x >= cellX; x--) {
            for (int y = (cellY + spanY) - 1; y >= cellY; y--) {
                try {
                    occupied[x][y] = info;
                } catch (Exception e) {
                    Log.d("DbCellCountHelper", "addOccupied cellX  cellY =" + cellY + " spanX = " + spanX + " spanY = " + spanY, e);
                    return;
                }
            }
        }
    }
}
