package com.miui.home.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the fullscreen activity once the lock screen reports that it was unlocked.
 */
class FullscreenReceiver extends BroadcastReceiver {
    private final Activity mActivity;

    FullscreenReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.finish();
    }
}
