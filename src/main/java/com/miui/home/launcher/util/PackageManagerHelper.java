/*
 * Static helpers that read whether an app is suspended and build launch intents: one opens a
 * market app search, optionally with a query and a target package, and the other opens an
 * app-detail screen for a package and user.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hybrid.HybridController;

import java.net.URISyntaxException;

public class PackageManagerHelper {

    public static boolean isAppSuspended(ApplicationInfo appInfo) {
        // When this platform check fails, false is returned without reading the flags at all.
        if (Utilities.ATLEAST_NOUGAT) {
            return (appInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
        }
        return false;
    }

    public static Intent getMarketSearchIntent(String query, String pkg) {
        try {
            // Any URISyntaxException from parsing is rethrown as an unchecked RuntimeException, so
            // callers need no try block.
            Intent intent = Intent.parseUri("market://search?c=apps", 0);
            if (!TextUtils.isEmpty(query)) {
                intent.setData(intent.getData()
                        .buildUpon()
                        .appendQueryParameter("q", query)
                        .build());
            }
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            // NEW_TASK lets the intent be started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static Intent createAppDetailActivityIntent(Context context, String packageName, Intent baseIntent, int userId) {
        Intent intent = new Intent();
        // Hybrid apps get the hybrid detail action and may carry the original intent; other apps
        // get the app-manager action, and baseIntent is ignored.
        if (HybridController.isShowHybridApplicationInfo(context, packageName)) {
            intent.setAction("com.miui.hybrid.action.APP_DETAIL_MANAGER");
            if (baseIntent != null) {
                intent.putExtra("base_intent", baseIntent);
            }
        } else {
            intent.setAction("miui.intent.action.APP_MANAGER_APPLICATION_DETAIL");
        }
        // The user id and package name are attached for both actions.
        intent.putExtra("miui.intent.extra.USER_ID", userId);
        intent.putExtra("package_name", packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );
        return intent;
    }
    
}
