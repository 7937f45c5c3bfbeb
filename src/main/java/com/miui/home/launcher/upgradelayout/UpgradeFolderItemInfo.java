/*
 * Creates a folder row during the layout upgrade and renames an older tools folder.
 * updateOldToolsFolder runs first. Then addFolder stores the new folder's id in the shared
 * context, where later folder shortcuts read it as their container.
 */
package com.miui.home.launcher.upgradelayout;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.R;
import com.miui.home.launcher.LauncherProvider;

public class UpgradeFolderItemInfo extends UpgradeLayoutItemInfo {
    public UpgradeFolderItemInfo(int cellX, int cellY, int spanX, int spanY, long screenId, String title) {
       super(cellX, cellY, spanX, spanY, screenId, -100L, title, null, null, 0);
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
        updateOldToolsFolder(context.mDb, context.mContext);
        addFolder(context);
    }

    private void addFolder(UpgradeLayoutContext context) {
        // The id overwrites any earlier one, so each folder shortcut lands in the most recently
        // added folder.
        context.newFolderId = LauncherProvider.DatabaseHelper.addFolder(context.mDb, mValues, mTitle,
                21, 2, 2);
    }

    private void updateOldToolsFolder(SQLiteDatabase database, Context context) {
        long id = LauncherProvider.DatabaseHelper.queryIdByTitle(database,
                "com.miui.home:string/new_default_folder_title_tools");

        // -1 means no row carries the resource-name title; otherwise title and label get the
        // localized string.
        if (id != -1) {
            ContentValues values = new ContentValues();
            values.put("title",
                    context.getResources().getString(R.string.new_default_folder_title_tools));
            values.put("label",
                    context.getResources().getString(R.string.new_default_folder_title_tools));
            database.update("favorites", values, "_id=?",
                    new String[]{String.valueOf(id)});
        }
    }
}
