/*
 * Parses a JSON offline description into an OfflineWidgetBean and removes the app widgets it
 * names. executeDatabase loads every favorites row with itemType 4 and resolves each widget id to
 * its bound provider through AppWidgetManager. A row is deleted via the model and recorded in
 * removeList when its provider's package and class match the bean and the installed package
 * version passes versionEquals. execute then binds removeList and may broadcast the raw JSON to a
 * fixed package. It reads both bean and removeList, so executeDatabase must have run first.
 */
package com.miui.home.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.common.ItemQuery;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.offlinewidget.OfflineWidgetBean;

import java.util.ArrayList;
import java.util.List;

public class WidgetRemoveTask extends DatabaseUpdateTask {

    /**
     * removeList stays null until the query yields at least one bound widget, and it is rebuilt on
     * each database run.
     */
    ArrayList<LauncherAppWidgetInfo> removeList = null;
    OfflineWidgetBean bean;
    String jsonData;

    public WidgetRemoveTask(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList allAppsList, AllCategoryList allCategoryList) {
        try {
            bean = new Gson().fromJson(jsonData, OfflineWidgetBean.class);
        } catch (Exception e) {
            MiuiHomeLog.log("WidgetRemoveTask", "Json 解析异常");
            return false;
        }
        Uri uri = LauncherSettings.Favorites.CONTENT_URI;

        List<Integer> itemTypeList = new ArrayList<>();
        itemTypeList.add(4);
        String[] selectionArgs = null;
        Cursor c = null;
        try {
            c = Application.getInstance()
                    .getContentResolver()
                    .query(uri, ItemQuery.COLUMNS, Utilities.createDbSelectionQuery("itemType", itemTypeList), selectionArgs, null, null);
        } catch (Exception e) {
            MiuiHomeLog.log("WidgetRemoveTask", "查询数据库异常: " + e);
        }

        if (c == null) {
            MiuiHomeLog.log("WidgetRemoveTask", "没有查到小部件");
            return false;
        }
        ArrayList<LauncherAppWidgetInfo> list=new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // The info is built with 0, and getAppWidgetId is read only after load has filled
                // it from the row.
                LauncherAppWidgetInfo info=new LauncherAppWidgetInfo(0);
                info.load(Application.getInstance(),c);
                // The row holds only the widget id; the provider comes from the bound widget.
                android.appwidget.AppWidgetProviderInfo bound = android.appwidget.AppWidgetManager
                        .getInstance(Application.getInstance()).getAppWidgetInfo(info.getAppWidgetId());
                // Rows whose id no longer has a bound widget are skipped, so this task never
                // removes them.
                if (bound == null) continue;
                info.setProvider(bound.provider);
                list.add(info);
            }
        } finally {
            c.close();
        }
        if (list.isEmpty()){
            MiuiHomeLog.log("WidgetRemoveTask", "没有查到小部件");
            return false;
        }
        removeList = new ArrayList<>();
        for (LauncherAppWidgetInfo item : list) {
            ComponentName componentName = item.getProvider();
            // The version check depends only on the bean's package, so it gives the same answer
            // for every item in this loop.
            if (componentName.getPackageName().equals(bean.getPackageName()) &&
                    versionEquals(bean.getPackageName(), bean.getType(), bean.getVersionList()) &&
                    item.getProvider().getClassName().equals(bean.getWidgetProviderName())) {

                removeList.add(item);
                // The row is deleted during the database stage, before execute binds the removal.
                mModel.deleteItemFromDatabase(Application.getInstance(),item);
            }
        }
        if (removeList.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList allAppsList) {
        bindAppWidgetRemoved(removeList);
        // Only a sendNotification value of 1 triggers the broadcast, and it happens after the
        // removal is bound.
        if (bean.getSendNotification() == 1) {
            Intent intent = new Intent("com.miui.home.ACTION_OFFLINE_WIDGET_NOTIFICATION");
            intent.putExtra("OFFLINE_WIDGET_BEAN_JSON_DATA", jsonData);
            intent.setPackage("com.miui.personalassistant");
            Application.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * When type is not 2, the installed versionCode is compared as decimal text with each entry.
     * For example, installed version 300 matches ["300","301"].
     */
    private boolean versionEquals(String pkgName, int type, List<String> versions) {

        if (type == 2) {
            // 删除该小部件所有版本
            return true;
        }
        int versionCode = getAppVersionCode(Application.getInstance(), pkgName);
        for (String item : versions) {

            if ((String.valueOf(versionCode)).equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A package that is not installed yields 0, which matches only a list entry of "0".
     */
    private int getAppVersionCode(Context context, String packageName) {
        int versioncode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versioncode = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versioncode;
    }
}
