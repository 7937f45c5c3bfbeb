/*
 * Caches the ApplicationInfo of com.android.quicksearchbox, loaded by initSearchApplicationInfo,
 * and answers feature checks from boolean flags in its manifest meta-data. Each check returns
 * false when init has not run, the package is missing or it declares no meta-data.
 */
package com.miui.home.search;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SearchApplicationInfo {

    private static ApplicationInfo sSearchApplicationInfo;

    public static void initSearchApplicationInfo(Context context) {
        try {
            // GET_META_DATA is needed; without it metaData stays null and every flag check returns
            // false.
            sSearchApplicationInfo = context.getPackageManager().getApplicationInfo("com.android.quicksearchbox",
                    PackageManager.GET_META_DATA);
            Log.d("Launcher.Search", "initSearchApplicationInfo:" + sSearchApplicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSearchInstalled(){
        return sSearchApplicationInfo != null;
    }

    public static boolean isSearchSupportOverlay() {
        if (sSearchApplicationInfo != null && sSearchApplicationInfo.metaData != null) {
            // Bundle.getBoolean yields false when the key is absent or is not a boolean.
            return sSearchApplicationInfo.metaData.getBoolean("supportOverlay");
        }
        return false;
    }

    public static boolean isSearchSupportOpenByWindow() {
        if (sSearchApplicationInfo != null && sSearchApplicationInfo.metaData != null) {
            return sSearchApplicationInfo.metaData.getBoolean("supportOpenByWindow");
        }
        return false;
    }

    public static boolean isSearchNewHomePage(){
        if (sSearchApplicationInfo != null && sSearchApplicationInfo.metaData != null) {
            return sSearchApplicationInfo.metaData.getBoolean("isSearchNewHomePage");
        }
        return false;
    }
}
