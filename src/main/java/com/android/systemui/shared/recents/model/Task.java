/*
 * Models one recents card, either a single task or a split pair, and holds the loaded data the
 * card draws. TaskKey identifies a task by id, windowing mode and user, which are the only fields
 * equals and hashCode use, and Task equality delegates to its key. updateSplitParams turns split
 * bounds into the two halves' shares, which feed the percent getters and the 9:1 check. The hide
 * flag combines small-window membership with the split controller's half-split mode, and it
 * changes only when updateIsNeedHideState is called.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.utilities.WorldCirculate;
import com.android.wm.shell.util.StagedSplitBounds;

import java.util.Objects;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

/**
 * One entry of the recents list: a single task, or a split pair whose halves are cti1 (left or top)
 * and cti2 (right or bottom), with the loaded title, icon and thumbnails.
 */
public class Task {
    /** Identifies a task and holds the flags read from the system when the list was loaded. */
    public static class TaskKey {
        public final int id;
        public final int windowingMode;
        public final Intent baseIntent;
        public final ComponentName sourceComponent;
        public final int userId;
        /**
         * lastActiveTime can change but is not part of equals or hashCode. Updating it leaves a
         * key's identity and hash unchanged.
         */
        public long lastActiveTime;
        public final int displayId;
        public final ComponentName topActivity;
        public final boolean isWorldCirculate;
        public final boolean isVtCamera;
        /**
         * These three flags are set after construction. Neither constructor takes them, so copy
         * sets them explicitly.
         */
        public boolean isScreening;
        public boolean isThumbnailBlur;
        public boolean isAccessLocked;
        private final boolean mSupportMultipleTask;

        public TaskKey(TaskInfo info, WorldCirculate.WorldCirculateInfo circulateInfo) {
            // The source component prefers origActivity, then realActivity, then baseActivity.
            // Multi-task support comes from FLAG_ACTIVITY_MULTIPLE_TASK on the base intent, and a
            // null circulate info leaves both circulate flags false.
            this(info.taskId, info.getWindowingMode(), info.baseIntent,
                    info.origActivity != null ? info.origActivity
                            : (info.realActivity != null ? info.realActivity : info.baseActivity),
                    info.userId, info.lastActiveTime, info.displayId, info.topActivity,
                    circulateInfo != null && circulateInfo.isWorldCirculate,
                    circulateInfo != null && circulateInfo.isVtCamera,
                    info.baseIntent != null
                            && (info.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        }

        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent, int userId,
                long lastActiveTime, int displayId, ComponentName topActivity, boolean isWorldCirculate,
                boolean isVtCamera, boolean supportMultipleTask) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = intent;
            this.sourceComponent = sourceComponent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
            this.displayId = displayId;
            this.topActivity = topActivity;
            this.isWorldCirculate = isWorldCirculate;
            this.isVtCamera = isVtCamera;
            this.mSupportMultipleTask = supportMultipleTask;
        }

        /**
         * The copy is a new key but shares the intent and component objects with the original.
         * Changing its mutable flags or lastActiveTime doesn't affect the source.
         */
        public TaskKey copy() {
            TaskKey key = new TaskKey(id, windowingMode, baseIntent, sourceComponent, userId, lastActiveTime,
                    displayId, topActivity, isWorldCirculate, isVtCamera, mSupportMultipleTask);
            key.isScreening = isScreening;
            key.isThumbnailBlur = isThumbnailBlur;
            key.isAccessLocked = isAccessLocked;
            return key;
        }

        /**
         * The base intent's component wins. sourceComponent is used only when the intent or its
         * component is null.
         */
        public ComponentName getComponent() {
            return baseIntent != null && baseIntent.getComponent() != null
                    ? baseIntent.getComponent() : sourceComponent;
        }

        public String getPackageName() {
            ComponentName component = getComponent();
            return component != null ? component.getPackageName() : null;
        }

        public boolean isSupportMultipleTask() {
            return mSupportMultipleTask;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey other = (TaskKey) o;
            // Two keys for the same task id in different windowing modes or users are unequal, so
            // hash maps treat them as separate entries.
            return id == other.id && windowingMode == other.windowingMode && userId == other.userId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, windowingMode, userId);
        }

        @Override
        public String toString() {
            return "id=" + id + " windowingMode=" + windowingMode + " user=" + userId
                    + " lastActiveTime=" + lastActiveTime + " component=" + getComponent();
        }
    }

    public TaskKey key;
    public Drawable icon;
    public ThumbnailData thumbnail;
    public ThumbnailData blurThumbnail;
    public ThumbnailData secondThumbnail;
    public String title;
    public String titleDescription;
    public int colorPrimary;
    public int colorBackground;
    public boolean isLaunchTarget;
    public boolean isStackTask;
    public boolean isSystemApp;
    public boolean isDockable;
    public Rect bounds;
    public ActivityManager.TaskDescription taskDescription;
    public int resizeMode;
    public ComponentName topActivity;
    public ComponentName baseActivity;
    public boolean isLocked;
    public boolean isAccessLocked;
    public TaskKey cti1Key;
    public Drawable cti1Icon;
    public String cti1TitleDescription;
    public ActivityManager.TaskDescription cti1TaskDescription;
    public Rect cti1Bounds;
    public TaskKey cti2Key;
    public Drawable cti2Icon;
    public String cti2TitleDescription;
    public ActivityManager.TaskDescription cti2TaskDescription;
    public Rect cti2Bounds;
    public StagedSplitBounds stagedSplitBounds;
    public Task cti1Task;
    public Task cti2Task;
    /**
     * Fixed at construction. Every pair check (9:1, multiple thumbnails, half ids) depends on it.
     */
    private final boolean mHasMultipleTasks;
    private boolean mIsNeedHide;
    /**
     * -1 means no related task is set.
     */
    private int mRelatedSideMagicTaskId = -1;
    /**
     * Both shares default to an even 0.5 split until updateSplitParams finds usable bounds.
     */
    private float mLeftOrTopPercent = 0.5f;
    private float mRightOrBottomPercent = 0.5f;

    public Task(TaskKey key, Drawable icon, ThumbnailData thumbnail, String title, String titleDescription,
            int colorPrimary, int colorBackground, boolean isLaunchTarget, boolean isStackTask,
            boolean isSystemApp, boolean isDockable, Rect bounds, ActivityManager.TaskDescription taskDescription,
            int resizeMode, ComponentName topActivity, ComponentName baseActivity, boolean isAccessLocked,
            boolean hasMultipleTasks, TaskKey cti1Key, Drawable cti1Icon, String cti1TitleDescription,
            ActivityManager.TaskDescription cti1TaskDescription, Rect cti1Bounds, TaskKey cti2Key,
            Drawable cti2Icon, String cti2TitleDescription, ActivityManager.TaskDescription cti2TaskDescription,
            Rect cti2Bounds, StagedSplitBounds stagedSplitBounds) {
        this.key = key;
        this.icon = icon;
        this.thumbnail = thumbnail;
        this.title = title;
        this.titleDescription = titleDescription;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.isLaunchTarget = isLaunchTarget;
        this.isStackTask = isStackTask;
        this.isSystemApp = isSystemApp;
        this.isDockable = isDockable;
        this.bounds = bounds;
        this.taskDescription = taskDescription;
        this.resizeMode = resizeMode;
        this.topActivity = topActivity;
        this.baseActivity = baseActivity;
        this.isAccessLocked = isAccessLocked;
        this.mHasMultipleTasks = hasMultipleTasks;
        this.cti1Key = cti1Key;
        this.cti1Icon = cti1Icon;
        this.cti1TitleDescription = cti1TitleDescription;
        this.cti1TaskDescription = cti1TaskDescription;
        this.cti1Bounds = cti1Bounds;
        this.cti2Key = cti2Key;
        this.cti2Icon = cti2Icon;
        this.cti2TitleDescription = cti2TitleDescription;
        this.cti2TaskDescription = cti2TaskDescription;
        this.cti2Bounds = cti2Bounds;
        // This also sets stagedSplitBounds, which is not assigned above, and computes the two
        // shares from these bounds.
        updateSplitParams(stagedSplitBounds, cti1Bounds, cti2Bounds);
    }

    /** The form without top and base activity, which are then read from the key. */
    public Task(TaskKey key, Drawable icon, ThumbnailData thumbnail, String title, String titleDescription,
            int colorPrimary, int colorBackground, boolean isLaunchTarget, boolean isStackTask,
            boolean isSystemApp, boolean isDockable, Rect bounds, ActivityManager.TaskDescription taskDescription,
            int resizeMode, boolean isLocked, boolean isAccessLocked, boolean hasMultipleTasks,
            TaskKey cti1Key, Drawable cti1Icon, String cti1TitleDescription,
            ActivityManager.TaskDescription cti1TaskDescription, Rect cti1Bounds, TaskKey cti2Key,
            Drawable cti2Icon, String cti2TitleDescription, ActivityManager.TaskDescription cti2TaskDescription,
            Rect cti2Bounds, StagedSplitBounds stagedSplitBounds) {
        // With a null key, topActivity and baseActivity are both null. The getters then have
        // nothing to fall back on.
        this(key, icon, thumbnail, title, titleDescription, colorPrimary, colorBackground, isLaunchTarget,
                isStackTask, isSystemApp, isDockable, bounds, taskDescription, resizeMode,
                key != null ? key.topActivity : null, key != null ? key.sourceComponent : null, isAccessLocked,
                hasMultipleTasks, cti1Key, cti1Icon, cti1TitleDescription, cti1TaskDescription, cti1Bounds,
                cti2Key, cti2Icon, cti2TitleDescription, cti2TaskDescription, cti2Bounds, stagedSplitBounds);
        // isLocked is set after delegation because the main constructor doesn't take it. Tasks
        // built that way start unlocked.
        this.isLocked = isLocked;
    }

    /** Takes new split bounds; each half's share is its size along the split over both sizes. */
    public void updateSplitParams(StagedSplitBounds splitBounds, Rect primaryBounds, Rect secondBounds) {
        stagedSplitBounds = splitBounds;
        cti1Bounds = primaryBounds;
        cti2Bounds = secondBounds;
        // When split bounds are given, they override the passed rects for the share math. The
        // passed rects are still stored as cti1Bounds and cti2Bounds.
        Rect first = splitBounds != null ? splitBounds.leftTopBounds : primaryBounds;
        Rect second = splitBounds != null ? splitBounds.rightBottomBounds : secondBounds;
        if (first == null || second == null) {
            mLeftOrTopPercent = 0.5f;
            mRightOrBottomPercent = 0.5f;
            return;
        }
        // Without split bounds, the rects decide the orientation: the halves count as stacked
        // vertically when the first ends at or above the second's top. For example,
        // (0,0,1080,1200) over (0,1200,1080,2400) is vertical, and heights of 1200 and 1200 give
        // 0.5 each.
        boolean vertical = splitBounds != null ? splitBounds.appsStackedVertically : first.bottom <= second.top;
        float a = vertical ? first.height() : first.width();
        float b = vertical ? second.height() : second.width();
        // Guards against division by zero, or a negative total, when the halves have no size.
        if (a + b <= 0) {
            mLeftOrTopPercent = 0.5f;
            mRightOrBottomPercent = 0.5f;
            return;
        }
        // For example, side-by-side widths of 720 and 360 give 720/1080 ≈ 0.667 and 360/1080 ≈
        // 0.333.
        mLeftOrTopPercent = a / (a + b);
        mRightOrBottomPercent = b / (a + b);
    }

    /** The share of the left or top half; a single-app touch in split shows the whole card. */
    public float getLeftOrTopPercent(boolean isTouchingSingleRange) {
        return isTouchingSingleRange ? 1.0f : mLeftOrTopPercent;
    }

    public float getRightOrBottomPercent(boolean isTouchingSingleRange) {
        return isTouchingSingleRange ? 1.0f : mRightOrBottomPercent;
    }

    /** A pair split 9:1 (or 1:9), where one half is almost hidden. */
    public boolean is9_1Task() {
        // For example, shares 0.9 and 0.1 differ by 0.8, which is at least 0.7, so the result is
        // true. Shares 0.8 and 0.2 differ by 0.6, so it is false. The 0.5 default never qualifies,
        // and a single task never does either.
        return mHasMultipleTasks && Math.abs(mLeftOrTopPercent - mRightOrBottomPercent) >= 0.7f;
    }

    public boolean hasMultipleTasks() {
        return mHasMultipleTasks;
    }

    public boolean useMultipleThumbnail() {
        // A pair missing either half key shows one thumbnail. The loader then takes the single-key
        // path and never reads a null cti2Key.
        return mHasMultipleTasks && cti1Key != null && cti2Key != null;
    }

    /**
     * Matches the card's own key id and, for a pair, either half's id.
     */
    public boolean isSameTaskFromId(int taskId) {
        if (key != null && key.id == taskId) {
            return true;
        }
        return mHasMultipleTasks && ((cti1Key != null && cti1Key.id == taskId)
                || (cti2Key != null && cti2Key.id == taskId));
    }

    /** The other half's task id of a pair holding taskId, or -1. */
    public int getAnotherMultiTaskId(int taskId) {
        // Returns -1 for a single task, for a pair missing a half key, and for an id that matches
        // neither half.
        if (!mHasMultipleTasks || cti1Key == null || cti2Key == null) {
            return -1;
        }
        if (cti1Key.id == taskId) {
            return cti2Key.id;
        }
        if (cti2Key.id == taskId) {
            return cti1Key.id;
        }
        return -1;
    }

    public int getRelatedSideMagicTaskId() {
        return mRelatedSideMagicTaskId;
    }

    public void setRelatedSideMagicTaskId(int taskId) {
        mRelatedSideMagicTaskId = taskId;
    }

    public ComponentName getTopComponent() {
        // Falls back to the base component when no top activity was recorded.
        return topActivity != null ? topActivity : getBaseComponent();
    }

    public ComponentName getBaseComponent() {
        // With a key present, the key's component is used and the stored baseActivity field is
        // ignored.
        return key != null ? key.getComponent() : baseActivity;
    }

    public String getBasePackageName() {
        ComponentName component = getBaseComponent();
        return component != null ? component.getPackageName() : null;
    }

    public int getUserId() {
        return key.userId;
    }

    public long getLastActiveTime() {
        return key.lastActiveTime;
    }

    public boolean isFreeformTask() {
        return key != null && key.windowingMode == android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    public boolean isSupportSplit() {
        return isDockable;
    }

    /** A locked task is kept when all tasks are cleared. */
    public boolean isProtected() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /** Passes the lock state on to the halves of a pair. */
    public void onLockedChange() {
        // The halves are updated only here, not in setLocked. Call this after changing isLocked to
        // keep a pair's halves in step; halves that were never assigned are skipped.
        if (cti1Task != null) {
            cti1Task.isLocked = isLocked;
        }
        if (cti2Task != null) {
            cti2Task.isLocked = isLocked;
        }
    }

    public boolean isBlurThumbnail() {
        // Blurs for a user-chosen blur or for an access lock on either the key or the task. A null
        // key never blurs, even when the task's isAccessLocked is set.
        return key != null && (key.isThumbnailBlur || key.isAccessLocked || isAccessLocked);
    }

    /** Blur chosen for this app by the user, not the blur of a locked app. */
    public boolean isInSpecificThumbnailBlur() {
        return key != null && key.isThumbnailBlur;
    }

    /** A task whose screen is being shared shows a cover over its thumbnail. */
    public boolean isCoverThumbnail() {
        return key != null && key.isScreening;
    }

    public boolean isNeedHide() {
        return mIsNeedHide;
    }

    /** Whether the task is open as one of the given small windows (same user and package). */
    public boolean isInSmallWindow(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindows) {
        if (smallWindows == null || key == null) {
            return false;
        }
        for (MiuiFreeFormManager.MiuiFreeFormStackInfo info : smallWindows) {
            // The small window must match on user and package. For multi-task apps its stack id
            // must also equal this task's id, since one package can then own several tasks.
            if (info.userId == key.userId && TextUtils.equals(info.packageName, getBasePackageName())
                    && (!key.isSupportMultipleTask() || key.id == info.stackId)) {
                return true;
            }
        }
        return false;
    }

    /** Hides the task when it is open as a small window or can't load in the current split mode. */
    public void updateIsNeedHideState(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindows,
            boolean touchSingleApp) {
        // Recomputed only on this call. isNeedHide returns the last stored result.
        mIsNeedHide = isInSmallWindow(smallWindows) || isSoscSplitModeNotSupportSplit(touchSingleApp);
    }

    /** In half split mode a single task that can't be split can't be loaded into the other half. */
    public boolean isSoscSplitModeNotSupportSplit(boolean touchSingleApp) {
        // Only a single task that is not dockable hides. It hides only when the user isn't
        // touching a single app and the split controller reports half-split mode.
        return !touchSingleApp && !mHasMultipleTasks && !isDockable
                && SoscSplitScreenController.getInstance().isHalfSplitMode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at keys: two tasks with the same id, mode and user are equal
        // whatever else differs, and two tasks with null keys are equal.
        return o instanceof Task && Objects.equals(key, ((Task) o).key);
    }

    @Override
    public int hashCode() {
        // Matches equals: it uses the key's hash, and 0 for a null key.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[" + key + "] " + title + (mHasMultipleTasks ? " cti1=" + cti1Key + " cti2=" + cti2Key : "");
    }
}
