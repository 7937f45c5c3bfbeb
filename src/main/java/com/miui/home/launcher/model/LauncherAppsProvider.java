package com.miui.home.launcher.model;

import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.data.ComponentKey;

import java.util.Collection;
import java.util.Map;

/**
 * Source of the launchable activities of all user profiles that the all-apps list loads from.
 */
public interface LauncherAppsProvider {
    /** Reloads the activities of every profile, dropping what an earlier load found. */
    void loadApps();

    Map<ComponentKey, LauncherActivityInfo> getAllAppsMap();

    Collection<LauncherActivityInfo> getAllLauncherActivityInfo();

    boolean isQuietModeEnabled(UserHandle user);

    Collection<ComponentKey> getAllComponentKey();
}
