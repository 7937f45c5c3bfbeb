/*
 * Empty device-admin receiver; it only gives the app a component for device admin.
 */
package com.miui.home.lockdevice;

import android.app.admin.DeviceAdminReceiver;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
