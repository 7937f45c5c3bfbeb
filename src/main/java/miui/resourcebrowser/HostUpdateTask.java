package miui.resourcebrowser;

import miui.resourcebrowser.controller.online.NetworkHelper;

/**
 * Fetches the proxy hosts of the current network when they are due.
 */
class HostUpdateTask implements Runnable {
    final ResourceHostProxyManager owner;

    HostUpdateTask(ResourceHostProxyManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        NetworkHelper.NetworkType type = NetworkHelper.getNetworkType(ResourceHostProxyManager.mContext);
        if (type != NetworkHelper.NetworkType.NONE && owner.shouldUpdateHosts(type)) {
            owner.updateHosts(type);
        }
    }
}
