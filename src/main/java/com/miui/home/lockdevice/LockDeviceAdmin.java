package com.miui.home.lockdevice;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Locks the screen through the app's device admin, once the user has turned it on.
 */
public class LockDeviceAdmin {
    private static ComponentName getAdmin(Context context) {
        return new ComponentName(context, LockDeviceAdminReceiver.class);
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        return dpm != null && dpm.isAdminActive(getAdmin(context));
    }

    /** Turns the screen off and locks it; does nothing without an active admin. */
    public static void lockNow(Context context) {
        if (isAdminActive(context)) {
            context.getSystemService(DevicePolicyManager.class).lockNow();
        }
    }
}
