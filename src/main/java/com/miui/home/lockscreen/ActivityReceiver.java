/*
 * Handles screen and dismiss broadcasts for the lock screen activity it was built with, reading
 * and writing that activity's fields directly. When the screen turns on, it hides the lock view if
 * an alarm is on top; otherwise, if the activity is still locked but not in front, it asks the
 * activity to resume. Screen off pauses the view and stops time updates. The dismiss action
 * reloads the screen elements. A null intent is ignored.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityReceiver extends BroadcastReceiver {
    final LockscreenActivity activity;

    public ActivityReceiver(LockscreenActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (activity.isAlarmOnTop()) {
                    activity.setLockViewVisible(false);
                } else if (!activity.unlocked && !activity.getTopActivity().equals(activity.getComponentName())) {
                    Log.i("LockscreenActivity", "force resume lock screen to retrieve focus while screen_on");
                    activity.sendResumeBroadcast();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!activity.screenOffPaused) {
                    // The flag is set before pausing, so any later screen-off while it stays true
                    // skips both the view pause and the receiver removal.
                    activity.screenOffPaused = true;
                    if (activity.lockscreenView != null) {
                        activity.lockscreenView.onPause();
                    }
                    if (activity.lockscreenController != null) {
                        activity.lockscreenController.unregisterTimeReceiver();
                    }
                }
            } else if ("com.miui.mihome.intent.action.lockscreen.DISMISS".equals(action)) {
                activity.loadScreenElements(null, 0);
            }
        }
    }
}
