/*
 * Lazily builds one process-wide theme helper under a lock, so concurrent first calls create only
 * one instance. Where the passed context has an application context, the helper holds that
 * instead. The borderless variant is chosen when Utilities.IS_MIUI_10 is set and the device name
 * is absent from CLASSIC_DEVICE_V10. Otherwise the classic variant is chosen. Once created, later
 * calls return the same instance and ignore their context argument.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.launcher.common.Utilities;

import java.util.HashSet;

import miui.os.Build;

public abstract class LauncherThemeCompat {
    private static final HashSet<String> CLASSIC_DEVICE_V10 = new HashSet<>();
    static {
        CLASSIC_DEVICE_V10.add("pyxis");
        CLASSIC_DEVICE_V10.add("laurus");
        CLASSIC_DEVICE_V10.add("ginkgo");
        CLASSIC_DEVICE_V10.add("begonia");
        CLASSIC_DEVICE_V10.add("olive");
        CLASSIC_DEVICE_V10.add("crux");
        CLASSIC_DEVICE_V10.add("willow");
    }

    private static final Object sInstanceLock = new Object();
    private static LauncherThemeCompat sInstance;

    public static LauncherThemeCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }

                if (Utilities.IS_MIUI_10 && !CLASSIC_DEVICE_V10.contains(Build.DEVICE)) {
                    sInstance = new LauncherThemeCompatBorderless(context);
                } else {
                    sInstance = new LauncherThemeCompatClassic(context);
                }
            }
            return sInstance;
        }
    }

    public abstract void enableAndResetCache();
}
