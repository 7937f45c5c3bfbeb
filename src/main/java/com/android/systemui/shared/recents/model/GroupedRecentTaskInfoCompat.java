/*
 * Gives one view over a recent-list entry, whatever source built it. Subclasses supply only the
 * primary and second task infos, and every main, primary and second getter here derives its id,
 * user or package from those two. setSplitBounds, called by subclasses, stores the split config
 * and copies out its left-top and right-bottom rects. Missing infos map to -1 for ids and users
 * and to null for packages, so any getter can be called on a single-task entry.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;

import com.android.wm.shell.util.StagedSplitBounds;

/**
 * One entry of the system's recent list: a single task, or a split pair whose primary half is the
 * left or top one. The main task is the one of the entry that was active last.
 */
public abstract class GroupedRecentTaskInfoCompat {
    public StagedSplitBounds mSplitBoundsConfig;
    public Rect primaryBounds;
    public Rect secondBounds;

    public abstract ActivityManager.RecentTaskInfo getPrimaryTaskInfo();

    /** Null for a single task. */
    public abstract ActivityManager.RecentTaskInfo getSecondTaskInfo();

    /**
     * True only when both halves are present. A single task, or an entry that has only one half,
     * gives false.
     */
    public boolean hasMultipleTasks() {
        return getPrimaryTaskInfo() != null && getSecondTaskInfo() != null;
    }

    /**
     * Picks the half that was active more recently. For example, primary 100 and second 250 give
     * the second. Equal times give the primary because the comparison is strict. With one half
     * missing, the other is returned, and with both missing the result is null.
     */
    public ActivityManager.RecentTaskInfo getMainTaskInfo() {
        ActivityManager.RecentTaskInfo primary = getPrimaryTaskInfo();
        ActivityManager.RecentTaskInfo second = getSecondTaskInfo();
        if (second == null) {
            return primary;
        }
        if (primary == null) {
            return second;
        }
        return second.lastActiveTime > primary.lastActiveTime ? second : primary;
    }

    public StagedSplitBounds getSplitBoundsConfig() {
        return mSplitBoundsConfig;
    }

    public int getMainTaskId() {
        return taskIdOf(getMainTaskInfo());
    }

    public int getPrimaryTaskId() {
        return taskIdOf(getPrimaryTaskInfo());
    }

    public int getSecondTaskId() {
        return taskIdOf(getSecondTaskInfo());
    }

    public int getMainUserId() {
        return userIdOf(getMainTaskInfo());
    }

    public int getPrimaryUserId() {
        return userIdOf(getPrimaryTaskInfo());
    }

    public int getSecondUserId() {
        return userIdOf(getSecondTaskInfo());
    }

    public String getMainPackageName() {
        return packageNameOf(getMainTaskInfo());
    }

    public String getPrimaryPackageName() {
        return packageNameOf(getPrimaryTaskInfo());
    }

    public String getSecondPackageName() {
        return packageNameOf(getSecondTaskInfo());
    }

    /**
     * Only the main task's base-intent flags are checked; the other half of a pair is not
     * consulted. A null main info or intent counts as not excluded.
     */
    public boolean isExcludedFromRecents() {
        ActivityManager.RecentTaskInfo info = getMainTaskInfo();
        return info != null && info.baseIntent != null
                && (info.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0;
    }

    /** Takes the split bounds; the primary half is the left or top one. */
    protected void setSplitBounds(StagedSplitBounds splitBounds) {
        mSplitBoundsConfig = splitBounds;
        // Null bounds clear both rects, so halves from an earlier split don't linger.
        primaryBounds = splitBounds != null ? splitBounds.leftTopBounds : null;
        secondBounds = splitBounds != null ? splitBounds.rightBottomBounds : null;
    }

    private static int taskIdOf(ActivityManager.RecentTaskInfo info) {
        return info != null ? info.taskId : -1;
    }

    private static int userIdOf(ActivityManager.RecentTaskInfo info) {
        return info != null ? info.userId : -1;
    }

    private static String packageNameOf(ActivityManager.RecentTaskInfo info) {
        if (info == null) {
            return null;
        }
        // Prefers the base intent's component and falls back to baseActivity. For example, an
        // intent with no component and a base activity of X gives X's package.
        ComponentName component = info.baseIntent != null && info.baseIntent.getComponent() != null
                ? info.baseIntent.getComponent() : info.baseActivity;
        return component != null ? component.getPackageName() : null;
    }

    @Override
    public String toString() {
        return "GroupedRecentTaskInfoCompat{main=" + getMainTaskId() + " primary=" + getPrimaryTaskId()
                + " second=" + getSecondTaskId() + " split=" + mSplitBoundsConfig + "}";
    }
}
