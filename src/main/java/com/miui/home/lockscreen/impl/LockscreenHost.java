package com.miui.home.lockscreen.impl;

import android.content.Intent;

/**
 * The screen that shows the lock screen: it unlocks, gives feedback and keeps the device lock timer.
 */
public interface LockscreenHost {
    void onHintChanged(String hint);

    void onUnlockDone();

    /** Unlocks, starting the intent first when there is one. */
    void startTargetAndFinish(Intent intent);

    void performHaptic(int keyCode);

    boolean shouldPlaySound();

    /** Called on user activity: the device locks again a while after the last one. */
    void scheduleLockDevice();
}
