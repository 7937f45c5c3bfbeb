/*
 * Passes every broadcast it receives straight to the lock screen service's handleIntent; which
 * actions arrive depends on the filter used to register it.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {
    final LockscreenService service;

    public ServiceReceiver(LockscreenService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        service.handleIntent(intent);
    }
}
