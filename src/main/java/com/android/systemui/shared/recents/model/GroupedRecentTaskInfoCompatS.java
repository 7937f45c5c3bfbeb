package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;

/** A recent task from the activity manager, before the shell grouped split pairs: always single. */
public class GroupedRecentTaskInfoCompatS extends GroupedRecentTaskInfoCompat {
    private final ActivityManager.RecentTaskInfo mTaskInfo;

    public GroupedRecentTaskInfoCompatS(ActivityManager.RecentTaskInfo taskInfo) {
        mTaskInfo = taskInfo;
    }

    @Override
    public ActivityManager.RecentTaskInfo getPrimaryTaskInfo() {
        return mTaskInfo;
    }

    @Override
    public ActivityManager.RecentTaskInfo getSecondTaskInfo() {
        return null;
    }
}
