/*
 * Asks the platform "security" system service for its privacy app list, passing 0 as the argument.
 * Any failure, including a missing service or a failed cast, is logged, and the initial empty list
 * is returned instead.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SecurityHelper {

    private static final String TAG = "SecurityHelper";

    private SecurityHelper() {}

    public static List<String> getPrivacyApps(Context context) {
        List<String> appList = new ArrayList<>();
        try {
            miui.security.SecurityManager secManager =
                    (miui.security.SecurityManager) context.getSystemService("security");
            appList = secManager.getAllPrivacyApps(0);
        } catch (Exception e) {
            Log.e(TAG, "getPrivacyApps", e);
        }
        return appList;
    }

}
