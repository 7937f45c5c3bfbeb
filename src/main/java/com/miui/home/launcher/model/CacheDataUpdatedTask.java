/*
 * Refreshes icons for a set of packages of one user: execute drops their cached icons, reloads
 * icons for the matching apps in the loaded list and binds those apps as updated.
 */
package com.miui.home.launcher.model;

import android.os.UserHandle;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.model.api.IIconCache;
import com.miui.home.launcher.LauncherModel;

import java.util.ArrayList;
import java.util.HashSet;

public class CacheDataUpdatedTask extends BaseModelUpdateTask {
    private final UserHandle mUser;
    private final HashSet<String> mPackages;

    public CacheDataUpdatedTask(UserHandle user, HashSet<String> packages) {
        super();
        mUser = user;
        mPackages = packages;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        IIconCache cache = Application.getLauncherApplication().getIconCache();
        // Removal comes first so the getIcon calls below cannot hit the entries just dropped for
        // these packages.
        for (String pkgName : mPackages) {
            cache.removeIconsForPkg(pkgName, mUser);
        }
        updateApps(cache, list);
    }

    private void updateApps(IIconCache cache, AllAppsList list) {
        ArrayList<AppInfo> appList = new ArrayList<>();
        for (AppInfo info : list.getAllAppsList()) {
            // Apps of other users are skipped even when their package matches, since the cache was
            // cleared only for mUser.
            if (!info.getUser().equals(mUser)) {
                continue;
            }
            String pkgName = info.componentName.getPackageName();
            if (mPackages.contains(pkgName)) {
                cache.getIcon(info);
                appList.add(info);
            }
        }

        if (!appList.isEmpty()) {
            bindUpdatedApps(appList);
        }
    }
}
