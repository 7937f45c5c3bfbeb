/*
 * Snapshots every launchable activity across the profiles that UserManager reports. loadApps asks
 * LauncherApps for each profile's activity list and stores the entries by component and user;
 * getAllLauncherActivityInfo then exposes the result.
 */
package com.miui.home.safemode.model;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SafeLauncherAppsProvider {
    private final LauncherApps mLauncherApps;
    private final UserManager mUserManager;
    private final List<UserHandle> mAllUsers = new ArrayList<>();
    /**
     * Keyed by component plus user, so one activity present in two profiles yields two entries,
     * while a repeat within a single profile overwrites the earlier one.
     */
    private final HashMap<SafeComponentKey, LauncherActivityInfo> mAllApps = new HashMap<>();


    public SafeLauncherAppsProvider(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * 加载所有apps
     */
    public void loadApps() {
        // Clearing first makes each call a full reload, dropping apps and profiles that have gone
        // away.
        mAllUsers.clear();
        mAllApps.clear();
        mAllUsers.addAll(mUserManager.getUserProfiles());
        for (UserHandle user : mAllUsers) {
            // A null package name asks for the launchable activities of every package for that
            // user.
            final List<LauncherActivityInfo> apps = mLauncherApps.getActivityList(null, user);
            for (LauncherActivityInfo app : apps) {
                mAllApps.put(new SafeComponentKey(app.getComponentName(), user), app);
            }
        }

    }

    public Collection<LauncherActivityInfo> getAllLauncherActivityInfo() {
        // Returns the map's live values view, so a later loadApps changes what an earlier caller
        // holds.
        return mAllApps.values();
    }
}
