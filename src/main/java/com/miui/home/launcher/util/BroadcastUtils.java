package com.miui.home.launcher.util;

import android.content.Intent;

import com.miui.home.launcher.Application;

/**
 * Sends broadcasts from the launcher.
 */
public class BroadcastUtils {

    /** Sends the action to one package; only receivers that hold the permission get it. */
    public static void sendBroadcast(String action, String packageName, String receiverPermission) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        Application.getInstance().sendBroadcast(intent, receiverPermission);
    }
}
