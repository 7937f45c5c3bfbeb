/*
 * Loads every favorites row with itemType 19 and the given product id, then hands a new list of
 * those loaded items to MIUIWidgetCompat.updateMaMlInfo with the target version code. Each item is
 * written back to the database only when that call returns true. executeDatabase does this work
 * and reports whether any row was found. execute then binds the product's update, but only while a
 * launcher instance exists.
 */
package com.miui.home.launcher.model;

import android.database.Cursor;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.common.ItemQuery;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.widget.MIUIWidgetCompat;

import java.util.ArrayList;

public class MamlUpdateTask extends DatabaseUpdateTask {
    private final int versionCode;
    ArrayList<MaMlWidgetInfo> updated = new ArrayList<>();
    private final String productId;

    public MamlUpdateTask(String productId, int versionCode) {
        this.productId = productId;
        this.versionCode = versionCode;
    }

    /**
     * The result depends on whether rows were loaded, not on whether updateMaMlInfo succeeded, so
     * rows that were found but not updated still give true.
     */
    private boolean updateMaMlWidgetInDb(LauncherModel model) {
        Cursor c = Application.getInstance().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI,
                ItemQuery.COLUMNS, "itemType=? AND product_id=?",
                new String[] { String.valueOf(19),
                        productId },
                null);
        // A null cursor skips all work. The method then returns true only if an earlier run on
        // this instance already filled updated.
        if (c != null) {
            Application context = Application.getInstance();
            while (c.moveToNext()) {
                MaMlWidgetInfo widgetInfo = new MaMlWidgetInfo();
                widgetInfo.load(context, c);
                updated.add(widgetInfo);
            }
            c.close();
            if (MIUIWidgetCompat.updateMaMlInfo(context, new ArrayList<>(updated), productId, versionCode)) {
                for (ItemInfo item : updated) {
                    mModel.updateItemInDatabase(context, item);
                }
            }
        }
        return !updated.isEmpty();
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        // With no launcher nothing is bound, even though the database stage may already have
        // written the rows.
        if (Application.getLauncher() == null) {
            return;
        }
        bindMamlWidgetUpdate(productId, versionCode);
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList allAppsList, AllCategoryList allCategoryList) {
        return updateMaMlWidgetInDb(model);
    }
}
