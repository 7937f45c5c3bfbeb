/*
 * A launcher client that binds as soon as it is built and binds again on each start unless
 * destroyed. It ignores service state changes.
 */
package com.miui.launcher.overlay.client;

import android.app.Activity;

/**
 * A {@link LauncherClient} that connects on construction and again on every start.
 */
public class PersistentLauncherClient extends LauncherClient {

    public PersistentLauncherClient(final Activity activity, final ClientOptions options) {
        this(activity, options, new LauncherClientCallbackAdapter());
    }

    public PersistentLauncherClient(final Activity activity, final ClientOptions options, final LauncherClientCallback callback) {
        super(activity, options, callback);
        connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked so that a start after destroy does not bind the overlay service again.
        if (!isDestroyed()){
            connect();
        }
    }

    @Override
    protected void onServiceStateChanged(boolean isConnect) {
        // This is intentional
    }
}
