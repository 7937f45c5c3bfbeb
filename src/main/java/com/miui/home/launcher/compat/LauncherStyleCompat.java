/*
 * Lazily creates one process-wide padding provider: LauncherStyleCompatV10 when IS_MIUI_10 is set,
 * otherwise LauncherStyleCompatV11. The lock ensures concurrent first calls create a single
 * instance.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.common.utils.HyperOsVersionUtils;

public abstract class LauncherStyleCompat {
    private static LauncherStyleCompat sInstance;
    private static final Object sInstanceLock = new Object();

    public abstract int getLauncherDialogPaddingBottom();

    public abstract int getLauncherDialogPaddingTop();

    public static LauncherStyleCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // Falls back to the given context only when getApplicationContext() returns null.
                Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                if (HyperOsVersionUtils.IS_MIUI_10) {
                    sInstance = new LauncherStyleCompatV10(applicationContext);
                } else {
                    sInstance = new LauncherStyleCompatV11(applicationContext);
                }
            }
        }
        return sInstance;
    }
}
