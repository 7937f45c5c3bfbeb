package com.miui.home.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's lock screen options: on or off, fullscreen, haptic feedback and sounds.
 */
public class LockscreenSettings {
    private static final String KEY_ENABLED = "lockscreen_enabled";
    private static final String KEY_FULLSCREEN = "lockscreen_fullscreen";
    private static final String KEY_HAPTIC = "lockscreen_haptic_feedback";
    private static final String KEY_SOUND = "lockscreen_sound_effect";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isLockscreenEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        put(context, KEY_ENABLED, enabled);
    }

    public static boolean isEnabled(Context context) {
        return isLockscreenEnabled(context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        setLockscreenEnabled(context, enabled);
    }

    public static boolean isFullscreenEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FULLSCREEN, false);
    }

    public static boolean isFullscreen(Context context) {
        return isFullscreenEnabled(context);
    }

    public static void setFullscreen(Context context, boolean fullscreen) {
        put(context, KEY_FULLSCREEN, fullscreen);
    }

    public static boolean isHapticEnabled(Context context) {
        return prefs(context).getBoolean(KEY_HAPTIC, true);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        return isHapticEnabled(context);
    }

    public static void setHapticFeedbackEnabled(Context context, boolean enabled) {
        put(context, KEY_HAPTIC, enabled);
    }

    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOUND, true);
    }

    public static boolean isSoundEffectEnabled(Context context) {
        return isSoundEnabled(context);
    }

    public static void setSoundEffectEnabled(Context context, boolean enabled) {
        put(context, KEY_SOUND, enabled);
    }
}
