/*
 * On a Russia ROM, rewrites the launcher favorites whose itemType is 17 and iconType is 6. Each
 * matched row gets an iconPackage taken from the package prefix of its iconResource, an intent
 * carrying the old iconPackage as the pkgName extra, and iconType 0. Queries and updates go
 * straight to the launcher provider object, cast to ContentProvider.
 */
package com.miui.home.model.core.russia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.miui.home.common.LauncherSettings;
import com.miui.home.isolate.Utils.BuildUtils;
import com.miui.home.model.api.IModel;

public class RussiaPreInstallFixIconPackageUtils {
    public static void fixIconPackage() {
        if (!BuildUtils.isRussiaRom()) {
            return;
        }
        Cursor cursor = null;
        try {
            ContentProvider contentProvider = (ContentProvider) IModel.Companion.getInstance().getLauncherProvider();
            cursor = contentProvider.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"_id", "iconPackage", "iconResource"},
                    "itemType=? AND iconType=?",
                    new String[]{String.valueOf(17), String.valueOf(6)}, null);
            while (cursor !=null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String tempIconPackage = cursor.getString(1);
                String tempIconResource = cursor.getString(2);
                // Takes the text before the first ':'; e.g. an iconResource of com.a:drawable/x
                // gives com.a. An iconResource without ':' makes substring throw, which the catch
                // below logs, and the loop ends without the remaining rows.
                String iconPackage = tempIconResource.substring(0, tempIconResource.indexOf(':'));
                Intent forceOpenBillintent = new Intent();
                forceOpenBillintent.putExtra("pkgName", tempIconPackage);
                ContentValues values = new ContentValues();
                values.put("intent", forceOpenBillintent.toUri(0));
                values.put("iconPackage", iconPackage);
                // Once set to iconType 0, a row no longer matches the query, so a later run leaves
                // it unchanged.
                values.put("iconType", 0);
                contentProvider.update(LauncherSettings.Favorites.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
                Log.d("home_russia_fix_iconPackage", "fixIconPackage: 更新成功->");
            }
        } catch (Exception e) {
            Log.d("home_russia_fix_iconPackage", "fixIconPackage: error->" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

}
