/*
 * Fold-device variant that re-prepares the unlock animation when the fold screen mode changes
 * while locked. onDisplayChange first latches the result of
 * mScreenModeObserver.runWhenScreenModeChange and, when set, makes mIsForcePrepare true if the
 * application's fold-large-screen flag equals the current DeviceConfigs reading. A forced prepare
 * lets the display callback proceed even without a display state change, and forceRepepareAnim
 * moves PREPARE back to PAUSE_WAIT so the following onScreenOff prepares again; showAnimation
 * clears both flags.
 */
package com.miui.home.launcher.common;

import android.util.Log;
import android.view.Display;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

public class UnlockAnimationStateMachineFold extends UnlockAnimationStateMachine {

    private boolean mIsUpdateScreenMode = false;
    private final FoldScreenModeObserver mScreenModeObserver = new FoldScreenModeObserver();
    private boolean mIsForcePrepare;

    public UnlockAnimationStateMachineFold(BaseLauncher launcher) {
        super(launcher);
    }

    /**
     * Unlike the base class, prepares without checking that the display is off, since
     * onDisplayChange calls this whenever the keyguard is locked.
     */
    @Override
    protected void onScreenOff() {

        Log.d("Launcher_UnlockAnimationStateMachine", "setPrepare on screen off");
        MemoryUtils.scheduleGcIdler();
        setPrepare();

    }

    @Override
    protected void showAnimation(String from) {
        mIsUpdateScreenMode = false;
        mIsForcePrepare = false;
        super.showAnimation(from);
    }


    @Override
    public void onDisplayChange() {
        checkForceRepepareAnim();
        int state = Utilities.getDisplayState(mLauncher);

        // The same display state is ignored unless a fold mode change forced a re-prepare.
        if (state == mOldDisplayState && !mIsForcePrepare) {
            return;
        }

        boolean isKeyguardLocked = Utilities.isKeyguardLocked(mLauncher);
        // Must run before onScreenOff: only the drop to PAUSE_WAIT lets setPrepare call
        // prepareAnimationForUnlock again.
        forceRepepareAnim(isKeyguardLocked);

        Log.d("Launcher_UnlockAnimationStateMachine", "onDisplayChange , isKeyguardLocked = " + isKeyguardLocked + "  , mIsUpdateScreenMode = " + mIsUpdateScreenMode + " , mIsForcePrepare = " + mIsForcePrepare);

        if (isKeyguardLocked) {
            onScreenOff();
        }

        if (state == Display.STATE_ON && mState == STATE.RESUME_WAIT) {
            Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
            showAnimation("onDisplayChange");
        }

        mOldDisplayState = state;
    }

    private void checkForceRepepareAnim() {
        boolean isInFoldLargeScreen = DeviceConfigs.isInFoldLargeScreenWithoutSplit(Application.getInstance());
        // The observer result is latched until showAnimation or a forced re-prepare clears it.
        if (!mIsUpdateScreenMode) {
            mIsUpdateScreenMode = mScreenModeObserver.runWhenScreenModeChange(() -> null);
        }
        if (mIsUpdateScreenMode) {
            mIsForcePrepare = Application.getInstance().isInFoldLargeScreenMode() == isInFoldLargeScreen;
        }
    }

    //lock状态时，根据状态强制刷新锁屏动画
    private void forceRepepareAnim(boolean isLocked) {
        // Acts only when an animation is already prepared and the keyguard is still locked.
        if (mState == STATE.PREPARE && isLocked && mIsForcePrepare) {
            setState(STATE.PAUSE_WAIT);
            mIsUpdateScreenMode = false;
            mIsForcePrepare = false;
            Log.i("Launcher_UnlockAnimationStateMachine", "FoldScreenMode change,so force reprepare lock animation!");
        }
    }

}
