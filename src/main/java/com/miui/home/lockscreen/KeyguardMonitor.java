/*
 * Tracks lock-screen state and fans it out to registered KeyguardCallback listeners. The
 * constructor reads the device-provisioned setting, installs a ProvisionObserver if the device is
 * not yet provisioned, seeds a placeholder battery status and registers two receivers, one for
 * phone-state and ringer-mode broadcasts and one for time and battery broadcasts. The
 * package-private update and notify methods are the entry points for incoming events; each walks
 * the callback list in insertion order. The receivers registered here are released only through
 * the public unregister methods.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class KeyguardMonitor {
	/**
	 * Last battery snapshot; each new one is compared against it to decide whether callbacks fire.
	 */
	private BatteryStatus mBatteryStatus;
	final Context mContext;
	Handler mHandler;

	BroadcastReceiver mReceiver = new PhoneRingerReceiver(this);
	BroadcastReceiver mTimeReceiver = new TimeBatteryReceiver(this);

	private int mUnused = 0;
	/**
	 * Holds the KeyguardCallback objects; entries are cast on every dispatch, and only addCallback
	 * adds to it.
	 */
	private ArrayList mCallbacks = new ArrayList();

	public KeyguardMonitor(Context context) {
		mContext = context;
		mHandler = new MonitorHandler(this);
        // A missing setting defaults to 0, which reads as not provisioned.
        mDeviceProvisioned = Settings.Secure.getInt(
                mContext.getContentResolver(),
                Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
        if (!mDeviceProvisioned) {
            // watch for the device becoming provisioned
            mProvisionObserver = new ProvisionObserver(this, mHandler);
            mContext.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(Settings.Secure.DEVICE_PROVISIONED), false, mProvisionObserver);
            // Read again after registering so a change between the first read and registration is
            // not missed.
            mDeviceProvisioned = Settings.Secure.getInt(
                    mContext.getContentResolver(),
                    Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
        }

        // Take a guess at initial battery status until we get an update
        mBatteryStatus = new BatteryStatus(BatteryManager.BATTERY_STATUS_UNKNOWN, 100, 0, 0);

        // Watch for interesting updates
        IntentFilter filter = new IntentFilter();
        // Phone and ringer changes go to mReceiver; time and battery use a separate receiver so it
        // can be dropped and re-added on its own.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        registerTimeReceiver();
	}
	
	/**
	 * Stores the new snapshot, then only when isStatusChanged reports a relevant difference tells
	 * each callback whether the battery is charging or low, whether the new status has a power
	 * source, and its level.
	 */
	void updateBatteryStatus(BatteryStatus status) {
        final boolean nowPluggedIn = isStatusChanged(mBatteryStatus, status);
        mBatteryStatus = status;
        if (nowPluggedIn) {
	        for (int i = 0; i < mCallbacks.size(); i++) {
	            ((KeyguardCallback) mCallbacks.get(i)).onBatteryStatusChanged(isBatteryChargingOrLow(), hasPowerSource(status), mBatteryStatus.level);
	        }
        }
    }
	
	/**
	 * True for a plug change, a status change while plugged, a level change while plugged, or a
	 * level change while unplugged below 15. Example: unplugged 20 to 19 gives false; unplugged 14
	 * to 13 gives true; plug type 0 to 1 at the same level gives true.
	 */
	private static boolean isStatusChanged(BatteryStatus oldStatus, BatteryStatus statusCur) {
        boolean oldPluggedIn = hasPowerSource(oldStatus);
        boolean nowPluggedIn = hasPowerSource(statusCur);
        boolean statusChanged = nowPluggedIn && oldPluggedIn
                && statusCur.status != oldStatus.status;

        // report plug changes, status changes while plugged in, and level changes while plugged in or low
         return (nowPluggedIn != oldPluggedIn)
                || (statusChanged)
                || (nowPluggedIn && statusCur.level != oldStatus.level)
                || (!nowPluggedIn && isLowBattery(statusCur)
                && oldStatus.level != statusCur.level);
    }
	
	private static boolean hasPowerSource(BatteryStatus status) {
		// Only plug types 1 and 2 count as a power source; 0 or any other value reads as
		// unplugged.
		return status.plugType == 1 || status.plugType == 2;
	}
	
	private static boolean isLowBattery(BatteryStatus status) {
		// Strictly below 15: level 14 is low, level 15 is not.
		return status.level < 15;
	}
	
	final void notifyTimeTick() {
        for (int i = 0; i < mCallbacks.size(); i++) {
            ((KeyguardCallback) mCallbacks.get(i)).onTimeTick();
        }
    }
	
	public void addCallback(KeyguardCallback callback) {
        // Duplicates are found by equals and logged with a stack trace instead of being added, so
        // each callback gets each event once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        } else {
            Log.e("KeyguardUpdateMonitor", "Object tried to add another INFO callback",
                    new Exception("Whoops"));
        }
    }

	ContentObserver mProvisionObserver;
	boolean mDeviceProvisioned;
	
	protected void notifyPhoneStateChanged(int phoneState) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            ((KeyguardCallback) mCallbacks.get(i)).onPhoneStateChanged(phoneState);
        }
    }
	
	protected void notifyCarrierChanged(String plmn) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            ((KeyguardCallback) mCallbacks.get(i)).onCarrierChanged(plmn);
        }
    }
	
	
	/**
	 * ProvisionObserver nulls this field once provisioning is seen, so the observer is not
	 * unregistered twice.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mProvisionObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mProvisionObserver);
		}
		super.finalize();
	}
	
	/**
	 * Unregistering a receiver that is not registered throws here, unlike unregisterTimeReceiver.
	 */
	public void unregisterPhoneReceiver() {
		mContext.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Public so the time and battery receiver can be registered again after
	 * unregisterTimeReceiver.
	 */
	public void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mTimeReceiver, filter);
	}
	
	public void unregisterTimeReceiver() {
		// Unregistering a receiver that is not registered throws, so the error is logged and
		// ignored.
		try {
			mContext.unregisterReceiver(mTimeReceiver);
		} catch (Exception e) {
			Log.i("KeyguardUpdateMonitor", "unregisterReceiver exception, may not register");
		}
	}
	
	public boolean isPluggedIn() {
        return hasPowerSource(mBatteryStatus);
    }
	
	public int getBatteryLevel() {
        return mBatteryStatus.level;
    }
	
	/**
	 * Feeds the first flag of onBatteryStatusChanged: true when plugged in or below level 15.
	 */
	public boolean isBatteryChargingOrLow() {
		return hasPowerSource(mBatteryStatus) || isLowBattery(mBatteryStatus);
	}
	
	public void removeCallback(Object callback) {
        mCallbacks.remove(callback);
    }
}
