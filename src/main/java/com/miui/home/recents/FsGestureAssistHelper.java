/*
 * Turns a drag near a screen edge into assistant progress and launch. handleTouchEvent records the
 * down point and, on each move, reports progress as drag distance over a threshold. It launches
 * the assistant once when progress reaches 1, and on release animates any unfinished progress back
 * to 0. canTriggerAssistantAction decides from the touch x, the settings and the system UI flags
 * whether a gesture may start.
 */
package com.miui.home.recents;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.app.R;
import com.miui.home.launcher.util.PowerKeeperManager;

public class FsGestureAssistHelper {
    private float mAssistDistantThreshold; // 手势拖过该阈值则被认为正常启动小白
    private float mDownX;
    private float mDownY;
    private float mCurrentX;
    private float mCurrentY;
    private float mAssistLastProgress;
    private boolean mLaunchedAssistant;
    private Context mContext;
    private ValueAnimator mResetAnim; // 手势取消时松手进行复位的动画
    private int mAssistantWidth;

    public FsGestureAssistHelper(Context context) {
        mContext = context;
        mAssistantWidth = context.getResources().getDimensionPixelSize(R.dimen.gestures_assistant_width);
        mAssistDistantThreshold = context.getResources().getDimensionPixelSize(R.dimen.gestures_assistant_drag_threshold);
        initResetAnim();
    }

    public int getAssistantWidth() {
        return mAssistantWidth;
    }

    /**
     * The animator is built once and reused; each update forwards the animated progress to system
     * UI.
     */
    private void initResetAnim() {
        mResetAnim = new ValueAnimator();
        mResetAnim.setInterpolator(new DecelerateInterpolator());
        mResetAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                MiuiSystemUiProxyWrapper.INSTANCE.onAssistantProgress(value);
            }
        });
    }

    private void startResetAnim() {
        mResetAnim.setFloatValues(mAssistLastProgress, 0);
        // Duration scales with how far the drag got: progress 0.5 gives 150 ms, and progress 0
        // gives a zero-length reset.
        mResetAnim.setDuration((long) (mAssistLastProgress * 300));
        mResetAnim.start();
    }

    public void handleTouchEvent(MotionEvent event, View taskView) {
        // Raw coordinates are updated before the switch, so moves are measured in screen space
        // from the down point.
        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mLaunchedAssistant = false;
                mAssistLastProgress = 0;
                // A new touch stops any reset still running from the last gesture, so it cannot
                // overwrite fresh progress.
                if (mResetAnim.isRunning()) {
                    mResetAnim.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateAssistantProgress(taskView);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.GESTURE_END);
                // After a launch the progress is left as is; only an unfinished drag is animated
                // back.
                if (!mLaunchedAssistant) {
                    startResetAnim();
                }
                break;
        }
    }

    private void updateAssistantProgress(View taskView) {
        if (!mLaunchedAssistant) {
            float distanceY = mDownY - mCurrentY;
            float distanceX = mDownX - mCurrentX;
            // Distance is the straight-line drag in any direction: with a 200 px threshold, a move
            // of 120 px left and 160 px up gives a hypot of 200 and progress 1, which launches.
            float progress = (float) Math.hypot(distanceX, distanceY) * 1.0f / mAssistDistantThreshold;
            mAssistLastProgress = Math.min(Math.max(0, progress), 1) ;
            if (mAssistLastProgress == 1) {
                Bundle args = new Bundle();
                args.putInt("triggered_by", 83);
                args.putInt("invocation_type", 1);
                MiuiSystemUiProxyWrapper.INSTANCE.onAssistantGestureCompletion();
                MiuiSystemUiProxyWrapper.INSTANCE.startAssistant(args);
                if (taskView != null) {
                    taskView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                // Blocks further progress and launches until the next ACTION_DOWN resets the flag.
                mLaunchedAssistant = true;
            } else {
                MiuiSystemUiProxyWrapper.INSTANCE.onAssistantProgress(progress);
            }
        }
    }

    /**
     * True only when the assistant is available, the flag bit checked by
     * isAssistantGestureDisabled is clear, and x lies in an edge band: with mAssistantWidth 100
     * and width 1080, that means x below 100 or above 980.
     */
    public boolean canTriggerAssistantAction(float x, float width, long sysUiStateFlags) {
        return FsGestureAssistEnableHelper.getInstance().supportAssistantGesture()
                && !isAssistantGestureDisabled(sysUiStateFlags)
                && (x < mAssistantWidth || x > width - mAssistantWidth);
    }

    public static boolean isAssistantGestureDisabled(long sysUiStateFlags) {
        return (sysUiStateFlags & 0x400L) != 0;
    }
}
