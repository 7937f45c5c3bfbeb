/*
 * Contract for an app entry that extends the shortcut contract. It covers resetting the title from
 * a LauncherActivityInfo, launch count, load and last-used times, integer category ids, writing to
 * ContentValues, conversion to a ComponentKey, and placement on a screen grid.
 */
package com.miui.home.data;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import java.util.HashSet;

public interface IAppInfo extends IShortcutInfo {
    boolean isSecurityHided();

    void resetTitle(LauncherActivityInfo appInfo, UserHandle user);

    void setAppLaunchCount(int appLaunchCount);

    void setLoadTime(long loadTime);

    ComponentName getComponentName();

    void onAddToDatabase(Context context, ContentValues contentValues);

    void addCategory(int categoryId);

    /**
     * Category ids are kept as a HashSet, so adding the same id twice through addCategory keeps
     * one copy.
     */
    HashSet<Integer> getCategories();

    void setCategories(HashSet<Integer> categoryIds);

    void setLastTimeUsed(long lastTimeUsed);

    ComponentKey toComponentKey();

    void updateInstallSourceInfo(LauncherActivityInfo appInfo);

    void copyPosition(IItemInfo itemInfo);

    void setApplicationConfig(ComponentName componentName);

    /**
     * Sets screen, cell position and span in one call, in the order screenId, cellX, cellY, spanX,
     * spanY.
     */
    void setInfos(long screenId, int cellX, int cellY, int spanX, int spanY);
}
