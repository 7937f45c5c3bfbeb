/*
 * Parses a JSON offline description into an OfflineMamlBean, loads every favorites row whose
 * itemType is 19 as a MaMlWidgetInfo, and keeps the rows whose product id, configured span and
 * version match the bean. executeDatabase fills bean and removeList, and execute reads both, so
 * execute depends on executeDatabase having run first on the same instance. When there are
 * matches, execute may broadcast the original JSON to a fixed package and then binds the removal.
 * No row is deleted from the database in this class.
 */
package com.miui.home.launcher.model;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.common.ItemQuery;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.offlinewidget.OfflineMamlBean;

import java.util.ArrayList;
import java.util.List;

public class MamlRemoveTask extends DatabaseUpdateTask {
    private final String TAG = getClass().getSimpleName();
    String jsonData;
    OfflineMamlBean bean;
    /**
     * Starts empty, so execute returns at once when parsing failed or nothing matched.
     */
    List<MaMlWidgetInfo> removeList = new ArrayList<>();

    public MamlRemoveTask(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList allAppsList, AllCategoryList allCategoryList) {
        try {
            // Any parse exception ends the database stage with false and leaves removeList empty.
            bean = new Gson().fromJson(jsonData, OfflineMamlBean.class);
        } catch (Exception e) {
            MiuiHomeLog.log(TAG, "executeDatabase: Json 解析异常");
            return false;
        }
        Uri uri = LauncherSettings.Favorites.CONTENT_URI;

        List<Integer> itemTypeList = new ArrayList<>();
        itemTypeList.add(19);
        String[] selectionArgs = null;
        Cursor c = null;
        try {
            c = Application.getInstance()
                    .getContentResolver()
                    .query(uri, ItemQuery.COLUMNS, Utilities.createDbSelectionQuery("itemType", itemTypeList), selectionArgs, null, null);
        } catch (Exception e) {
            MiuiHomeLog.log(TAG, "executeDatabase: 查询数据库异常: " + e);
        }

        List<MaMlWidgetInfo> list = new ArrayList<>();
        // A failed query and an empty result are handled the same way: the task reports no change,
        // and the cursor is closed if one was returned.
        if (c == null || c.getCount() == 0) {
            MiuiHomeLog.log(TAG, "executeDatabase: 没有查到小部件");
            if (c != null) {
                c.close();
            }
            return false;
        }
        try {
            while (c.moveToNext()) {
                MaMlWidgetInfo item = new MaMlWidgetInfo();
                item.load(Application.getInstance(), c);
                list.add(item);
            }
        } finally {
            c.close();
        }
        for (MaMlWidgetInfo maMlInfo : list) {
            // For example, a row with productId "p", a 2x2 configured span and versionCode 5
            // matches a bean with the same id and span and a versionList of ["5"]. It also matches
            // when the bean's type is 2, whatever the version.
            if (maMlInfo.productId.equals(bean.getProductId())
                    && maMlInfo.configSpanX == bean.getSpanX()
                    && maMlInfo.configSpanY == bean.getSpanY()
                    && versionEquals(bean.getType(), maMlInfo.versionCode, bean.getVersionList())) {

                removeList.add(maMlInfo);
            }
        }
        // The database stage returns true only when at least one widget matched.
        return !removeList.isEmpty();
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        if (removeList.isEmpty()) {
            return;
        }
        // Only a sendNotification value of 1 triggers the broadcast. The extra carries the raw
        // JSON string, not the parsed bean.
        if (bean.getSendNotification() == 1) {
            Intent intent = new Intent("com.miui.home.ACTION_OFFLINE_MAML_NOTIFICATION");
            intent.putExtra("OFFLINE_MAML_BEAN_JSON_DATA", jsonData);
            intent.setPackage("com.miui.personalassistant");
            Application.getInstance().sendBroadcast(intent);
        }
        bindMamlWidgetRemoved(removeList);
    }


    /**
     * Type 2 matches every version. Otherwise versionCode is compared as decimal text with each
     * list entry, so 12 matches "12" but not "012", and a null list matches nothing.
     */
    private boolean versionEquals(int type, int versionCode, List<String> versions) {
        if (type == 2) {
            return true;
        } else if (versions != null) {
            for (String item : versions) {
                if (("" + versionCode).equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
