/*
 * Stateless static helpers that build intents for app-store searches and app-detail screens, and
 * test an application's flags.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.net.URISyntaxException;

public class PackageManagerHelper {
    public static boolean isAppSuspended(ApplicationInfo applicationInfo) {
        // True only on Nougat or later with bit 30 of flags set (1073741824 = 1 << 30). On earlier
        // versions it returns false without reading flags.
        return AndroidVersionUtils.ATLEAST_NOUGAT && (applicationInfo.flags & 1073741824) != 0;
    }

    public static Intent getMarketSearchIntent(String query, String packageName) {
        try {
            Intent intent = Intent.parseUri("market://search?c=apps", 0);
            if (!TextUtils.isEmpty(query)) {
                intent.setData(intent.getData().buildUpon().appendQueryParameter("q", query).build());
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static Intent createAppDetailActivityIntent(Context context, String packageName, Intent baseIntent, int userId) {
        Intent intent = new Intent();
        // The hybrid detail action also carries baseIntent when one is given; the other action
        // never does. Both get the user id and package name below.
        if (HybridController.isShowHybridApplicationInfo(context, packageName)) {
            intent.setAction("com.miui.hybrid.action.APP_DETAIL_MANAGER");
            if (baseIntent != null) {
                intent.putExtra("base_intent", baseIntent);
            }
        } else {
            intent.setAction("miui.intent.action.APP_MANAGER_APPLICATION_DETAIL");
        }
        intent.putExtra("miui.intent.extra.USER_ID", userId);
        intent.putExtra("package_name", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }
}
