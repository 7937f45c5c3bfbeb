/*
 * Finishes the fullscreen activity it holds when the lock screen's unlocked action is received; a
 * broadcast with any other action leaves it open.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnlockReceiver extends BroadcastReceiver {
    final FullscreenActivity activity;

    public UnlockReceiver(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if ("com.miui.mihome.intent.action.lockscreen.UNLOCKED".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
