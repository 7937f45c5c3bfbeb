/*
 * On each connectivity broadcast, starts GrayVersionCheckerService only if a network is available;
 * the service itself skips the request when the stored last-check date is today.
 */
package com.miui.mihome.versioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.mihome.CallerInfo;
import com.miui.mihome.Logger;
import com.miui.mihome.common.network.InstallHelper;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(CallerInfo.method());
        if (InstallHelper.isNetworkAvailable(context)) {
            Intent serviceIntent = new Intent(context, GrayVersionCheckerService.class);
            context.startService(serviceIntent);
        }
    }

}
