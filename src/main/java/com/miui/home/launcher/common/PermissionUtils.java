package com.miui.home.launcher.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks and requests of the launcher.
 */
public class PermissionUtils {

    public static boolean checkCallPhonePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the phone call permission; the answer comes to onRequestPermissionsResult. */
    public static void requestCallPhonePermissions(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }
}
