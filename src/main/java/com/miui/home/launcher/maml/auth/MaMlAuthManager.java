package com.miui.home.launcher.maml.auth;

import com.miui.home.launcher.BaseLauncher;
import com.miui.launcher.overlay.client.LauncherClient;

/**
 * Authorization of the minus screen's MAML widgets over the launcher client. The rules by which a
 * widget is granted are not known here, so none is granted: the manager only holds the client
 * while the launcher runs and lets it go when the launcher stops.
 */
public class MaMlAuthManager {
    private LauncherClient mClient;

    public MaMlAuthManager(BaseLauncher launcher, LauncherClient client) {
        mClient = client;
    }

    public void onStop() {
        mClient = null;
    }
}
