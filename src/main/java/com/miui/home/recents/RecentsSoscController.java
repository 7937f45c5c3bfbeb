/*
 * Tracks state callbacks from SoscSplitScreenController, keeping the latest state and running task
 * infos, and forwards bounds and states to a RecentsSoscStateHelper that recents queries. When a
 * committed change goes from half split (0 or 1) to normal (-1), the launcher is sent back to its
 * normal state on the main thread. This happens only if the launcher is in overview, no open
 * animation is running and the launcher is not on top. Pre-state callbacks are passed on only when
 * they match the current state or are 2 or -1. The lazily created singleton receives callbacks
 * only after addSoscSplitScreenListener registers it.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.util.Log;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;

public class RecentsSoscController implements SoscSplitScreenController.SoscSplitScreenListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RecentsSoscController sInstance;
    private RecentsSoscStateHelper mRecentsSoscStateHelper = new RecentsSoscStateHelper();
    /**
     * Starts at -1, which isNormalMode treats as normal mode.
     */
    private int mState = -1;
    private int mPreSoscState = -1;

    private ActivityManager.RunningTaskInfo mLeftOrTopRunningTaskInfo = null;
    private ActivityManager.RunningTaskInfo mRightOrBottomRunningTaskInfo = null;

    public static RecentsSoscController getInstance() {
        if (sInstance == null) {
            sInstance = new RecentsSoscController();
        }
        return sInstance;
    }

    public void addSoscSplitScreenListener() {
        SoscSplitScreenController.getInstance().addSoscSplitScreenListener(this);
    }

    @Override
    public void onInitSoscSplitScreen() {
    }

    @Override
    public void onPreSoScStateChanged(Rect rootBounds, Rect leftOrTopTaskBounds, Rect rightOrBottomTaskBounds,
                                      int reserve, boolean visible, boolean topLeftVisible, int reserve3, int reserve4) {
        if (isNeedPreChangedRecent(reserve)) {
            mPreSoscState = reserve;
            mRecentsSoscStateHelper.onPreSoScStateChanged(rootBounds, leftOrTopTaskBounds, rightOrBottomTaskBounds,
                    reserve, topLeftVisible, visible, reserve3, reserve4);
        }
    }


    /**
     * Accepts a pre-state equal to the committed state, or 2 or -1 regardless of state. For
     * example, with state 0, a pre-state of 0, 2 or -1 passes and a pre-state of 1 is dropped.
     */
    private boolean isNeedPreChangedRecent(int indicatorDirection) {
        if (getState() == indicatorDirection) {
            return true;
        }

        return indicatorDirection == 2 || indicatorDirection == -1;
    }

    @Override
    public void onSoScStateChanged(Rect rootBounds,
                                   Rect leftOrTopTaskBounds,
                                   Rect rightOrBottomTaskBounds,
                                   int state,
                                   ActivityManager.RunningTaskInfo leftOrTopTaskInfo,
                                   ActivityManager.RunningTaskInfo rightOrBottomTaskInfo,
                                   boolean visible,
                                   int mainStageTaskId,
                                   int position) {
        // This must run before mState is overwritten, since it compares the previous committed
        // state with the new one.
        fromRecentsToHome(mState, state);
        mState = state;
        mPreSoscState = state;
        mLeftOrTopRunningTaskInfo = leftOrTopTaskInfo;
        mRightOrBottomRunningTaskInfo = rightOrBottomTaskInfo;
        mRecentsSoscStateHelper.setSoScState(rootBounds, leftOrTopTaskBounds, rightOrBottomTaskBounds, state,
                leftOrTopTaskInfo, rightOrBottomTaskInfo, visible, mainStageTaskId, position);
    }


    @Override
    public void onTaskStageChanged(int taskId, int stage, boolean visible) {
    }

    @Override
    public void onStagePositionChanged(int stagePosition, int stage) {
    }

    public ActivityManager.RunningTaskInfo getSplitTaskInfo() {
        return mRecentsSoscStateHelper.getSplitTaskInfo();
    }

    private void fromRecentsToHome(int fromState, int toState) {
        // The states are passed in as arguments, so the check on the main thread uses this
        // transition even if mState changes before it runs.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                () -> {
            final BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                Log.d("RecentsSoscController", "fromRecentsToHome: launcher is null");
                return;
            }

            final BaseRecentsImpl baseRecents =
                    Application.getLauncherApplication().getRecentsImpl();
            if (baseRecents == null) {
                Log.d("RecentsSoscController", "fromRecentsToHome: baseRecents is null");
                return;
            }

            // Every condition must hold: half split to normal, no app-open animation, launcher in
            // overview, and recents reporting that the launcher is not on top.
            if (isHalfSplitMode(fromState) && isNormalMode(toState) && !isOpenAnimRunning(launcher)
                    && launcher.isInState(LauncherState.OVERVIEW) && !baseRecents.isLauncherOnTop()) {
                launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                Log.d("RecentsSoscController", "fromRecentsToHome: ");
            }
        });
    }

    private boolean isOpenAnimRunning(BaseLauncher launcher) {
        LauncherAppTransitionManager appTransitionManager = launcher.getAppTransitionManager();
        // A launcher without a transition manager counts as having no open animation running.
        return appTransitionManager != null && appTransitionManager.isOpenAnimRunning();
    }

    public RecentsSoscStateHelper getRecentStateHelp() {
        return mRecentsSoscStateHelper;
    }

    public int getState() {
        return mState;
    }

    public boolean isHalfSplitMode() {
        // Reads the committed state. The private overload below checks an explicit state during a
        // transition instead.
        return getState() == 0 || getState() == 1;
    }

    // Predicted state 0 maps to position 1, state 1 to position 0, anything else to -1.
    public int getLaunchHalfSplitTaskPosition() {
        return mRecentsSoscStateHelper.getPredictState() != 0 ?
                mRecentsSoscStateHelper.getPredictState() == 1 ?
                        0 : -1 : 1;
    }

    private boolean isHalfSplitMode(int state) {
        return state == 0 || state == 1;
    }

    /**
     * -1 is the only state treated as normal.
     */
    private boolean isNormalMode(int state) {
        return state == -1;
    }
}
