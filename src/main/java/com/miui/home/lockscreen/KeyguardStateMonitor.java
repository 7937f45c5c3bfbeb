/*
 * Tracks battery, phone state and ringer mode for the lock screen and passes changes on to
 * registered callbacks. One receiver handles phone state and ringer changes, another handles time
 * and battery broadcasts, and both hold this monitor. A handler built on the monitor turns its
 * message codes into the dispatch methods. The latest battery snapshot is kept, so battery
 * callbacks fire only on changes that matter. While the device is not provisioned, a content
 * observer watches the setting.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

public class KeyguardStateMonitor {
    /**
     * True when the secure device_provisioned setting was non-zero when read in the constructor.
     */
    boolean provisioned;
    private BatteryStatus batteryStatus;
    final Context mContext;
    Handler mHandler;
    ContentObserver provisionObserver;
    private int ringerMode = 0;
    /**
     * Raw list of KeyguardStateCallback objects; every dispatch loop casts each entry.
     */
    private ArrayList callbacks = new ArrayList();

    BroadcastReceiver mReceiver = new PhoneRingerReceiver(this);
    BroadcastReceiver timeReceiver = new TimeBatteryReceiver(this);

    public KeyguardStateMonitor(Context context) {
        mContext = context;
        mHandler = new MonitorHandler(this);
        provisioned = Settings.Secure.getInt(mContext.getContentResolver(), "device_provisioned", 0) != 0;

        if (!provisioned) {
            provisionObserver = new DeviceProvisionedObserver(this, mHandler);
            mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("device_provisioned"), false, provisionObserver);
            // Read again after the observer is registered, so a change between the first read and
            // the registration is not missed.
            provisioned = Settings.Secure.getInt(mContext.getContentResolver(), "device_provisioned", 0) != 0;
        }
        // Starting snapshot with level 100 and plug type 0, which isPowered treats as unplugged,
        // so shouldShowBattery is false until a real status is stored.
        batteryStatus = new BatteryStatus(1, 100, 0, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        filter.addAction("android.intent.action.PHONE_STATE_EXT");
        mContext.registerReceiver(mReceiver, filter);
        // The time receiver starts registered; unregisterTimeReceiver and registerTimeReceiver can
        // later drop it and add it back.
        registerTimeReceiver();
    }

    void updateBatteryStatus(BatteryStatus status) {
        // Compared against the previous snapshot before the field is replaced; the field is
        // updated even when nothing is dispatched.
        boolean batteryUpdated = isBatteryStateChanged(batteryStatus, status);
        batteryStatus = status;
        if (batteryUpdated) {
            for (int index = 0; index < callbacks.size(); index++) {
                ((KeyguardStateCallback) callbacks.get(index)).onBatteryChanged(shouldShowBattery(), isPowered(status), status.level);
            }
        }
    }

    // Callbacks are only notified when the plug state, the charging status, or a shown level changes
    private static boolean isBatteryStateChanged(BatteryStatus oldStatus, BatteryStatus newStatus) {
        boolean statusChanged = false;
        boolean powered_changed = isPowered(newStatus);
        boolean old_powered = isPowered(oldStatus);
        if (old_powered && powered_changed && oldStatus.status != newStatus.status) {
            statusChanged = true;
        }
        // Example: unplugged at level 50 going to 49 returns false because 49 is not low;
        // unplugged from 15 to 14 returns true; plugged from 60 to 61 returns true; plugging in or
        // unplugging always returns true.
        return (old_powered != powered_changed) || statusChanged || (powered_changed && oldStatus.level != newStatus.level) || ((!powered_changed && isLowLevel(newStatus)) &&
                newStatus.level != oldStatus.level);
    }

    private static boolean isPowered(BatteryStatus status) {
        // Only plug types 1 and 2 count as powered; 0 and any other value do not.
        return status.plugType == 1 || status.plugType == 2;
    }

    private static boolean isLowLevel(BatteryStatus status) {
        // Strictly below 15, so level 15 is not low and 14 is.
        return status.level < 15;
    }

    final void notifyRefreshBatteryInfo() {
        for (int i = 0; i < callbacks.size(); i++) {
            ((KeyguardStateCallback) callbacks.get(i)).onRefreshBatteryInfo();
        }
    }

    public void registerCallback(KeyguardStateCallback callback) {
        // A duplicate is rejected and logged with a stack trace, and the list is left unchanged.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        } else {
            Log.e("KeyguardUpdateMonitor", "Object tried to add another INFO callback", new Exception("Whoops"));
        }
    }

    protected void dispatchRingerMode(int mode) {
        int i = 0;
        while (i < callbacks.size()) {
            ((KeyguardStateCallback) callbacks.get(i)).onRingerModeChanged(mode);
            i = i + 1;
        }
    }

    protected void dispatchPhoneState(String state) {
        for (int i = 0; i < callbacks.size(); i++) {
            ((KeyguardStateCallback) callbacks.get(i)).onPhoneStateChanged(state);
        }
    }

    /**
     * The observer exists only if the device was unprovisioned at construction, hence the null
     * check.
     */
    protected void finalize() throws Throwable {
        if (provisionObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(provisionObserver);
        }
        super.finalize();
    }

    public void unregisterPhoneReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    public void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        mContext.registerReceiver(timeReceiver, filter);
    }

    public void unregisterTimeReceiver() {
        // Unregistering a receiver that is not registered throws; the exception is caught and
        // logged, so calling this twice is harmless.
        try {
            mContext.unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            Log.i("KeyguardUpdateMonitor", "unregisterReceiver exception, may not register");
        }
    }

    public boolean isChargingNow() {
        return isPowered(batteryStatus);
    }

    public int getBatteryLevel() {
        return batteryStatus.level;
    }

    /**
     * The battery is shown while powered or below level 15.
     */
    public boolean shouldShowBattery() {
        return isPowered(batteryStatus) || isLowLevel(batteryStatus);
    }

    public void removeCallback(Object callback) {
        callbacks.remove(callback);
    }
}
