/*
 * Finishes the full-screen activity when the lock-screen unlocked broadcast arrives, so that
 * activity closes once the lock screen reports an unlock.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FullscreenUnlockReceiver extends BroadcastReceiver {
    final FullscreenActivity mActivity;

    public FullscreenUnlockReceiver(FullscreenActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if("com.miui.mihome.intent.action.lockscreen.UNLOCKED".equals(intent.getAction())) {
            this.mActivity.finish();
        }

    }
}
