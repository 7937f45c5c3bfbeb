/*
 * Keeps an in-memory snapshot of launchable activities for every user profile, plus each profile's
 * quiet-mode state keyed by user serial number. loadApps rebuilds both from scratch and must run
 * before the getters, which only read what it last stored.
 */
package com.miui.home.model.core;

import com.miui.home.launcher.model.LauncherAppsProvider;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.util.LongSparseArray;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.ComponentKey;
import com.miui.home.isolate.security.PackageAndUser;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.model.api.IModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultLauncherAppsProvider implements LauncherAppsProvider {
    private final HashMap<ComponentKey, LauncherActivityInfo> mAllApps = new HashMap<>();
    private final List<UserHandle> mAllUsers = new ArrayList<>();
    private final Context mContext = ContextProvider.INSTANCE.getAppContext();
    private final LauncherAppsCompat mLauncherApps;
    private final LongSparseArray<Boolean> mQuietMode = new LongSparseArray<>();
    private final UserManagerCompat mUserManager = UserManagerCompat.getInstance(this.mContext);

    public DefaultLauncherAppsProvider() {
        this.mLauncherApps = LauncherAppsCompat.getInstance(this.mContext);
    }

    /**
     * Clearing first makes each call a full refresh; an activity is kept only if it is in neither
     * the security hide list nor the launcher hidden-app set, keyed by component and user so the
     * same app in two profiles gets two entries.
     */
    public void loadApps() {
        this.mAllUsers.clear();
        this.mAllApps.clear();
        this.mQuietMode.clear();
        this.mAllUsers.addAll(this.mUserManager.getUserProfiles());
        List<PackageAndUser> hideItemList = SecurityHide.getHideItemList();
        for (UserHandle user : this.mAllUsers) {
            this.mQuietMode.put(this.mUserManager.getSerialNumberForUser(user), Boolean.valueOf(this.mUserManager.isQuietModeEnabled(user)));
            for (LauncherActivityInfo info : this.mLauncherApps.getActivityList(null, user)) {
                if (!hideItemList.contains(PackageAndUser.from(info))) {
                    if (!IModel.Companion.getInstance().getLauncherHideApp().isHideApp(ComponentKey.from(info))) {
                        this.mAllApps.put(new ComponentKey(info.getComponentName(), user), info);
                    }
                }
            }
        }
    }

    /**
     * Read-only wrapper over the live map, so it reflects later loadApps calls; the two getters
     * below return the map's own views without a wrapper.
     */
    public Map<ComponentKey, LauncherActivityInfo> getAllAppsMap() {
        return Collections.unmodifiableMap(this.mAllApps);
    }

    public Collection<LauncherActivityInfo> getAllLauncherActivityInfo() {
        return this.mAllApps.values();
    }

    public Collection<ComponentKey> getAllComponentKey() {
        return this.mAllApps.keySet();
    }

    /**
     * Answers from the snapshot taken in loadApps, not from the system, so a change in quiet mode
     * shows only after the next reload.
     */
    public boolean isQuietModeEnabled(UserHandle user) {
        return this.mQuietMode.get(UserManagerCompat.getInstance(this.mContext).getSerialNumberForUser(user)).booleanValue();
    }
}
