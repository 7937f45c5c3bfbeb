/*
 * Receives a broadcast and adds the package name from its "pkg" string extra to the
 * recommend-folder set; a missing or empty extra adds nothing.
 */
package com.miui.home.launcher.IronSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IronSourcePreInstallReceiver extends BroadcastReceiver {
    /** Runs the handling inside the hook's trace section. */
    @Override
    public void onReceive(Context context, Intent intent) {
        IronSourcePreInstallReceiverHooker.traceOnReceive(this, context, intent);
    }

    void handleReceive(Context context, Intent intent) {
        IronSourceManager.addPackageName(intent.getStringExtra("pkg"));
    }
}
