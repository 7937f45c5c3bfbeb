/*
 * Static helpers for layouts that pre-install apps. They find a system package that answers a
 * broadcast action, record install progress under a fixed installer package name, and place an app
 * into an existing pre-install folder.
 */
package com.miui.home.model.core.install;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Pair;

import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.model.api.IModel;
import com.miui.home.temp_business_api.IProgressManager;

public class PlayAutoInstallHelper {
    /**
     * Returns the first receiver whose application has the system flag (bit 1) set, paired with
     * that package's resources. A package whose resources cannot be loaded is skipped, and null
     * means no receiver matched.
     */
    static Pair<String, Resources> findSystemApk(String filterAction, PackageManager pm) {
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(filterAction), 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (!(activityInfo == null || (activityInfo.applicationInfo.flags & 1) == 0)) {
                String packageName = activityInfo.packageName;
                try {
                    return Pair.create(packageName, pm.getResourcesForApplication(packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    static void recordProgressInfo(String packageName, int itemType) {
        IProgressManager.Companion.instance.recordProgressInfo(packageName, itemType, "com.android.vending");
    }

    public static void addToPreInstallFolder(IAppInfo appInfo, String folderName) {
        ILauncherProvider launcherProvider = IModel.Companion.getInstance().getLauncherProvider();
        long id;
        // Only "Google" is looked up by its literal label; any other folder name is looked up as a
        // reference to one of this app's string resources.
        if (folderName.equals("Google")) {
            id = launcherProvider.queryIdByLabel("Google");
        } else {
            id = launcherProvider.queryIdByLabel("com.miui.home:string/" + folderName);
        }
        // When the folder exists, the app is placed at an index equal to the current folder size,
        // so a folder holding 3 items puts it at 3. When no folder is found, appInfo is left
        // unchanged.
        if (id != -1) {
            appInfo.setContainer(id);
            appInfo.setCellX(launcherProvider.queryFolderSize(id));
        }
    }
}
