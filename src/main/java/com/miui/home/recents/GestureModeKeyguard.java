/*
 * Gesture mode used while the keyguard restricts input: it registers three swipe-up operations
 * and, when a flick-up ends, broadcasts to the editor's package, injects BACK, or injects HOME,
 * depending on the stored running task.
 */
package com.miui.home.recents;

import android.app.ActivityManager.RunningTaskInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miui.home.launcher.common.Utilities;

public class GestureModeKeyguard extends GestureMode {

    /**
     * Set by GestureModeHelper before this mode is returned; may be null.
     */
    RunningTaskInfo mRunningTaskInfo;

    @Override
    public void updateGestureOperations() {
        addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_3_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_4_UP);
    }

    public void setRunningTaskInfo(RunningTaskInfo runningTaskInfo) {
        this.mRunningTaskInfo = runningTaskInfo;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        Log.d("GestureModeKeyguard","onTouchEvent event.getActionMasked()="+event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // UP, CANCEL and a secondary finger lifting all resolve the gesture; other actions
                // are ignored.
                Log.d("GestureModeKeyguard","onTouchEvent getUpType()="+mTracker.getUpType());
                // 5: flick up
                if (mTracker.getUpType() == 5) {
                    // Only the editor activity as the task's base gets special handling: a top
                    // activity in the same package receives the flick as a broadcast, otherwise
                    // BACK is injected.
                    if(mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null && mRunningTaskInfo.topActivity != null
                            && "com.miui.keyguard.editor.EditorActivity".equals(mRunningTaskInfo.baseActivity.getClassName())) {
                        if (TextUtils.equals(mRunningTaskInfo.baseActivity.getPackageName(), mRunningTaskInfo.topActivity.getPackageName())) {
                            sendBroadcastToAppForHandleGesture(mTracker.getUpType(), mRunningTaskInfo.topActivity.getPackageName());
                        } else {
                            Log.d("GestureModeKeyguard", "keyguardTouchResolution: KEYCODE_BACK");
                            Utilities.injectDownAndUpKeyEvent(KeyEvent.KEYCODE_BACK, Utilities.getDisplayId(mContext));
                        }
                    } else {
                        // Any other task, or no task, turns the flick into a HOME key press.
                        Log.d("GestureModeKeyguard", "keyguardTouchResolution: KEYCODE_HOME");
                        Utilities.injectDownAndUpKeyEvent(KeyEvent.KEYCODE_HOME, Utilities.getDisplayId(mContext));
                    }
                }
                break;
            default:
                break;
        }
    }

}
