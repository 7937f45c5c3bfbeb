/*
 * Reacts to any received intent, whatever its action, by asking the client to refresh its overlay.
 */
package com.miui.launcher.overlay.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageReceiver extends BroadcastReceiver {

    private final LauncherClient mClient;

    public PackageReceiver(LauncherClient client) {
        mClient = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mClient.onOverlayUpdate(context);
    }
}
