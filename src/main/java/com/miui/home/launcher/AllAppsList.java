package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;

import java.util.ArrayList;

/**
 * The list of all launchable apps that the all-apps loader fills, with the filter that decides
 * which activities are listed.
 */
public class AllAppsList {
    /** Decides whether a launchable activity is listed. */
    public interface AppFilter {
        boolean shouldShowApp(ComponentName componentName);
    }

    private final ArrayList<AppInfo> mData = new ArrayList<>();
    private final ArrayList<LauncherActivityInfo> mActivityInfos = new ArrayList<>();
    /** The launcher does not list its own activities. */
    private final AppFilter mAppFilter = cn -> !Application.getInstance().getPackageName().equals(cn.getPackageName());

    public AppFilter getAppFilter() {
        return mAppFilter;
    }

    public void add(AppInfo info, LauncherActivityInfo activityInfo) {
        mData.add(info);
        mActivityInfos.add(activityInfo);
    }

    public ArrayList<AppInfo> getAllAppsList() {
        return mData;
    }

    public void clearAll() {
        mData.clear();
        mActivityInfos.clear();
    }

    /** Drops the loader's activity infos once the apps are built, keeping the app list. */
    public void clearAllExceptData() {
        mActivityInfos.clear();
    }
}
