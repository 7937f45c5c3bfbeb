/*
 * Finishes the launcher at a chosen point. finishLauncher compares its argument with a method name
 * stored in a secure setting, and on a match, with UsbDebugSwitchObserver.isUsbTurnedOn true, it
 * blanks the setting and finishes the launcher activity.
 */
package com.miui.home.launcher.debug;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;

public class LauncherLoadTrace {
    public static String getCurrentMethodName() {
        return Settings.Secure.getString(Application.getInstance().getContentResolver(), "com.miui.home.debug.hook_method");
    }

    public static boolean putEndToSetting() {
        return Settings.Secure.putString(Application.getInstance().getContentResolver(), "com.miui.home.debug.hook_method", "");
    }

    public static void finishLauncher(String methodName) {
        if(!UsbDebugSwitchObserver.isUsbTurnedOn()) return;
        String currentMethodName = getCurrentMethodName();
        if(!TextUtils.equals(currentMethodName,methodName)) return;
        // The setting is blanked first, so a given stored name triggers only one finish.
        putEndToSetting();
        Launcher launcher = Application.getLauncher();
        if (launcher == null) return;
        launcher.runOnUiThread(() -> launcher.finish());
        try {
            // Blocks the caller for 100 ms after finish is requested. When the caller is already
            // the UI thread, runOnUiThread has run finish synchronously.
            Thread.sleep(100);
        } catch (Exception e) {
            Log.d("LauncherLoadTrace", "finishLauncher", e);
        }
    }
}
