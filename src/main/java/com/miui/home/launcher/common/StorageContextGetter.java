/*
 * Returns a context backed by device-protected storage, which can be read before the user unlocks
 * the device.
 */
package com.miui.home.launcher.common;

import android.content.Context;

public class StorageContextGetter {
    public static Context getContext(Context context) {
        return context.createDeviceProtectedStorageContext();
    }
}
