/*
 * Reruns DeviceConfig.checkSettingTitle on every broadcast received and ignores the intent's
 * contents.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceConfig.checkSettingTitle();
    }
}
