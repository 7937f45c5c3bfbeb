/*
 * Rewrites launcher favorites rows with itemType 17 and iconType 6 in one pass on Russian builds.
 * Each row's old iconPackage is stored in the intent column as a pkgName extra. The package part
 * of iconResource becomes the new iconPackage, and iconType is reset to 0.
 */
package com.miui.home.launcher.russia;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.common.LauncherSettings;

/**
 * 修复俄语预装Icon的iconPackage：原iconPackage存入intent，iconPackage改为iconResource中的资源包名
 */

public class RussiaPreInstallFixIconPackageUtils {


    public static void fixIconPackage(){
        if(!RussiaPreInstallUtils.isRussiaRom()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = Application.getInstance().getLauncherProvider().query(LauncherSettings.Favorites.CONTENT_URI
                    , new String[]{"_id", "iconPackage", "iconResource"}
                    ,"itemType=? AND iconType=?"
                    , new String[]{String.valueOf(17),String.valueOf(6)}
                    ,null);
            // Rows updated here no longer have iconType 6, so a later run does not select them
            // again.
            while(cursor != null && cursor.moveToNext()) {
                int id=cursor.getInt(0);
                String oldIconPackage = cursor.getString(1);
                String iconResource = cursor.getString(2);
                // Takes the text before the first ':'. For example, "x.y:drawable/icon" gives
                // "x.y". A value without ':' makes substring throw; the catch below logs it, and
                // the loop stops for the remaining rows.
                String newIconPackage=iconResource.substring(0,iconResource.indexOf(':'));
                Intent intent = new Intent();
                intent.putExtra("pkgName",oldIconPackage);
                ContentValues values = new ContentValues();
                // toUri(0) turns the empty intent with its single extra into the string stored in
                // the intent column.
                values.put("intent",intent.toUri(0));
                values.put("iconPackage",newIconPackage);
                values.put("iconType",0);
                Application.getInstance().getLauncherProvider().update(LauncherSettings.Favorites.CONTENT_URI,values
                        ,"_id=?"
                ,new String[]{String.valueOf(id)});
                Log.d("jdoe_russia_fix_iconPackage","fixIconPackage: 更新成功->");
            }
        } catch (Exception e) {
            Log.d("jdoe_russia_fix_iconPackage","fixIconPackage: error->"+e.getMessage());
        } finally {
            if(cursor !=null){
                cursor.close();
            }
        }
    }
}
