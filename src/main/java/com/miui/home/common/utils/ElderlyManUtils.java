/*
 * Helpers for elderly mode: reading its system setting, recognizing its shortcut intents, picking
 * up to two preferred apps from a resource list, and checking that the contact-adding activity
 * exists.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.home.common.Constants;
import com.miui.home.common.R;
import com.miui.home.data.ComponentKey;
import com.miui.launcher.utils.LauncherUtils;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;

public class ElderlyManUtils {
    public static boolean isElderlyManEnable(Context context) {
        // A missing setting reads as 0, so only an explicit 1 enables the mode.
        return Settings.System.getInt(context.getContentResolver(),"elderly_mode",0) == 1;
    }

    private static String[] getElderlyManLikeAppsList(Context context){
        return context.getResources().getStringArray(Build.IS_INTERNATIONAL_BUILD
                ? R.array.global_elderly_man_like_apps : R.array.elderly_man_like_apps);
    }

    public static boolean isElderlyManShortcut(Intent intent) {
        return intent != null && intent.hasExtra("is_elderly_man_shortcut") && intent.getBooleanExtra("is_elderly_man_shortcut", false);
    }

    /**
     * Resource order sets the priority. Each listed package is matched against all of sortedApps,
     * skipping keys whose user LauncherUtils.isXSpaceUser flags, and the scan stops at two keys.
     * One package with two matching components fills both slots. The returned HashSet does not
     * keep order.
     */
    public static Set<ComponentKey> getElderlyManTopLikeAppsList(Context context, Set<ComponentKey> sortedApps) {
        Set<ComponentKey> elderlyList = new HashSet<>();
        for (String elderlyApp : getElderlyManLikeAppsList(context)) {
            for (ComponentKey key : sortedApps) {
                if (!LauncherUtils.isXSpaceUser(key.user)
                        && TextUtils.equals(elderlyApp, key.componentName.getPackageName())) {
                    elderlyList.add(key);
                    if(elderlyList.size() >= 2){
                        return elderlyList;
                    }
                }
            }
        }
        return elderlyList;
    }

    public static boolean isShowQuickCallCellLayout(Context context) {
        return ScreenUtils.isActivityExist(context, Constants.ADD_CONTACTS_COMPONENT);
    }
}
