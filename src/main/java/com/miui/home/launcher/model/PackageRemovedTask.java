/*
 * Removes a package's shortcuts and app widgets, first from the favorites table and then from the
 * running launcher. executeDatabase loads the rows with itemType 4 and deletes, through the model,
 * those not being restored whose package equals the given one. It then collects the rows with
 * itemType 1 and that iconPackage and deletes each one by its own URI. execute walks the
 * launcher's loaded shortcuts and widgets, deletes the matches through the model again, and binds
 * the removals. removed and removedShortcuts are used only by the database stage to compute its
 * result.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.common.ItemQuery;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.Utilities;

import java.util.ArrayList;

public class PackageRemovedTask extends DatabaseUpdateTask {

    private final String mPackageName;
    ArrayList<LauncherAppWidgetInfo> removed = new ArrayList<>();
    ArrayList<Long> removedShortcuts = new ArrayList<>();

    public PackageRemovedTask(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Ids are collected and the cursor is closed before any delete runs, so no delete happens
     * while the cursor is open. A query exception returns true, so the task still counts as having
     * changed something.
     */
    private boolean removeShortcutInDb() {
        Cursor c = null;
        ContentResolver cr = Application.getInstance().getContentResolver();
        try {
            c = cr.query(
                    LauncherSettings.Favorites.CONTENT_URI,
                    ItemQuery.COLUMNS,
                    "itemType=?"
                            + " AND "
                            + "iconPackage=?",
                    new String[] { String.valueOf(1), mPackageName },
                    null);
        } catch (Exception e) {
            Log.e("PackageRemovedTask", "query shortcut for " + mPackageName + " err:" + e.getMessage());
            return true;
        }
        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 of ItemQuery.COLUMNS is read as the row id that getContentUri turns
                // into the per-row URI for the delete.
                long shortcutId = c.getLong(0);
                removedShortcuts.add(shortcutId);
            }
            c.close();
            for (Long shortcutId : removedShortcuts) {
                cr.delete(LauncherSettings.Favorites.getContentUri(shortcutId), null, null);
            }
        }
        return !removedShortcuts.isEmpty();
    }

    /**
     * The selection matches on itemType only, so the package filter is applied in code after each
     * row is loaded. Rows that report isRestore are left in place.
     */
    private boolean removeWidgetInDb() {
        Cursor c = null;
        ContentResolver cr = Application.getInstance().getContentResolver();
        try {
            c = cr.query(
                    LauncherSettings.Favorites.CONTENT_URI,
                    ItemQuery.COLUMNS,
                    "itemType=?",
                    new String[] { String.valueOf(4) },
                    null);
        } catch (Exception e) {
            Log.e("PackageRemovedTask", "query widgets for " + mPackageName + " err:" + e.getMessage());
            return true;
        }
        if (c != null) {
            Application context = Application.getInstance();
            while (c.moveToNext()) {
                // Column 9 is read as the app widget id given to the constructor, before load
                // fills in the rest of the item.
                int appWidgetId = c.getInt(9);
                LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(appWidgetId);
                item.load(context, c);
                if (!item.isRestore() && TextUtils.equals(item.packageName, mPackageName)) {
                    removed.add(item);
                }
            }
            c.close();

            for (ItemInfo item : removed) {
                mModel.deleteItemFromDatabase(context, item);
            }
        }
        return !removed.isEmpty();
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        // When there is no launcher, only the database stage takes effect.
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            removeShortcuts(launcher);
            removeWidgets(launcher);
        }
    }

    private void removeWidgets(Launcher launcher) {
        if (launcher.getWidgetItems() == null || launcher.getWidgetItems().isEmpty()) {
            return;
        }
        // The walk runs over a copy, so changes made to the launcher's own list during the deletes
        // cannot disturb it.
        ArrayList<LauncherAppWidgetInfo> launchers = new ArrayList<>(launcher.getWidgetItems());
        ArrayList<LauncherAppWidgetInfo> widgets = new ArrayList<>();
        Utilities.stream(launchers).filter( info -> !info.isRestore() && TextUtils.equals(info.packageName, mPackageName))
                .forEach(info -> {
                    mModel.deleteItemFromDatabase(launcher, info);
                    widgets.add(info);
                } );
        if (widgets.size() > 0) {
            bindAppWidgetRemoved(widgets);
        }
    }

    private void removeShortcuts(Launcher launcher) {
        // Unlike the database stage, which matched on iconPackage, loaded shortcuts are matched by
        // getPackageName, and there is no restore check.
        ArrayList<ShortcutInfo> allLoadedShortcut = (ArrayList) launcher.getAllLoadedShortcut();
        ArrayList<ShortcutInfo> removedItems = new ArrayList<>();
        Utilities.stream(allLoadedShortcut).filter( info -> TextUtils.equals(info.getPackageName(), mPackageName))
                .forEach(info -> {
                    mModel.deleteItemFromDatabase(launcher, info);
                    removedItems.add(info);
                } );
        if (!removedItems.isEmpty()) {
            bindShortcutsRemoved(removedItems);
        }
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList allAppsList, AllCategoryList allCategoryList) {
        // Both removals run before their results are combined, so finding widgets does not skip
        // the shortcut deletion.
        boolean updateWidgets = removeWidgetInDb();
        boolean updateShortcuts = removeShortcutInDb();
        return updateWidgets || updateShortcuts;
    }
}
