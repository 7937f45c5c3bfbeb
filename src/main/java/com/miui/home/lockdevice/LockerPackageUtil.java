/*
 * Looks up the locker package by name through the PackageManager and returns null when it is not
 * installed, so the boolean check only tests that lookup for null.
 */
package com.miui.home.lockdevice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LockerPackageUtil {
    public static boolean isOneKeyLockerInstalled(Context context) {
        return getOneKeyLockerInfo(context) != null;
    }

    public static PackageInfo getOneKeyLockerInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.miui.onekeylocker", 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
