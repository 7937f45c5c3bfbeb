/*
 * Watches a single-finger swipe up from the bottom and feeds its positions to a motion-pause
 * detector. When the finger pauses after rising far enough, the listener set up in init asks the
 * system UI proxy to stop screen pinning and plays haptic feedback. The base touch handling is not
 * called.
 */
package com.miui.home.recents;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.recents.util.MotionPauseDetector;

public class GestureModeScreenPinning extends GestureMode {
    private float mMotionPauseMinDisplacement;
    private MotionPauseDetector mMotionPauseDetector;
    /**
     * Raw Y at touch down; -1 means no down has been seen since the last lift or cancel.
     */
    private float mTouchDownY = -1.0f;

    public GestureModeScreenPinning() {
        init(Application.getInstance());
    }

    @Override
    public void updateGestureOperations() {
        addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
    }

    private void init(Context context) {
        this.mMotionPauseMinDisplacement = context.getResources().getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);
        this.mMotionPauseDetector = new MotionPauseDetector(context, true);
        this.mMotionPauseDetector.setOnMotionPauseListener(new MotionPauseDetector.OnMotionPauseListener() {
            @Override
            public void onMotionPauseDetected() {
                Log.d("GestureModeScreenPinning", "onMotionPause");
                // If the proxy instance is absent, the pause is ignored and no haptic plays.
                SystemUiProxyWrapper noCreate = MiuiSystemUiProxyWrapper.INSTANCE;
                if (noCreate != null) {
                    Log.d("GestureModeScreenPinning", "onMotionPause, stopScreenPinning");
                    noCreate.stopScreenPinning();
                    performHapticFeedback();
                }
            }
        });
    }

    private void performHapticFeedback() {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        View rootView = launcher.getRootView();
        if (rootView != null) {
            HapticFeedbackCompat.getInstance().performInjectKeyEvent(rootView);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down takes its own position as the origin, so
                // displacement starts at zero.
                if (mTouchDownY == -1.0f) {
                    mTouchDownY = y;
                }
                // Displacement grows as the finger rises. For example, down at y=1000 and now at
                // y=880 gives 120; if the minimum displacement is larger than 120, pauses are
                // still disallowed.
                float displacement = mTouchDownY - y;
                this.mMotionPauseDetector.setDisallowPause(displacement < this.mMotionPauseMinDisplacement);
                this.mMotionPauseDetector.addPosition(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the detector and the origin makes the next gesture start fresh; a
                // pointer-up alone resets neither.
                this.mMotionPauseDetector.clear();
                mTouchDownY = -1.0f;
                break;
        }
    }
}
