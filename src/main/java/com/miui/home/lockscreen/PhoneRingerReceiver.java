/*
 * Does no work on the broadcast itself: each matching broadcast becomes a message on the monitor's
 * handler, so the monitor deals with it on that handler's thread. Any other action is ignored.
 */
package com.miui.home.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * Hands ringer mode and phone state changes to the keyguard monitor's handler.
 */
class PhoneRingerReceiver extends BroadcastReceiver {
    private final KeyguardStateMonitor mMonitor;

    PhoneRingerReceiver(KeyguardStateMonitor monitor) {
        mMonitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which is sent as arg1 of message 305.
            int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            mMonitor.mHandler.sendMessage(mMonitor.mHandler.obtainMessage(305, mode, 0));
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                || "android.intent.action.PHONE_STATE_EXT".equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // The state string goes as the message object and is null when the broadcast carries
            // no state extra. Both phone state actions share message 306.
            mMonitor.mHandler.sendMessage(mMonitor.mHandler.obtainMessage(306, state));
        }
    }
}
