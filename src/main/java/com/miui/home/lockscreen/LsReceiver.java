/*
 * Starts LockscreenService after boot, and only when the lock screen setting is on.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LsReceiver extends BroadcastReceiver {

    /**
     * Static and set only on boot. LockscreenService reads it to decide whether to wait for the
     * first user unlock before locking.
     */
    public static boolean bootCompleted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LockscreenSettings.isLockscreenEnabled(context)) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                Log.i("LsReceiver", "start lockscreen service.");
                bootCompleted = true;
                context.startService(new Intent(context, LockscreenService.class));
            }
        }
    }
}
