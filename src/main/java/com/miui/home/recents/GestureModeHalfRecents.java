/*
 * Recents gesture variant for split screen that adjusts the split ratio while the gesture is held.
 * At gesture start it captures the left or top width as a fraction of the root width. Entering
 * hold sets the ratio to 0.5 unless the split is minimized, and going back to dragging restores
 * the captured ratio. Returning home queues state work on the main thread executor and dispatches
 * with the HALF_RECENT trigger mode.
 */
package com.miui.home.recents;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.GestureRecentUpEvent;
import com.miui.home.recents.util.StateBroadcastUtils;

public class GestureModeHalfRecents extends GestureModeRecents {
    /**
     * -1 marks that no ratio has been captured. resetSplitRatioBeforeHold returns it to that
     * value.
     */
    private float mSplitRatioBeforeHold = -1f;

    public GestureModeHalfRecents(GlobalGestureDispatcherImpl dispatcher) {
        super(dispatcher);
    }

    @Override
    protected void resetSplitRatioBeforeHold() {
        this.mSplitRatioBeforeHold = -1f;
    }

    @Override
    public void onStartGesture() {
        super.onStartGesture();
        // Example: a left or top width of 720 with a root width of 1080 gives about 0.667, and 540
        // gives 0.5.
        float ratio = GestureSoscController.getInstance().getLeftOrTopBounds().width() * 1.0f / GestureSoscController.getInstance().getRootBounds().width();
        mSplitRatioBeforeHold = ratio;
    }

    @Override
    public void onChangeToHoldState() {
        // When minimized the ratio is left alone, so only the parent's hold handling runs.
        if (GestureSoscController.getInstance().isMinimized()) {
            super.onChangeToHoldState();
        } else {
            SoscSplitScreenController.getInstance().setSplitRatio(0.5f);
            super.onChangeToHoldState();
        }
    }

    @Override
    public void onResetToDragState() {
        // The ratio is restored before the parent resets its state, undoing the 0.5 set on
        // entering hold.
        SoscSplitScreenController.getInstance().setSplitRatio(mSplitRatioBeforeHold);
        super.onResetToDragState();
    }

    @Override
    public void performRecentsToHome() {
        // The state event, broadcast, overview exit and half-split setup run later on the main
        // thread. Haptics and dispatch below run at once on the calling thread, so the dispatch
        // may happen before this block.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(true, true));
            StateBroadcastUtils.sendStateBroadcast(mContext, "toHome", "gesture");
            if (mLauncher != null) {
                mLauncher.getStateManager().exitOverviewStateIfNeed(true, false);
            }
            LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        });
        if (this.mLauncher != null && this.mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this.mLauncher.getRootView());
        }
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.HomeMode, mTracker.getUpType());
    }

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.HALF_RECENT;
    }
}
