/*
 * Registers a bottom upward swipe plus three- and four-finger upward screen swipes. On lift or
 * cancel it reads the tracker's up type. For types 5, 8, 9 and 10 it launches the home activity,
 * but only while the launcher reports its multi-process minus screen as showing with overlay
 * progress exactly 1. Other up types, or a null launcher or context, lead only to logging.
 */
package com.miui.home.recents;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

public class GestureModeGoogleMinusScreen extends GestureMode {
    @Override
    public void updateGestureOperations() {
        addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_3_UP);
        addGestureOperation(GestureOperationHelper.SCREEN_4_UP);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d("GestureModeGoogleMinusScreen","onTouchEvent event.getActionMasked()="+event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                performTouchUp();
        }
    }

    private void performTouchUp() {
        int upType = mTracker.getUpType();
        Log.d("GestureModeGoogleMinusScreen","onTouchEvent getUpType()="+upType);
        switch (upType) {
            case 5:
            case 8:
            case 9:
            case 10:
                // Both fields must be present, because one supplies the overlay state and the
                // other starts the activity.
                if (mLauncher != null && mContext != null) {
                    boolean isMultiProcessMinusScreenShowing = mLauncher.isMultiProcessMinusScreenShowing();
                    float progress = mLauncher.getOverLayoutProgress();
                    // The exact comparison means a partly open overlay, such as progress 0.99,
                    // launches nothing.
                    boolean supportGesture = isMultiProcessMinusScreenShowing && progress == 1.0f;
                    Log.d("GestureModeGoogleMinusScreen", "onStartGesture   isMultiProcessMinusScreenShowing=" + isMultiProcessMinusScreenShowing + "   progress=" + progress +"   supportGesture=" + supportGesture);
                    if (supportGesture) {
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an activity.
                        Intent intent =  new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_HOME)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    }
                }
                break;
        }
    }
}
