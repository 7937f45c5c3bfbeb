package com.miui.home.lockscreen;

public interface KeyguardStateCallback {
    void onBatteryChanged(boolean z, boolean z1, int i);

    void onPhoneStateChanged(String str);

    void onRingerModeChanged(int i);

    void onRefreshBatteryInfo();
}
