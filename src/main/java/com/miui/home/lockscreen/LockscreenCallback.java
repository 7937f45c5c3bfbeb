package com.miui.home.lockscreen;

/**
 * Hears the phone state that the lock screen shows: the battery and the ringer mode.
 */
public interface LockscreenCallback {
    void updateBattery(boolean charging, boolean charged, int level);

    /** The ringer mode changed to the given AudioManager.RINGER_MODE_* value. */
    void onStatusChanged(int status);
}
