/*
 * Watches the device-provisioned setting for the monitor: on each change it rereads the value into
 * the monitor's shared field, and once provisioning is seen it unregisters itself and clears the
 * monitor's reference.
 */
package com.miui.home.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

class ProvisionObserver extends ContentObserver {
    final KeyguardMonitor mMonitor;

    ProvisionObserver(KeyguardMonitor monitor, Handler handler) {
        super(handler);
        this.mMonitor = monitor;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.mMonitor.mDeviceProvisioned = Settings.Secure.getInt(this.mMonitor.mContext.getContentResolver(), "device_provisioned", 0) != 0;
        // Clearing the field keeps the monitor's finalize from unregistering the observer a second
        // time.
        if(this.mMonitor.mDeviceProvisioned && this.mMonitor.mProvisionObserver != null) {
            this.mMonitor.mContext.getContentResolver().unregisterContentObserver(this.mMonitor.mProvisionObserver);
            this.mMonitor.mProvisionObserver = null;
        }

    }
}
