/*
 * On connect, the service binder is offered to the owning helper's field b; on disconnect, the
 * helper's field a is reset to null.
 */
package com.ot.pubsub.util.oaid.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ot.pubsub.util.k;

import java.util.concurrent.TimeUnit;

class OppoDeviceIDHelper$1 implements ServiceConnection {
    final OppoDeviceIDHelper helper;

    OppoDeviceIDHelper$1(OppoDeviceIDHelper oppoDeviceIDHelper) {
        this.helper = oppoDeviceIDHelper;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The offer waits up to one second, and any exception is passed on as its message
            // only.
            this.helper.b.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            k.a("OppoDeviceIDHelper", e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.helper.a = null;
    }
}
