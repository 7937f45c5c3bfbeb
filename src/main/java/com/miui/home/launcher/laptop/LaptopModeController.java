/*
 * Applies changes to the laptop mode setting, delaying the switch while laptop mode is enabled and
 * the device is in half sosc split mode. laptopModeChanged cancels any earlier wait, then either
 * starts a 2000 ms wait on the main looper or switches at once. The wait ends when the timeout
 * fires or when endWaitSosc reposts the same task right away. The task runs the switch only if the
 * shared state still says waiting, so whichever ending comes first wins and the other finds the
 * state normal and does nothing. A real change leaves the dock mode, runs a fade-out animation
 * whose callback stores the new mode, and sends a broadcast.
 */
package com.miui.home.launcher.laptop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.laptop.anim.LauncherFadeOutScaleAnim;
import com.miui.home.launcher.laptop.utils.LaptopModeUtils;

import java.util.Optional;

public class LaptopModeController {
    private final Context mContext;
    private final WaitSoscHideAddExecuteLaptop mWaitSoscHideAddExecuteLaptop;

    public LaptopModeController(Context context) {
        mContext = context;
        // One Runnable serves both the timeout and endWaitSosc. Resetting the state to normal
        // before switching makes any second run log and return.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!isWaitingSosc()) {
                    Log.i(TAG, "current state = " + mWaitSoscHideAddExecuteLaptop.mState
                            + " is not waiting sosc, not execute change mode");
                    return;
                }
                mWaitSoscHideAddExecuteLaptop.setLaptopModeState(State.WAITING_REASON_NORMAL_STATE, State.NORMAL_REASON_TIMEOUT);
                realExecuteLaptopMode();
            }
        };
        mWaitSoscHideAddExecuteLaptop = new WaitSoscHideAddExecuteLaptop(task);
    }

    /**
     * Returns false when the switch is deferred and true when it ran now. Cancelling first means
     * repeated calls restart the 2000 ms wait instead of stacking timeouts.
     */
    public boolean laptopModeChanged() {
        mWaitSoscHideAddExecuteLaptop.cancelWaitSosc();
        if (LaptopModeUtils.isLaptopModeEnable(mContext) && DeviceConfig.isInHalfSoscSplitMode()) {
            mWaitSoscHideAddExecuteLaptop.startWaitSosc();
            return false;
        }
        realExecuteLaptopMode();
        return true;
    }

    private void realExecuteLaptopMode() {
        boolean laptopModeEnable = LaptopModeUtils.isLaptopModeEnable(mContext);
        boolean currentInLaptopMode = LauncherModeController.isLaptopMode();
        Log.i(TAG, "laptopModeEnable = " + laptopModeEnable + " , currentInLaptopMode = " + currentInLaptopMode);
        // The animated path runs only when the target differs from the current mode. Example:
        // setting true while currently false leaves the dock mode, animates, then broadcasts. If
        // they already match, the value is just stored again with no animation or broadcast.
        boolean needPlayAnim = laptopModeEnable != currentInLaptopMode;
        if (needPlayAnim) {
            // 切换前先让dock离开当前模式
            Optional.ofNullable(Application.getLauncher()).map(Launcher::getDockController).
                    ifPresent(dockController -> {
                        Log.i(TAG, dockController.getClass().getSimpleName() + " onDockLeaveCurrMode");
                        dockController.onDockLeaveCurrMode();
                    });
            new LauncherFadeOutScaleAnim().executeAnim(() -> {
                LauncherModeController.setLaptopModeEnable(laptopModeEnable);
                return null;
            });
            // 模式切换，发广播
            if (Application.getLauncher() != null) {
                // Sent only to receivers holding the MULTI_DRAG_START permission; with no
                // launcher, no broadcast goes out.
                Intent intent = new Intent();
                intent.setAction("com.miui.home.action.MULTI_DRAG_START");
                Application.getLauncher().sendBroadcast(intent, "com.miui.home.permission."
                        + "MULTI_DRAG_START");
                Log.i("SwitchLaptopState", "realExecuteLaptopMode: send broadcat successfully！");
            }
        } else {
            LauncherModeController.setLaptopModeEnable(laptopModeEnable);
        }
    }

    public boolean isWaitingSosc() {
        return mWaitSoscHideAddExecuteLaptop.isWaitingSosc();
    }

    public void endWaitSosc() {
        mWaitSoscHideAddExecuteLaptop.endWaitSosc();
    }

    static class WaitSoscHideAddExecuteLaptop {
        /**
         * Volatile because it is read in isWaitingSosc and written in both the handler task and
         * the public calls.
         */
        private volatile int mState = State.WAITING_REASON_NORMAL_STATE;
        /**
         * Bound to the main looper, so the timeout task and endWaitSosc's post both run on the
         * main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mLaptopTask;

        public WaitSoscHideAddExecuteLaptop(Runnable laptopTask) {
            this.mLaptopTask = laptopTask;
        }

        public void setLaptopModeState(int targetState, int reason) {
            Log.i("SwitchLaptopState", "last state=" + mState + ",new state=" + targetState + ",reason=" + reason);
            mState = targetState;
        }

        /**
         * Schedules the timeout task TIME_OUT_WAITING_STATE ms ahead and marks the state as
         * waiting.
         */
        public void startWaitSosc() {
            mHandler.postDelayed(mLaptopTask, TIME_OUT_WAITING_STATE);
            setLaptopModeState(State.WAITING_REASON_WAITING_SOSC, State.WATING_REASON_START_WAITING_SOSC);
        }
        /**
         * Drops the pending timeout. Then it posts the task to run right away only if the state is
         * still waiting; otherwise it just logs and nothing runs.
         */
        public void endWaitSosc() {
            mHandler.removeCallbacks(mLaptopTask);
            if (mState != State.WAITING_REASON_WAITING_SOSC) {
                Log.i("SwitchLaptopState", "end wait sosc, current state = " + mState);
                return;
            }
            mHandler.post(mLaptopTask);
        }

        /**
         * Removes any pending task and returns to normal, so a later endWaitSosc will not trigger
         * a switch.
         */
        public void cancelWaitSosc() {
            mHandler.removeCallbacks(mLaptopTask);
            setLaptopModeState(State.WAITING_REASON_NORMAL_STATE, State.WATING_REASON_CANCLE_WAITING_SOSC);
        }

        public boolean isWaitingSosc() {
            return mState == State.WAITING_REASON_WAITING_SOSC;
        }
    }

    /**
     * The two state values are -1 for normal and 1 for waiting. Reason codes only appear in logs,
     * and start and cancel both log as 0.
     */
    static class State {
        // 正常态
        static final int WAITING_REASON_NORMAL_STATE = -1;
        // 等待sosc
        static final int WAITING_REASON_WAITING_SOSC = 1;
        // 状态变更原因，仅用于打log
        static final int WATING_REASON_START_WAITING_SOSC = 0;
        static final int WATING_REASON_CANCLE_WAITING_SOSC = 0;
        static final int NORMAL_REASON_TIMEOUT = 1;
    }

    /**
     * 等待sosc的超时时间
     */
    static final int TIME_OUT_WAITING_STATE = 2000;
    private static final String TAG = "SwitchLaptopState";
}
