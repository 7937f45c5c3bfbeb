/*
 * Adapts a shell entry by keeping its first task info as the primary half and its second as the
 * second half. It passes the shell's split bounds to the base class, which derives the primary and
 * second rects.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.TaskInfo;

import com.android.wm.shell.util.GroupedRecentTaskInfo;

/** A recent entry from the shell, which groups split pairs (with their bounds). */
public class GroupedRecentTaskInfoCompatT extends GroupedRecentTaskInfoCompat {
    private final ActivityManager.RecentTaskInfo mTaskInfo1;
    private final ActivityManager.RecentTaskInfo mTaskInfo2;

    public GroupedRecentTaskInfoCompatT(GroupedRecentTaskInfo info) {
        mTaskInfo1 = asRecentTaskInfo(info.getTaskInfo1());
        mTaskInfo2 = asRecentTaskInfo(info.getTaskInfo2());
        setSplitBounds(info.getSplitBounds());
    }

    /**
     * A task info that is not a recent task info, including null, becomes null, so the entry reads
     * as missing that half.
     */
    private static ActivityManager.RecentTaskInfo asRecentTaskInfo(TaskInfo info) {
        return info instanceof ActivityManager.RecentTaskInfo ? (ActivityManager.RecentTaskInfo) info : null;
    }

    @Override
    public ActivityManager.RecentTaskInfo getPrimaryTaskInfo() {
        return mTaskInfo1;
    }

    @Override
    public ActivityManager.RecentTaskInfo getSecondTaskInfo() {
        return mTaskInfo2;
    }
}
