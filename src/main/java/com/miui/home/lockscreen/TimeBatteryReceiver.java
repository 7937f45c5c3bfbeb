/*
 * Turns broadcasts into messages on the monitor's handler, so the monitor deals with clock and
 * battery changes on that handler's thread; any other action is dropped.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands clock ticks and battery changes to the keyguard monitor's handler.
 */
class TimeBatteryReceiver extends BroadcastReceiver {
    private final KeyguardStateMonitor mMonitor;

    TimeBatteryReceiver(KeyguardStateMonitor monitor) {
        mMonitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // All three time actions send the same message 301, with no data.
            mMonitor.mHandler.sendEmptyMessage(301);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Missing extras fall back to unknown status and health and to 0 for level and
            // plugged, so a sparse broadcast still yields a status.
            BatteryStatus status = new BatteryStatus(
                    intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
            mMonitor.mHandler.sendMessage(mMonitor.mHandler.obtainMessage(302, status));
        }
    }
}
