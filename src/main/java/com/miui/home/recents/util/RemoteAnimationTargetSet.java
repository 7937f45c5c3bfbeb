package com.miui.home.recents.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceControl;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SurfaceControlCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;
import java.util.function.Predicate;

public class RemoteAnimationTargetSet {
    public final RemoteAnimationTargetCompat[] apps;
    /**
     * Appliers whose transactions must be applied before the targets may be released; release()
     * takes one per call.
     */
    private final Queue<SyncRtSurfaceTransactionApplierCompat> mDependentTransactionAppliers = new ArrayDeque(1);
    public final RemoteAnimationTargetCompat[] unfilteredApps;
    public final int targetMode;
    /** The dock divider and divider background targets among the unfiltered ones. */
    public final RemoteAnimationTargetCompat[] dockDividers;
    /** The task of the app being opened, when the caller knows it. */
    private ActivityManager.RunningTaskInfo mAppTaskInfo;

    /**
     * Matching targets keep their input order, so apps[0] is the first target whose mode equals
     * targetMode. unfilteredApps keeps the array exactly as passed, including null.
     */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, int targetMode) {
        this(remoteAnimationTargetCompatArr, targetMode, null);
    }

    /**
     * The non-app targets (home, wallpaper, element) join the unfiltered targets after the given
     * ones, so the home and element lookups see them, but never the mode-filtered apps.
     */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, int targetMode,
            RemoteAnimationTargetCompat[] nonApps) {
        ArrayList arrayList = new ArrayList();
        if (remoteAnimationTargetCompatArr != null) {
            for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : remoteAnimationTargetCompatArr) {
                if (remoteAnimationTargetCompat.mode == targetMode) {
                    arrayList.add(remoteAnimationTargetCompat);
                }
            }
        }
        this.unfilteredApps = concat(remoteAnimationTargetCompatArr, nonApps);
        this.apps = (RemoteAnimationTargetCompat[]) arrayList.toArray(new RemoteAnimationTargetCompat[arrayList.size()]);
        this.targetMode = targetMode;
        ArrayList<RemoteAnimationTargetCompat> dividers = new ArrayList<>();
        if (remoteAnimationTargetCompatArr != null) {
            for (RemoteAnimationTargetCompat target : remoteAnimationTargetCompatArr) {
                if (target.isDockDividerOrBackground()) {
                    dividers.add(target);
                }
            }
        }
        this.dockDividers = dividers.toArray(new RemoteAnimationTargetCompat[0]);
    }

    /**
     * Only the targets of one split side: launch position 2 keeps the left (or top) half, any
     * other position the right (or bottom) half, judged against the bounds of all targets of the
     * mode. A target that fills those bounds alone belongs to either side. When none is on that
     * side, unfilteredApps is null.
     */
    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, int targetMode,
            int launchPosition) {
        this(filterSplitSide(remoteAnimationTargetCompatArr, targetMode, launchPosition), targetMode,
                (RemoteAnimationTargetCompat[]) null);
    }

    private static RemoteAnimationTargetCompat[] filterSplitSide(RemoteAnimationTargetCompat[] targets,
            int targetMode, int launchPosition) {
        if (targets == null) {
            return null;
        }
        Rect all = new Rect();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == targetMode && !target.isDockDividerOrBackground()) {
                all.union(target.sourceContainerBounds);
            }
        }
        boolean topAndBottom = all.height() > all.width();
        ArrayList<RemoteAnimationTargetCompat> side = new ArrayList<>();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode != targetMode || target.isDockDividerOrBackground()) {
                continue;
            }
            Rect bounds = target.sourceContainerBounds;
            boolean firstHalf = topAndBottom ? bounds.centerY() < all.centerY() : bounds.centerX() < all.centerX();
            if (bounds.equals(all) || firstHalf == (launchPosition == 2)) {
                side.add(target);
            }
        }
        return side.isEmpty() ? null : side.toArray(new RemoteAnimationTargetCompat[0]);
    }

    /** The given set with one more app target added after its own ones. */
    public RemoteAnimationTargetSet(RemoteAnimationTargetSet targetSet, RemoteAnimationTargetCompat extraApp) {
        this.apps = concat(targetSet.apps, new RemoteAnimationTargetCompat[] {extraApp});
        this.unfilteredApps = concat(targetSet.unfilteredApps, new RemoteAnimationTargetCompat[] {extraApp});
        this.targetMode = targetSet.targetMode;
        this.dockDividers = targetSet.dockDividers;
    }

    private static RemoteAnimationTargetCompat[] concat(RemoteAnimationTargetCompat[] first,
            RemoteAnimationTargetCompat[] second) {
        if (second == null || second.length == 0) {
            return first;
        }
        if (first == null) {
            return second;
        }
        RemoteAnimationTargetCompat[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    public ActivityManager.RunningTaskInfo getAppTaskInfo() {
        return mAppTaskInfo;
    }

    public void setAppTaskInfo(ActivityManager.RunningTaskInfo appTaskInfo) {
        mAppTaskInfo = appTaskInfo;
    }

    /** True when an app target runs in the multi-window windowing mode, as split tasks do. */
    public boolean isMultiWindow() {
        for (RemoteAnimationTargetCompat target : this.apps) {
            if (target.windowMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
                return true;
            }
        }
        return false;
    }

    /** The surfaces of the mode-filtered app targets, in target order. */
    public SurfaceControl[] getTargetAppSurfaceControls() {
        ArrayList<SurfaceControl> surfaces = new ArrayList<>();
        for (RemoteAnimationTargetCompat target : this.apps) {
            if (target.leash != null && target.leash.mSurfaceControl != null) {
                surfaces.add(target.leash.mSurfaceControl);
            }
        }
        return surfaces.toArray(new SurfaceControl[0]);
    }

    /** Hides the leash of the element (island) target, if there is one. */
    public void hideElementTarget() {
        RemoteAnimationTargetCompat elementTarget = getElementTarget();
        if (elementTarget != null && elementTarget.leash != null) {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            transaction.hide(elementTarget.leash.mSurfaceControl);
            transaction.apply();
        }
    }

    public void hideAppTarget() {
        hideAppTarget(null);
    }

    /** Hides the leash of every app target whose task id the filter accepts; all of them when null. */
    public void hideAppTarget(Predicate<Integer> taskIdFilter) {
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        for (RemoteAnimationTargetCompat target : this.apps) {
            if (target.leash != null && (taskIdFilter == null || taskIdFilter.test(target.taskId))) {
                transaction.hide(target.leash.mSurfaceControl);
            }
        }
        transaction.apply();
    }

    public RemoteAnimationTargetCompat[] getDockDivider() {
        return this.dockDividers;
    }

    /** True when the filtered targets hold two or more tasks, as a split pair does. */
    public boolean hasMultiTask() {
        int tasks = 0;
        for (RemoteAnimationTargetCompat target : this.apps) {
            if (target.taskId != -1 && !target.isDockDividerOrBackground()) {
                tasks++;
            }
        }
        return tasks > 1;
    }

    /** The first unfiltered target that the system marks as an element (island) target, or null. */
    public RemoteAnimationTargetCompat getElementTarget() {
        if (this.unfilteredApps != null) {
            for (RemoteAnimationTargetCompat target : this.unfilteredApps) {
                if (target.isElement) {
                    return target;
                }
            }
        }
        return null;
    }

    public void printAllUnfilteredRemoteAnimationTarget() {
        int length = this.unfilteredApps.length;
        for (int i = 0; i < length; i++) {
            Log.d("RemoteAnimationTargetSet", i + ", " + this.unfilteredApps[i].toString());
        }
    }

    /**
     * Searches only the mode-filtered targets and returns the first match, or null.
     */
    public RemoteAnimationTargetCompat findTask(int taskId) {
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : this.apps) {
            if (remoteAnimationTargetCompat.taskId == taskId) {
                return remoteAnimationTargetCompat;
            }
        }
        return null;
    }

    /**
     * Searches the unfiltered targets, so this target is found even when its mode differs from
     * targetMode.
     */
    public RemoteAnimationTargetCompat getHomeTarget() {
        if (this.unfilteredApps == null) {
            return null;
        }
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : this.unfilteredApps) {
            if (remoteAnimationTargetCompat.activityType == 2) {
                return remoteAnimationTargetCompat;
            }
        }
        return null;
    }

    public SurfaceControlCompat getHomeSurfaceControlCompat() {
        RemoteAnimationTargetCompat homeTarget = getHomeTarget();
        if (homeTarget != null) {
            return homeTarget.leash;
        }
        return null;
    }

    public RemoteAnimationTargetCompat getFirstTarget() {
        RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr = this.apps;
        if (remoteAnimationTargetCompatArr == null || remoteAnimationTargetCompatArr.length < 1) {
            return null;
        }
        return this.apps[0];
    }

    public boolean isTranslucent() {
        RemoteAnimationTargetCompat firstTarget = getFirstTarget();
        if (firstTarget != null) {
            return firstTarget.isTranslucent;
        }
        return false;
    }

    /**
     * Targets are released only once the applier queue is empty. With N queued appliers, each
     * applied transaction triggers the next poll, and the release runs after the Nth one.
     */
    public void release() {
        SyncRtSurfaceTransactionApplierCompat applier = mDependentTransactionAppliers.poll();
        if (applier == null) {
            if (this.unfilteredApps != null) {
                for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : this.unfilteredApps) {
                    remoteAnimationTargetCompat.release();
                }
            }
            return;
        }
        // Defer releasing until the pending applier has applied its transaction
        applier.addAfterApplyCallback(this::release);
    }
}
