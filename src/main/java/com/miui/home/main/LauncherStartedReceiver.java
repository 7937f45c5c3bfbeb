/*
 * Receiver the main activity registers for the launcher-started broadcast; when an intent with
 * exactly that action arrives it finishes the activity, and it ignores any other action.
 */
package com.miui.home.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LauncherStartedReceiver extends BroadcastReceiver {
    final LockScreenMainActivity activity;

    public LauncherStartedReceiver(final LockScreenMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.miui.home.intent.action.launcher.STARTED".equals(intent
                .getAction())) {
            this.activity.finish();
        }
    }
}
