/*
 * Starts its manager's host update on every broadcast it gets, whatever the intent's action, so
 * each network change re-checks the proxy hosts.
 */
package miui.resourcebrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the proxy hosts when the network changes.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
    final ResourceHostProxyManager owner;

    ConnectivityChangeReceiver(ResourceHostProxyManager manager) {
        owner = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.startHostUpdate();
    }
}
