/*
 * Passes the connected service's binder to the owning helper through a timed offer on its field b,
 * and clears the helper's field a when the service disconnects.
 */
package com.ot.pubsub.util.oaid.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ot.pubsub.util.k;

import java.util.concurrent.TimeUnit;

class OnePlusDeviceIDHelper$1 implements ServiceConnection {
    final OnePlusDeviceIDHelper helper;

    OnePlusDeviceIDHelper$1(OnePlusDeviceIDHelper onePlusDeviceIDHelper) {
        this.helper = onePlusDeviceIDHelper;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The offer waits at most one second, and a false result is ignored.
            this.helper.b.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            k.a("OnePlusDeviceIDHelper", e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.helper.a = null;
    }
}
