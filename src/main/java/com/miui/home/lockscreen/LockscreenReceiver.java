package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes screen, user and SIM state broadcasts to the lock screen service.
 */
class LockscreenReceiver extends BroadcastReceiver {
    private final LockscreenService mService;

    LockscreenReceiver(LockscreenService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mService.handleIntent(intent);
    }
}
