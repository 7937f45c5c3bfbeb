/*
 * Receives the bound service's binder on connection and hands it to the owning helper through a
 * timed offer on its field a; a disconnect does nothing.
 */
package com.ot.pubsub.util.oaid.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ot.pubsub.util.k;

import java.util.concurrent.TimeUnit;

class ASUSDeviceIDHelper$1 implements ServiceConnection {
    final ASUSDeviceIDHelper helper;

    ASUSDeviceIDHelper$1(ASUSDeviceIDHelper aSUSDeviceIDHelper) {
        this.helper = aSUSDeviceIDHelper;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The offer waits at most one second, and its boolean result is ignored.
            this.helper.a.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            k.a("ASUSDeviceIDHelper", e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
