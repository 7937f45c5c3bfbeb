/*
 * Registers itself as a callback of its own keyguard state monitor and passes the monitor's
 * battery and ringer events on to every listener. Charging and level questions are answered live
 * by the monitor, and cleanUp undoes the registration and unregisters the monitor's receivers.
 */
package com.miui.home.lockscreen;

import android.content.Context;

import java.util.ArrayList;

/**
 * Watches the battery and the ringer through the keyguard state monitor while the lock screen is
 * up, and tells its listeners.
 */
public class LockscreenController implements KeyguardStateCallback {
    private static final int FULL_LEVEL = 100;

    private final KeyguardStateMonitor mMonitor;
    private final ArrayList<LockscreenCallback> mListeners = new ArrayList<>();

    public LockscreenController(Context context) {
        mMonitor = new KeyguardStateMonitor(context);
        mMonitor.registerCallback(this);
    }

    public void addListener(LockscreenCallback listener) {
        // A listener added twice is kept once, so it gets each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(LockscreenCallback listener) {
        mListeners.remove(listener);
    }

    public boolean isCharging() {
        return mMonitor.isChargingNow();
    }

    public boolean isCharged() {
        // Charged means plugged in at level 100 or above: level 100 on charge gives true, and
        // level 100 unplugged gives false.
        return isCharging() && getLevel() >= FULL_LEVEL;
    }

    public int getLevel() {
        return mMonitor.getBatteryLevel();
    }

    /** Stops watching: the monitor's receivers are unregistered. */
    public void cleanUp() {
        mMonitor.removeCallback(this);
        mMonitor.unregisterTimeReceiver();
        mMonitor.unregisterPhoneReceiver();
    }

    @Override
    public void onBatteryChanged(boolean showBattery, boolean powered, int level) {
        // Listeners are called on a copy of the list, so one may add or remove listeners from
        // inside its callback.
        for (LockscreenCallback listener : new ArrayList<>(mListeners)) {
            listener.updateBattery(powered, powered && level >= FULL_LEVEL, level);
        }
    }

    /** The lock screen shows no call state. */
    @Override
    public void onPhoneStateChanged(String state) {
    }

    @Override
    public void onRingerModeChanged(int mode) {
        for (LockscreenCallback listener : new ArrayList<>(mListeners)) {
            listener.onStatusChanged(mode);
        }
    }

    @Override
    public void onRefreshBatteryInfo() {
        // Re-sends the monitor's current charging state and level along the same path as a real
        // battery change.
        onBatteryChanged(false, isCharging(), getLevel());
    }
}
