/*
 * Tracks launcher lifecycle and screen events to decide when the launcher plays its unlock
 * ("present") animation and when to send the updater dialog broadcast. A pause moves IDLE to
 * PAUSE_WAIT, with a 400 ms fallback back to IDLE. A stop or screen-off while locked then turns
 * PAUSE_WAIT into PREPARE through setPrepare, which has the launcher prepare the animation.
 * Resume, window focus, user present or the display turning on then play it through showAnimation,
 * either at once or after a 400 ms delay in RESUME_WAIT, and return to IDLE. The two delayed
 * runnables are posted and cancelled through the Utilities view helpers, and all entry points
 * share mState and the dialog flag.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.compat.UserPresentAnimationCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.SpecialFDeviceGestureHelper;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.LooperExecutor;

import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class UnlockAnimationStateMachine implements DeviceConfig.onScreenSizeChangedListener {
    /**
     * Fallback posted by onPause: if no stop or screen-off turns PAUSE_WAIT into PREPARE within
     * 400 ms, the machine drops back to IDLE so a plain pause does not leave it waiting.
     */
    private Runnable mResetIdleStateRunnable = () -> {
        Log.d("Launcher_UnlockAnimationStateMachine", "mResetIdleStateRunnable");
        mState = STATE.IDLE;
    };
    protected BaseLauncher mLauncher;
    private LooperExecutor mLooperExecutor;
    protected int mOldDisplayState;
    protected STATE mState = STATE.IDLE;
    /**
     * Armed by a prepare (setPrepare, or onPause leaving RESUME_WAIT) and consumed by
     * sendMessageToShowUpdaterDialog, so the updater broadcast goes out at most once per arming.
     */
    private boolean mShowUpdaterDialog = false;
    private Runnable mShowUpdaterDialogRunnable = null;
    /**
     * One-shot veto checked by setPrepare: when false, the next prepare is skipped, the state
     * returns to IDLE and the flag is set back to true.
     */
    private boolean mCanShowUnlockAnim = true;

    /**
     * Delayed show used in RESUME_WAIT; focus, user present, display on and pause remove it before
     * acting, so the animation is not played twice or after a pause.
     */
    protected Runnable mResumeShowAnimationRunnable = () -> showAnimation("onResume");

    protected void setState(STATE s) {
        mState = s;
        Log.d("Launcher_UnlockAnimationStateMachine", "setState:" + s);
    }

    private void setDialogState(boolean needShowDialog) {
        mShowUpdaterDialog = needShowDialog;
    }

    /**
     * IDLE means nothing is pending, PAUSE_WAIT means paused and waiting to see whether the screen
     * locks, PREPARE means the animation is prepared and waiting to be shown, RESUME_WAIT means
     * resumed with a delayed show posted.
     */
    enum STATE {IDLE, PREPARE, PAUSE_WAIT, RESUME_WAIT}

    /**
     * Records the current display state so onDisplayChange reacts only to real transitions, and
     * registers for screen size changes, which onDestroy unregisters.
     */
    public UnlockAnimationStateMachine(BaseLauncher launcher) {
        mLauncher = launcher;
        mLooperExecutor = new LooperExecutor(UiThreadHelper.getBackgroundLooper());
        mOldDisplayState = Utilities.getDisplayState(Application.getInstance());
        DeviceConfig.addScreenSizeChangedListener(this);
    }

    public void onPause() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onPause = " + mState);
        // Paused before the delayed show fired: it is cancelled and the state falls back to
        // PREPARE so the next resume or focus shows the animation, and the dialog is re-armed.
        if (mState == STATE.RESUME_WAIT) {
            Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
            setState(STATE.PREPARE);
            setDialogState(true);
            Log.d("Launcher_UnlockAnimationStateMachine", "remove mResumeShowAnimationRunnable");
        } else if (mState == STATE.IDLE) {
            // A pause from IDLE may precede a lock; removing the reset runnable before posting it
            // restarts the 400 ms window on repeated pauses instead of stacking callbacks.
            setState(STATE.PAUSE_WAIT);
            Utilities.useViewToRemoveCallbacks(mResetIdleStateRunnable);
            Utilities.useViewToPostDelay(mResetIdleStateRunnable, 400);
        }
    }

    public void onStop() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onStop = " + mState);
        // Only a locked or dark screen makes the next return an unlock; otherwise open floating
        // views are closed instead.
        if (this.checkLockScreenOrScreenOff()) {
            Log.d("Launcher_UnlockAnimationStateMachine", "setPrepare onstop");
            setPrepare();
        } else {
            if (Application.getLauncher() != null) {
                AbstractFloatingView.closeOpenViews(Application.getLauncher().getDragLayer(), false, 4096);
            }
        }
    }

    /**
     * isLockScreen runs on the background looper and the caller waits at most 50 ms; a timeout,
     * interruption or failure returns false, so onStop then treats the screen as unlocked.
     */
    private boolean checkLockScreenOrScreenOff() {
        FutureTask<Boolean> futureTask = new FutureTask<>(this::isLockScreen);
        mLooperExecutor.execute(futureTask);
        try {
            return futureTask.get(50, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.d("Launcher_UnlockAnimationStateMachine", "checkLockScreenOrScreenOff", e);
        }
        return false;
    }

    public void onDisplayChange() {
        // Callbacks that repeat the last seen display state do nothing.
        int state = Utilities.getDisplayState(mLauncher);
        if (state == mOldDisplayState) {
            return;
        }
        Log.d("Launcher_UnlockAnimationStateMachine", "mOldDisplayState = " + mOldDisplayState + " onDisplayChange = " + state);
        // Screen going off while locked prepares; screen coming on while a delayed show is pending
        // plays it immediately instead of waiting out the 400 ms.
        if (state == Display.STATE_OFF && Utilities.isKeyguardLocked(mLauncher)) {
            onScreenOff();
        }
        if (state == Display.STATE_ON) {
            if (mState == STATE.RESUME_WAIT) {
                Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
                showAnimation("onDisplayChange");
            }
        }
        mOldDisplayState = state;
    }

    protected void onScreenOff() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onScreenOff = " + mState);
        // Prepares only while the display still reports off at call time; the fold subclass
        // overrides this without that check.
        if (Utilities.getDisplayState(mLauncher) == Display.STATE_OFF) {
            Log.d("Launcher_UnlockAnimationStateMachine", "setPrepare on screen off");
            MemoryUtils.scheduleGcIdler();
            setPrepare();
        }
    }

    /**
     * Unlike onScreenOff, prepares without checking the display state.
     */
    public void onScreenOffFromReceiver() {
        Log.d("Launcher_UnlockAnimationStateMachine", "setPrepare on screen off from receiver");
        setPrepare();
        MemoryUtils.scheduleGcIdler();
    }

    protected void setPrepare() {
        Log.d("Launcher_UnlockAnimationStateMachine", "setPrepare = " + mState);
        // Prepares only from PAUSE_WAIT and only when no floating view is open on the drag layer;
        // in any other state this is a no-op, so a second screen-off after PREPARE changes
        // nothing.
        if (mState == STATE.PAUSE_WAIT && AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) == null) {
            if (!mCanShowUnlockAnim) {
                mState = STATE.IDLE;
                mCanShowUnlockAnim = true;
                Log.d("Launcher_UnlockAnimationStateMachine", "can not show unlock anim");
                return;
            }
            Utilities.useViewToRemoveCallbacks(mResetIdleStateRunnable);
            Trace.beginSection("prepare_animation");
            // The launcher decides whether an animation is needed; if not, the state stays
            // PAUSE_WAIT with its reset runnable removed (onResume later clears it), but the
            // dialog is still armed.
            boolean needLauncherAnim = mLauncher.prepareAnimationForUnlock();
            Trace.endSection();
            if (needLauncherAnim) {
                setState(STATE.PREPARE);
            }
            setDialogState(true);
        }
    }

    public void onWindowFocus() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onWindowFocus:" + mState);
        Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
        // Focus while not visible only cancels the delayed show and keeps the state for a later
        // trigger.
        if (mLauncher.isVisible()) {
            showAnimation("onWindowFocus");
            sendMessageToShowUpdaterDialog("onWindowFocus");
        }
    }

    protected void showAnimation(String from) {
        // While the keyguard is occluded nothing is shown and the state is left unchanged, so a
        // later trigger can still play the animation.
        if (Utilities.isKeyguardOccluded(mLauncher)) {
            Log.d("Launcher_UnlockAnimationStateMachine", "showAnimation: should not show, because isKeyguardOccluded");
            return;
        }

        Log.d("Launcher_UnlockAnimationStateMachine", "showAnimation = " + mState);
        // Plays only from PREPARE or RESUME_WAIT and ignores IDLE and PAUSE_WAIT, so the repeated
        // calls from focus, resume, user present and display-on after the first one do nothing.
        if (mState == STATE.PREPARE || mState == STATE.RESUME_WAIT) {
            Utilities.useViewToRemoveCallbacks(mResetIdleStateRunnable);
            Log.i("Launcher_UnlockAnimationStateMachine", "showAnimation:" + from);
            Trace.beginSection("show_animation");
            mLauncher.showPresent();
            Trace.endSection();
            setState(STATE.IDLE);
        }
    }

    public void onResume() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onResume = " + mState);
        Utilities.useViewToRemoveCallbacks(mResetIdleStateRunnable);
        // Example: from PREPARE on a MIUI 13+ and Android 12+ device not marked low-level, the
        // animation plays here and the state becomes IDLE; on other devices the CPU and main and
        // render threads may be boosted for 1000 ms and the show is delayed 400 ms in RESUME_WAIT.
        if (mState == STATE.PREPARE) {
            Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
            if (HyperOsVersionUtils.ATLEAST_MIUI_13 && AndroidVersionUtils.ATLEAST_S
                    && !DeviceLevelUtils.isLowLevelDeviceFromFolme()) {
                //miui13及安卓12以上的非低端设备，直接播放动画
                showAnimation("onResume");
            } else {
                if (mLauncher != null && mLauncher.shouldShowUserPresentAnimation()) {
                    CPUBooster.getInstance().boostCpuToMax(1000);
                    BoostRtHelper.getInstance().boostMainThreadAndRenderThread(1000, mLauncher.getRootView(), 5);
                }
                Utilities.useViewToPostDelay(mResumeShowAnimationRunnable, 400);
                setState(STATE.RESUME_WAIT);
            }
        } else if (mState == STATE.PAUSE_WAIT) {
            // Resumed without a lock in between, so the pending pause is simply cleared.
            setState(STATE.IDLE);
        }
        sendMessageToShowUpdaterDialog("onResume");
    }

    public void onUserPresent() {
        Log.d("Launcher_UnlockAnimationStateMachine", "onUserPresent:" + mState);
        // On the special device in folded mode the animation is reset and the state goes back to
        // PAUSE_WAIT instead of playing, so a later stop or screen-off can prepare again.
        if (DeviceTypeUtils.isSpecialDevice() && SpecialFDeviceGestureHelper.getInstance().isInSFDeviceFoldedMode()) {
            mState = STATE.PAUSE_WAIT;
            mLauncher.getUserPresentAnimation().resetAnimation();
            return;
        }
        Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
        showAnimation("onUserPresent");
        sendMessageToShowUpdaterDialog("onUserPresent");
    }

    /**
     * Any one of screen not on, keyguard locked or display off counts as a lock screen.
     */
    public boolean isLockScreen() {
        return !Utilities.isScreenOn(mLauncher) || Utilities.isKeyguardLocked(mLauncher) || Utilities.getDisplayState(mLauncher) == Display.STATE_OFF;
    }

    private void sendMessageToShowUpdaterDialog(String from) {
        if (!mShowUpdaterDialog) {
            return;
        }
        Log.d("Launcher_UnlockAnimationStateMachine", "showUpdateDialog:" + from);
        setDialogState(false);
        // The runnable is created once and reused; on the parallel executor it reads the secure
        // setting, which defaults to 0 when unset, and broadcasts only for a non-zero type.
        if (mShowUpdaterDialogRunnable == null) {
            mShowUpdaterDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    Context context = mLauncher;
                    if (context == null) {
                        return;
                    }
                    int dialogType = Settings.Secure.getInt(context.getContentResolver(), "updater_dialog_type", 0);
                    Log.d("Launcher_UnlockAnimationStateMachine", "show updater dialog, mDialogType = " + dialogType);
                    if (dialogType != 0) {
                        Intent intent = new Intent("com.android.updater.intent.ACTION_SHOW_DIALOG");
                        intent.setPackage("com.android.updater");
                        intent.putExtra("type", dialogType);
                        context.sendBroadcast(intent);
                    }
                }
            };
        }
        AsyncTaskExecutorHelper.getParallelExecutor().execute(mShowUpdaterDialogRunnable);
    }

    public void setCanShowUnlockAnim(boolean canShowUnlockAnim) {
        mCanShowUnlockAnim = canShowUnlockAnim;
    }

    /**
     * Removes pending callbacks and nulls both runnables, then unregisters the screen size
     * listener added in the constructor.
     */
    public void onDestroy() {
        if (mResetIdleStateRunnable != null) {
            Utilities.useViewToRemoveCallbacks(mResetIdleStateRunnable);
            mResetIdleStateRunnable = null;
        }
        if (mResumeShowAnimationRunnable != null) {
            Utilities.useViewToRemoveCallbacks(mResumeShowAnimationRunnable);
            mResumeShowAnimationRunnable = null;
        }
        DeviceConfig.removeScreenSizeChangedListener(this);
    }

    @Override
    public void onScreenSizeChanged() {
        // A size change while prepared or waiting abandons the unlock animation: the state goes to
        // IDLE, the user-present animation is reset and the shortcut menu layer is made fully
        // opaque.
        if (STATE.PREPARE == mState || STATE.RESUME_WAIT == mState) {
            mState = STATE.IDLE;
            BaseLauncher baseLauncher = Application.getLauncher();
            if (baseLauncher == null) {
                return;
            }
            Optional.ofNullable(baseLauncher.getUserPresentAnimation()).ifPresent(UserPresentAnimationCompat::resetAnimation);
            Optional.ofNullable(baseLauncher.getShortcutMenuLayer()
            ).ifPresent(shortcutMenuLayer -> shortcutMenuLayer.setAlpha(1));
        }
    }
}
