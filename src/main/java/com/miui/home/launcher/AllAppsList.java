package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.model.api.applist.IAllAppsList;

import java.util.ArrayList;

/**
 * The list of all launchable apps that the all-apps loader fills, with the filter that decides
 * which activities are listed.
 */
public class AllAppsList implements IAllAppsList {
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

    /** Whether an app of that package is listed for the user. */
    @Override
    public boolean isInstalled(String cn, UserHandle userHandle) {
        for (AppInfo info : mData) {
            if (cn.equals(info.getPackageName()) && userHandle.equals(info.user)) {
                return true;
            }
        }
        return false;
    }

    /** Applies the filter to the apps already listed, dropping those it does not show. */
    @Override
    public void setAppFilter() {
        mData.removeIf(info -> !mAppFilter.shouldShowApp(info.getComponentName()));
        mActivityInfos.removeIf(info -> !mAppFilter.shouldShowApp(info.getComponentName()));
    }

    @Override
    public ArrayList getDataList() {
        return mData;
    }
}
