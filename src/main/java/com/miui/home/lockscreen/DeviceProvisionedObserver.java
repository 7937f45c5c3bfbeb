/*
 * Each change it is told of re-reads the secure device_provisioned setting into the monitor's
 * shared provisioned flag. Once that flag is set, the monitor's stored observer is unregistered
 * and its field cleared, so watching stops.
 */
package com.miui.home.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Waits for the device to finish setup, then records it in the monitor and stops watching.
 */
class DeviceProvisionedObserver extends ContentObserver {
    private final KeyguardStateMonitor mMonitor;

    DeviceProvisionedObserver(KeyguardStateMonitor monitor, Handler handler) {
        super(handler);
        mMonitor = monitor;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // An absent setting reads as 0, which counts as not provisioned.
        mMonitor.provisioned = Settings.Secure.getInt(mMonitor.mContext.getContentResolver(), "device_provisioned", 0) != 0;
        if (mMonitor.provisioned && mMonitor.provisionObserver != null) {
            mMonitor.mContext.getContentResolver().unregisterContentObserver(mMonitor.provisionObserver);
            mMonitor.provisionObserver = null;
        }
    }
}
