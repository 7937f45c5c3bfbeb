/*
 * Home gesture variant for a split-screen state held by GestureSoscController. It picks the first
 * split task, changes the recents transition and hold-release handling, and turns checkIfStartHome
 * into a no-op. On hold release, only up type 10 outside the safe area goes to recents; every
 * other case returns home. The recents transition sends a state event and a broadcast, plays
 * haptic feedback when a root view exists, and dispatches with the HALF_HOME trigger mode.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.GestureHomeToRecentEvent;
import com.miui.home.recents.util.StateBroadcastUtils;

public class GestureModeHalfHome extends GestureModeHome {
    public GestureModeHalfHome(GlobalGestureDispatcherImpl globalGestureDispatcherImpl) {
        super(globalGestureDispatcherImpl);
    }

    @Override
    protected void initFirstSplitTask() {
        // State 0 picks the left or top task and state 1 the right or bottom task. Any other state
        // leaves the task null, so nothing is recorded.
        ActivityManager.RunningTaskInfo task = null;
        switch (GestureSoscController.getInstance().getState()) {
            case 0:
                task = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
                Log.d("GestureModeHalfHome", "initFirstSplitTask: getLeftOrTopRunningTaskInfo = " + task);
                break;
            case 1:
                task = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
                Log.d("GestureModeHalfHome", "initFirstSplitTask: getRightOrBottoRunningTaskInfo = " + task);
                break;
        }
        if (task != null) {
            // A task already marked as the first split task is skipped, so the value is not set
            // again.
            if (!ActivityManagerWrapper.getInstance().isSoscFirstSplitScreenTask(task)) {
                ActivityManagerWrapper.getInstance().setSoscFirstSplitRunningTaskInfo(task);
                preloadTasks();
            }
        }
    }

    @Override
    public void performHomeToRecents() {
        Log.e("GestureModeHalfHome", "performHomeToRecents");
        StateManager.Companion.getInstance().sendEvent(new GestureHomeToRecentEvent());
        StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");
        // Haptic feedback needs the launcher's root view, so it is skipped when either is null.
        if (this.mLauncher != null && this.mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this.mLauncher.getRootView());
        }
        // The tracker's up type is passed along so the dispatcher sees how the gesture ended.
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, mTracker.getUpType());
    }

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.HALF_HOME;
    }

    @Override
    protected void actionUpHomeHold() {
        switch (mTracker.getUpType()) {
            // Types 7 and 9 behave like the default branch and go home.
            case 7:
                // fall through
            case 9:
                performHomeToHome();
                break;
            case 10:
                // Type 10 goes to recents only when the lift is outside the safe area.
                if (!mTracker.isSafeArea()) {
                    performHomeToRecents();
                } else {
                    performHomeToHome();
                }
                break;
            default:
                performHomeToHome();
        }
    }

    @Override
    protected void checkIfStartHome() {
        // do nothing
    }

    private void preloadTasks() {
    }
}
