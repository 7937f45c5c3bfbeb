/*
 * Listener through which the state monitor pushes battery, phone state, ringer mode and refresh
 * events.
 */
package com.miui.home.lockscreen;

public interface KeyguardStateCallback {
    void onBatteryChanged(boolean showBattery, boolean powered, int level);

    void onPhoneStateChanged(String state);

    void onRingerModeChanged(int mode);

    void onRefreshBatteryInfo();
}
