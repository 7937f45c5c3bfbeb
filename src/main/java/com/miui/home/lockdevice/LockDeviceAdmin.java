package com.miui.home.lockdevice;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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

    /**
     * Asks the user to turn the admin on, showing explanation; the answer comes to the activity's
     * onActivityResult with requestCode.
     */
    public static void requestActivation(Activity activity, String explanation, int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdmin(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void deactivate(Context context) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        if (dpm != null) {
            dpm.removeActiveAdmin(getAdmin(context));
        }
    }

    /** Turns the screen off and locks it; does nothing without an active admin. */
    public static void lockNow(Context context) {
        if (isAdminActive(context)) {
            context.getSystemService(DevicePolicyManager.class).lockNow();
        }
    }
}
