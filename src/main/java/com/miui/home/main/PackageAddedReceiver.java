/*
 * Receiver for package-added broadcasts registered by the settings activity. On each one it looks
 * up the one-key locker and, if found, sets that preference's summary to the send-shortcut label,
 * whatever package was added.
 */
package com.miui.home.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.home.R;
import com.miui.home.lockdevice.LockerPackageUtil;

public class PackageAddedReceiver extends BroadcastReceiver {
    final LockerSettingPreferenceActivity activity;

    public PackageAddedReceiver(final LockerSettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (LockerPackageUtil.getOneKeyLockerInfo(context) != null) {
            this.activity.oneKeyLockerPref
                    .setSummary(R.string.label_send_shortcut);
        }
    }
}
