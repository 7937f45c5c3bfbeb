/*
 * Follows a drag from a bottom corner and reports its straight-line distance to the system UI
 * proxy as progress from 0 to 1. Once the drag reaches the threshold, it completes the gesture,
 * starts the assistant and stops reporting for the rest of that gesture. onStartGesture must run
 * first, because it captures the down point, clears the launched flag and cancels any running
 * reset animation. On lift or cancel without a launch, the reset animation sweeps the last
 * progress back to zero through the proxy. In every end case the launcher is told the gesture
 * ended.
 */
package com.miui.home.recents;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;

public class GestureModeAssistant extends GestureMode {
    /**
     * A drag of this many pixels maps to progress 1.
     */
    private float mAssistDistantThreshold;
    private float mAssistLastProgress;
    private float mCurrentX;
    private float mCurrentY;
    private float mDownX;
    private float mDownY;
    private boolean mLaunchedAssistant;
    /**
     * Moves reported progress from its last value back to 0 after an unlaunched gesture ends. Its
     * listener pushes each animated value to the proxy.
     */
    private ValueAnimator mResetAnim = new ValueAnimator();

    public GestureModeAssistant() {
        mAssistDistantThreshold = mContext.getResources().getDimensionPixelSize(R.dimen.gestures_assistant_drag_threshold);
        mResetAnim.setInterpolator(new DecelerateInterpolator());
        mResetAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
                if (systemUiProxyWrapper != null) {
                    systemUiProxyWrapper.onAssistantProgress(progress);
                }
            }
        });
    }

    @Override
    public void updateGestureOperations() {
        addGestureOperation(GestureOperationHelper.BOTTOM_LEFT_CORNER_1_UP);
        addGestureOperation(GestureOperationHelper.BOTTOM_LEFT_CORNER_1_RIGHT);
        addGestureOperation(GestureOperationHelper.BOTTOM_RIGHT_CORNER_1_UP);
        addGestureOperation(GestureOperationHelper.BOTTOM_RIGHT_CORNER_1_LEFT);
    }

    public void onTouchEvent(MotionEvent event) {
        // Coordinates are stored before the switch so that the move handler measures from the
        // latest point.
        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mLaunchedAssistant) {
                    startResetAnim();
                }
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    // The second argument is true unless the tracker handles keyboard events.
                    launcher.notifyPowerKeeperGesture("gesture_end", !mTracker.isKeyboardEventTracker());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateAssistantProgress();
                break;
        }
    }

    public void onStartGesture() {
        mDownX = mTracker.getDownX();
        mDownY = mTracker.getDownY();
        mLaunchedAssistant = false;
        // Cancelling a reset left over from the previous gesture keeps it from overwriting the new
        // gesture's progress.
        if (mResetAnim.isRunning()) {
            mResetAnim.cancel();
        }
    }

    private void updateAssistantProgress() {
        if (!mLaunchedAssistant) {
            // Example: a down point at (100, 2000) and a current point at (160, 1920) give
            // hypot(80, 60) = 100. With a threshold of 200, progress is 0.5.
            float progress = ((float) Math.hypot((double) (mDownY - mCurrentY), (double) (mDownX - mCurrentX))) * 1.0f;
            progress /= this.mAssistDistantThreshold;
            // Because of the clamp, any drag at or beyond the threshold lands exactly on 1 and
            // triggers the launch.
            this.mAssistLastProgress = Math.min(Math.max(0.0f, progress), 1.0f);
            SystemUiProxyWrapper systemUiProxyWrapper = MiuiSystemUiProxyWrapper.INSTANCE;
            if (this.mAssistLastProgress == 1.0f) {
                Bundle args = new Bundle();
                args.putInt("triggered_by", 83);
                args.putInt("invocation_type", 1);
                if (systemUiProxyWrapper != null) {
                    systemUiProxyWrapper.onAssistantGestureCompletion();
                    systemUiProxyWrapper.startAssistant(args);
                }
                // The flag blocks further progress updates and skips the reset animation on lift.
                this.mLaunchedAssistant = true;
            } else if (systemUiProxyWrapper != null) {
                // In this branch progress is non-negative and below 1, so it equals the clamped
                // value.
                systemUiProxyWrapper.onAssistantProgress(progress);
            }
        }
    }

    private void startResetAnim() {
        this.mResetAnim.setFloatValues(new float[]{this.mAssistLastProgress, 0.0f});
        // Duration scales with the last progress: 0.5 gives 150 ms and full progress gives 300 ms.
        this.mResetAnim.setDuration((long) (this.mAssistLastProgress * 300.0f));
        this.mResetAnim.start();
    }

    public boolean canTriggerAssistantAction(float downX, float downY, int action) {
        BaseRecentsImpl baseRecentsImpl = Application.getLauncherApplication().getRecentsImpl();
        // Every condition must hold. The null check on the recents implementation runs before its
        // availability is queried.
        return baseRecentsImpl != null && baseRecentsImpl.isAssistantAvailable() && DeviceConfig.isSupportRecentsAndFsGesture() && !isAssistantGestureDisabled(action) && isPointInOperationRegion(downX, downY);
    }

    public static boolean isAssistantGestureDisabled(int flag) {
        // Tests bit 10 (value 1024) of the flag. For example, 1030 has the bit set and counts as
        // disabled, while 6 does not.
        return (1024 & flag) != 0;
    }
}
