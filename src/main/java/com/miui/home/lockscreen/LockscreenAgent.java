/*
 * Starts the lockscreen activity when one of two lockscreen broadcasts arrives, loading the shared
 * LockscreenHelper first if it is not yet loaded.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockscreenAgent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.miui.mihome.intent.action.lockscreen.START".equals(action)
                    || "com.miui.mihome.intent.action.lockscreen.RESUME".equals(action)) {

                com.miui.home.lockscreen.LockscreenHelper lm = com.miui.home.lockscreen.LockscreenHelper.getInstance();
                // init runs only once per load, so repeated broadcasts reuse the loaded helper.
                if (!lm.isLoaded()) {
                    lm.init(context);
                }
                lm.getLockscreenRoot();

                Intent lockActivityIntent = new Intent(context, LockscreenActivity.class);
                // The extra records which broadcast arrived: true for START, false for RESUME.
                if ("com.miui.mihome.intent.action.lockscreen.START".equals(action)) {
                    lockActivityIntent.putExtra("real_start_lock_screen", true);
                } else {
                    lockActivityIntent.putExtra("real_start_lock_screen", false);
                }
                // A receiver's context is not an activity, so starting an activity needs a new
                // task.
                lockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockActivityIntent);
            }
        }
    }

}
