/*
 * Every method is a static pass-through to LockscreenUtils, so this class holds no state and no
 * defaults of its own. Each option can be read under two names that give the same answer, and the
 * on-off switch can also be written under two names.
 */
package com.miui.home.lockscreen;

import android.content.Context;

/**
 * The user's lock screen options: on or off, fullscreen, haptic feedback and sounds. They live in
 * LockscreenUtils' store, the one the lock screen's own settings screen reads and writes.
 */
public class LockscreenSettings {

    public static boolean isLockscreenEnabled(Context context) {
        return LockscreenUtils.isLockscreenEnabled(context);
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        LockscreenUtils.setLockscreenEnabled(context, enabled);
    }

    /**
     * Same answer as isLockscreenEnabled, since both read the one stored value.
     */
    public static boolean isEnabled(Context context) {
        return isLockscreenEnabled(context);
    }

    /**
     * Writes the same value as setLockscreenEnabled.
     */
    public static void setEnabled(Context context, boolean enabled) {
        setLockscreenEnabled(context, enabled);
    }

    public static boolean isFullscreenEnabled(Context context) {
        return LockscreenUtils.isFullscreenEnabled(context);
    }

    /**
     * Same answer as isFullscreenEnabled; in this class the option is written only through
     * setFullscreen.
     */
    public static boolean isFullscreen(Context context) {
        return isFullscreenEnabled(context);
    }

    public static void setFullscreen(Context context, boolean fullscreen) {
        LockscreenUtils.setFullscreenEnabled(context, fullscreen);
    }

    public static boolean isHapticEnabled(Context context) {
        return LockscreenUtils.isHapticFeedbackEnabled(context);
    }

    /**
     * Same answer as isHapticEnabled.
     */
    public static boolean isHapticFeedbackEnabled(Context context) {
        return isHapticEnabled(context);
    }

    public static void setHapticFeedbackEnabled(Context context, boolean enabled) {
        LockscreenUtils.setHapticFeedbackEnabled(context, enabled);
    }

    public static boolean isSoundEnabled(Context context) {
        return LockscreenUtils.isSoundEffectEnabled(context);
    }

    /**
     * Same answer as isSoundEnabled.
     */
    public static boolean isSoundEffectEnabled(Context context) {
        return isSoundEnabled(context);
    }

    public static void setSoundEffectEnabled(Context context, boolean enabled) {
        LockscreenUtils.setSoundEffectEnabled(context, enabled);
    }
}
