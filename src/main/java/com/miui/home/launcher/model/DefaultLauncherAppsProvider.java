/*
 * Keeps a snapshot of launchable activities across all user profiles, keyed by component and user,
 * plus each profile's quiet-mode state. loadApps rebuilds everything, and until it runs the
 * getters see empty data. The getters return views of the internal map rather than copies, so they
 * reflect the next loadApps.
 */
package com.miui.home.launcher.model;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.util.LongSparseArray;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherHideApp;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.common.SecurityHide;
import com.miui.home.data.ComponentKey;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.compat.UserManagerCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultLauncherAppsProvider implements LauncherAppsProvider {

    private final UserManagerCompat mUserManager;
    private final LauncherAppsCompat mLauncherApps;
    private final List<UserHandle> mAllUsers = new ArrayList<>();
    private final HashMap<ComponentKey, LauncherActivityInfo> mAllApps = new HashMap<>();
    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>();
    private final Context mContext;

    public DefaultLauncherAppsProvider() {
        mContext = Application.getInstance();
        mUserManager = UserManagerCompat.getInstance(mContext);
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
    }

    @Override
    public void loadApps() {
        // All three stores are cleared first so a reload replaces, rather than merges with, the
        // previous snapshot.
        mAllUsers.clear();
        mAllApps.clear();
        mQuietMode.clear();
        mAllUsers.addAll(mUserManager.getUserProfiles());
        // The hide list is fetched once per load; an activity is skipped if its package-and-user
        // pair is on it or LauncherHideApp marks its key hidden.
        List<LauncherModel.PackageAndUser> items = SecurityHide.getHideItemList();
        for (UserHandle user : mAllUsers) {
            final long serialNo = mUserManager.getSerialNumberForUser(user);
            // Quiet mode is keyed by the user's serial number, the same key isQuietModeEnabled
            // looks up.
            mQuietMode.put(serialNo, mUserManager.isQuietModeEnabled(user));
            for (LauncherActivityInfo info : mLauncherApps
                    .getActivityList(null, user)) {
                if (!items.contains(LauncherModel.PackageAndUser.from(info))
                        && !LauncherHideApp.isHideApp(ComponentKey.from(info))) {
                    // The key pairs component with user, so one activity present in two profiles
                    // gives two entries.
                    mAllApps.put(new ComponentKey(info.getComponentName(), user), info);
                }
            }
        }
    }

    @Override
    public Map<ComponentKey, LauncherActivityInfo> getAllAppsMap() {
        // Read-only wrapper over the live map.
        return Collections.unmodifiableMap(mAllApps);
    }

    @Override
    public Collection<LauncherActivityInfo> getAllLauncherActivityInfo() {
        return mAllApps.values();
    }

    @Override
    public boolean isQuietModeEnabled(UserHandle user) {
        return mQuietMode.get(UserManagerCompat.getInstance(mContext).getSerialNumberForUser(user));
    }

    @Override
    public Collection<ComponentKey> getAllComponentKey() {
        return mAllApps.keySet();
    }
}
