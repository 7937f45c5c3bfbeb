/*
 * Routes monitor messages by code to the owning monitor. Code 301 refreshes battery info, 302
 * carries a BatteryStatus in obj, 305 a ringer mode in arg1, and 306 a phone state string in obj.
 * Other codes are dropped. Built without a Looper argument, it runs on the thread that created it.
 */
package com.miui.home.lockscreen;

import android.os.Handler;
import android.os.Message;

class MonitorHandler extends Handler {
    final KeyguardStateMonitor owner;

    MonitorHandler(KeyguardStateMonitor owner) {
        this.owner = owner;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 301:
                owner.notifyRefreshBatteryInfo();
                return;
            case 302:
                owner.updateBatteryStatus((BatteryStatus) message.obj);
                return;
            case 305:
                owner.dispatchRingerMode(message.arg1);
                return;
            case 306:
                owner.dispatchPhoneState((String) message.obj);
                return;
            default:
                return;
        }
    }
}
