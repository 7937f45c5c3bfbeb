/*
 * Drops the cached icons of a set of packages for one user, then reloads icons for the matching
 * apps in the all-apps list and binds those apps. execute clears the cache first, so the getIcon
 * calls in updateApps fetch fresh icons instead of the old entries.
 */
package com.miui.home.model.core.modeltask;

import android.os.UserHandle;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfoWithIconAndMessage;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.modeltask.BaseModelUpdateTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CacheDataUpdatedTask extends BaseModelUpdateTask {
    private final UserHandle mUser;
    private final HashSet<String> mPackages;

    public CacheDataUpdatedTask(final UserHandle user, final HashSet<String> packages) {
        mUser = user;
        mPackages = packages;
    }

    @Override
    public void execute(ILauncherModel model, IAllAppsList allAppsList) {
        IIconCache iconCache = IModel.Companion.getInstance().getIconCache();

        // Update the icon cache with the updated apps
        Iterator<String> packageNames = mPackages.iterator();
        while (packageNames.hasNext()) {
            iconCache.removeIconsForPkg(packageNames.next(), mUser);
        }

        // Update all apps list and bind to UI
        updateApps(iconCache, allAppsList);
    }

    private void updateApps(IIconCache iconCache, IAllAppsList allAppsList) {
        final List<? extends IAppInfo> allApps = allAppsList.getAllAppsList();
        ArrayList<IAppInfo> updatedApps = new ArrayList<>();
        for (final IAppInfo app : allApps) {
            // An app matches only if its user equals mUser and its package is in the set, so the
            // same package under another user is left untouched.
            if (app.getUser().equals(mUser) && mPackages.contains(app.getComponentName().getPackageName())) {
                // Reload the icon of the changed app from the cache
                if (app instanceof ItemInfoWithIconAndMessage) {
                    ItemInfoWithIconAndMessage infoWithIcon = (ItemInfoWithIconAndMessage) app;
                    iconCache.getIcon(infoWithIcon);
                    updatedApps.add(app);
                }
            }
        }

        // Nothing is bound when no app matched; otherwise the bind receives a trim-memory runnable
        // built for the current activity.
        if (!updatedApps.isEmpty()) {
            bindUpdatedApps(updatedApps, MemoryUtils.getTrimMemoryRunnableForHomeLaunch(ContextProvider.INSTANCE.getActivity()));
        }
    }
}
