/*
 * Reacts to the user-unlocked broadcast by scheduling the owning service's unlock-time setup on
 * the main thread. The public onReceive delegates to a static wrapper in the sibling class, which
 * calls back into onReceive$___twin___, where the action check and posting happen.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class UserUnlockedReceiver extends BroadcastReceiver {
    private final TouchInteractionService mService;

    UserUnlockedReceiver(TouchInteractionService touchInteractionService) {
        this.mService = touchInteractionService;
    }

    final void onReceive$___twin___(Context context, Intent intent) {
        if ("android.intent.action.USER_UNLOCKED".equals(intent.getAction())) {
            // Posting through the main executor's handler runs initWhenUserUnlocked on the main
            // thread after this method returns, rather than on the receiving thread.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
                this.mService.initWhenUserUnlocked();
            });
            Log.d("TouchInteractionService", "onReceive    ACTION_USER_UNLOCKED");
        }
    }

    public void onReceive(Context context, Intent intent) {
        UserUnlockedReceiver_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }
}
