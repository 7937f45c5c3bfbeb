/*
 * Creates a folder during the layout upgrade and publishes its row id through context.newFolderId,
 * which folder-favorite nodes read as their container, so it has to be parsed before them. Before
 * adding the folder, it retitles an existing row whose title is the tools-folder resource name,
 * using the string from this module's resources.
 */
package com.miui.home.model.core.upgradelayout;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miui.home.common.utils.SqlUtils;
import com.miui.home.model.R;

public class UpgradeFolderItemInfo extends UpgradeLayoutItemInfo {

    public UpgradeFolderItemInfo(int cellX, int cellY, int spanX, int spanY, long screenId, String title) {
        // Folders sit in container -100 and carry no package or class name.
        super(cellX, cellY, spanX, spanY, screenId, -100L, title, null, null, 0);
    }

    @Override
    public void parse(UpgradeLayoutContext context) {
        super.parse(context);
        updateOldToolsFolder(context.mDb, context.mContext);
        addFolder(context);
    }

    private void addFolder(UpgradeLayoutContext context) {
        context.newFolderId = SqlUtils.addFolder(context.mDb, mValues, mTitle, 21, 2, 2,
                "com.miui.home:string/default_folder_title_claro", "com.miui.home:string/default_folder_title_telcel");
    }

    private void updateOldToolsFolder(SQLiteDatabase db, Context context) {
        long oldFolderId = SqlUtils.queryIdByTitle(db, "com.miui.home:string/new_default_folder_title_tools");
        // A result of -1 is treated as no such folder; otherwise both title and label are
        // overwritten with the resolved text.
        if (oldFolderId != -1) {
            ContentValues values = new ContentValues();
            values.put("title", context.getResources().getString(R.string.new_default_folder_title_tools));
            values.put("label", context.getResources().getString(R.string.new_default_folder_title_tools));
            db.update("favorites", values, "_id=?", new String[]{String.valueOf(oldFolderId)});
        }
    }
}
