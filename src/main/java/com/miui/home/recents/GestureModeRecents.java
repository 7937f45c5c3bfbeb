/*
 * Drives the recents gesture from touch input. While dragging, each move recalculates task
 * positions and sends progress to the state manager. Hold entry and exit follow tracker flags, and
 * a lift or cancel ends the gesture either at home or resting in recents. Each phase is reported
 * in turn to the state manager, the event bus and the global gesture dispatcher under the RECENT
 * trigger mode.
 */
package com.miui.home.recents;

import android.util.Log;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.GestureRecentDownEvent;
import com.miui.home.recents.event.GestureRecentMoveEvent;
import com.miui.home.recents.event.GestureRecentMoveEventInfo;
import com.miui.home.recents.event.GestureRecentUpEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.views.TaskView;

public class GestureModeRecents extends GestureMode {
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;

    public GestureModeRecents(GlobalGestureDispatcherImpl globalGestureDispatcherImpl) {
        this.mGlobalGestureDispatcher = globalGestureDispatcherImpl;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d("MiuiPadHome_GestureModeRecents", "onTouchEvent     event.getActionMasked()=" + event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                // The hold flag at lift time picks the ending: a hold ends through actionUpHold
                // and a drag through actionUpDrag. The split-ratio hook runs after either one.
                if (this.mTracker.isInHoldState()) {
                    actionUpHold();
                } else {
                    actionUpDrag();
                }
                resetSplitRatioBeforeHold();
                break;

            }
            case MotionEvent.ACTION_MOVE: {
                // While holding, moves no longer update task positions or send drag progress.
                if (!this.mTracker.isInHoldState()) {
                    actionMoveRecentsDrag();
                }
                break;
            }
        }
    }

    private void actionUpHold() {
        int upType = this.mTracker.getUpType();
        // From hold, up types 5 and 10 both go home. Any other type rests in recents with the hold
        // flag set, so the hold's blur and event are undone there.
        if (upType == 5 || upType == 10) {
            performRecentsToHome();
        } else {
            performRecentsRest(true);
        }
    }

    private void actionUpDrag() {
        // From a drag, only up type 5 goes home; up type 10 stays in recents here, unlike in
        // actionUpHold.
        if (this.mTracker.getUpType() == 5) {
            performRecentsToHome();
        } else {
            performRecentsRest(false);
        }
    }

    @Override
    public void onStartGesture() {
        // Start is announced in order: the state-manager down event, then the bus start message,
        // then the dispatcher.
        super.onStartGesture();
        StateManager.Companion.getInstance().sendEvent(new GestureRecentDownEvent());
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureStartRecentsModeEvent());
        this.mGlobalGestureDispatcher.dispatchGestureStart(triggerMode());
    }

    @Override
    public void onChangeToHoldState() {
        super.onChangeToHoldState();
        Log.e("MiuiPadHome_GestureModeRecents", "onChangeToHoldState");
        // Move event code 2 marks hold entry and carries the tracker's current progress. Blur is
        // reset before the dispatcher hears of the hold.
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(2, new GestureRecentMoveEventInfo(this.mTracker.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsHoldStateEvent());
        BlurUtils.resetBlurWhenDontUseNoBlurTypeWhenRecents(mLauncher, true);
        this.mGlobalGestureDispatcher.dispatchHolding(triggerMode());
    }

    @Override
    public boolean isToHoldState() {
        return this.mTracker.isTailCatcherHold();
    }

    @Override
    public void onResetToDragState() {
        super.onResetToDragState();
        Log.e("MiuiPadHome_GestureModeRecents", "exitRecentsHoldState");
        // Code 3 marks leaving hold. Blur returns to full strength 1.0, the same steps
        // performRecentsRest takes when a hold ends in recents.
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(3, new GestureRecentMoveEventInfo(this.mTracker.getPer())));
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureExitRecentsHoldStateEvent());
        BlurUtils.fastBlurWhenDontUseNoBlurTypeWhenRecents(mLauncher, 1.0f, true);
    }

    @Override
    public boolean isResetToDragState() {
        return this.mTracker.isSlideBackByRecent();
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    @Override
    public void updateGestureOperations() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        // Example: with the nav bar shown and the gesture line visible, bottom up, left and right
        // are all added. With the gesture line hidden, only bottom up is added. With neither
        // condition, no bottom swipe is added. Three- and four-finger swipes up are added in every
        // case.
        if (recentsImpl != null && (recentsImpl.isShowNavBar() || recentsImpl.isHideGestureLine())) {
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
            if (!recentsImpl.isHideGestureLine()) {
                addGestureOperation(GestureOperationHelper.BOTTOM_1_LEFT);
                addGestureOperation(GestureOperationHelper.BOTTOM_1_RIGHT);
            }
        }
        addGestureOperation(GestureOperationHelper.SCREEN_3_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_4_UP);
    }

    public void actionMoveRecentsDrag() {
        Log.e("MiuiPadHome_GestureModeRecents", "actionMoveRecentsDrag");
        // Positions are recalculated before progress is read, so move event code 1 carries the
        // value for this move.
        this.mTracker.calculateTaskPosition();
        StateManager.Companion.getInstance().sendEvent(new GestureRecentMoveEvent(1, new GestureRecentMoveEventInfo(this.mTracker.getPer())));
    }

    public void performRecentsToHome() {
        Log.e("MiuiPadHome_GestureModeRecents", "performRecentsToHome");
        // The state-manager event, foreground-task clear, home broadcast and overview exit are
        // queued on the main thread. The haptic feedback and dispatcher call below run directly on
        // the calling thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(true, true));
            ForegroundTaskHelper.getInstance().clearForegroundTasks();
            StateBroadcastUtils.sendStateBroadcast(mContext, "toHome", "gesture");
            Launcher launcher = mLauncher;
            if (launcher != null) {
                launcher.getStateManager().exitOverviewStateIfNeed(true, false);
            }
        });
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
        this.mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.HomeMode, this.mTracker.getUpType());
    }

    public void performRecentsRest(boolean isToHoldState) {
        Log.e("MiuiPadHome_GestureModeRecents", "performRecentsRest");
        // The running task's view is shown again with its header reset before settling in recents.
        // This is skipped when no running task is known or the recents view is absent.
        if (this.mRunningTaskInfo != null) {
            int taskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
            Log.e("MiuiPadHome_GestureModeRecents", "runningTaskId " + taskId);
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                TaskView taskView = this.mLauncher.getRecentsView().getTaskView(taskId);
                if (taskView != null) {
                    taskView.setHeaderTranslationAndAlpha(0.0f, 0.0f, 1.0f);
                }
                mLauncher.getRecentsView().setRunningTaskHidden(taskId, false);
            }
        }
        // The first flag, false, marks this as not going home; the second passes whether the
        // gesture ended from hold.
        StateManager.Companion.getInstance().sendEvent(new GestureRecentUpEvent(false, isToHoldState));
        StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");
        // Only a hold that ends in recents needs the exit-hold message and full blur.
        if (isToHoldState) {
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureExitRecentsHoldStateEvent());
            BlurUtils.fastBlurWhenDontUseNoBlurTypeWhenRecents(mLauncher, 1.0f, true);
        }
        this.mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, this.mTracker.getUpType());
    }

    /**
     * Empty hook called after every lift or cancel; subclasses can override it.
     */
    protected void resetSplitRatioBeforeHold() {
    }

    @Override
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.RECENT;
    }
}
