/*
 * Static helpers for the lock screen: copying streams, reading and writing feature switches in the
 * service_enable_pref shared preferences, keyguard queries, and starting or stopping the lock
 * screen service. Preferences are opened in multi-process mode, and every setter writes with
 * commit, which blocks until the write is done. Enabling or disabling the lock screen also starts
 * or stops the service.
 */
package com.miui.home.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LockscreenUtils {

    public static void copyStream(OutputStream output, InputStream input) {
        // Copies in 16 KB chunks until read returns -1. Neither stream is closed here. An
        // IOException is printed, then rethrown unchecked.
        byte[] buffer = new byte[16384];
        try {
            while (true) {
                int byteCount = input.read(buffer);
                if (byteCount == -1) {
                    return;
                }
                output.write(buffer, 0, byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static boolean isLockscreenEnabled(Context context) {
        // While the package checked by isNewHomeInstalled is present, the lock screen counts as
        // disabled whatever is stored; otherwise the stored value applies, defaulting to true.
        return isNewHomeInstalled(context) ? false : context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).getBoolean("miui_lockscreen_enable", true);
    }

    public static boolean isNewHomeInstalled(Context context) {
        try {
            // A missing package shows up as NameNotFoundException, which is reported as false.
            if (context.getPackageManager().getPackageInfo("com.miui.mihome2", 128) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFullscreenEnabled(Context context) {
        // Defaults to false, unlike the haptic, sound and lock screen switches, which default to
        // true.
        return context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).getBoolean("miui_fullscreen_enable", false);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        return context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).getBoolean("miui_hapticfeedback_enable", true);
    }

    public static boolean isSoundEffectEnabled(Context context) {
        return context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).getBoolean("miui_sound_effect_enable", true);
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Where the device cannot answer the locked-state query, the keyguard is assumed to be
        // locked.
        return !com.miui.home.util.DeviceFeatures.supportsKeyguardLockedQuery() ? true : keyguardManager.isKeyguardLocked();
    }

    public static boolean isKeyguardNotRestricted(Context context) {
        // Returns false outright when the device check fails; otherwise true only when the
        // keyguard is not in restricted input mode.
        if (!com.android.launcher2.DeviceUtils.isMotorolaWithFeature()) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return !keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The exit result callback ignores success and failure, so callers learn nothing about the
     * outcome.
     */
    public static void exitKeyguard(Context context) {
        ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).exitKeyguardSecurely(new KeyguardExitListener());
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("miui_lockscreen_enable", enabled);
        // The preference is committed before the service is started or stopped.
        editor.commit();
        setServiceRunning(context, enabled);
    }

    public static void setFullscreenEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("miui_fullscreen_enable", enabled);
        editor.commit();
    }

    public static void setHapticFeedbackEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("miui_hapticfeedback_enable", enabled);
        editor.commit();
    }

    public static void setSoundEffectEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("service_enable_pref", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("miui_sound_effect_enable", enabled);
        editor.commit();
    }

    public static void setServiceRunning(Context context, boolean isRunning) {
        Intent intent = new Intent(context, LockscreenService.class);
        if (isRunning) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    public static boolean isSupportedDevice() {
        // Every device counts as supported except the one model matched by the device check.
        return !com.android.launcher2.DeviceUtils.isMotorolaXt681();
    }
}
