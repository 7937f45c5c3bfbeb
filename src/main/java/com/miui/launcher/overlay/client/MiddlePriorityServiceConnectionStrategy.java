package com.miui.launcher.overlay.client;

import android.content.Context;

/**
 * Binds the priority connection on every prioritized connect, regardless of overlay visibility,
 * and does not bind it when the overlay is shown.
 */
public class MiddlePriorityServiceConnectionStrategy extends WaivePriorityServiceConnectionStrategy {

    MiddlePriorityServiceConnectionStrategy(Context context, String packageName) {
        super(context, packageName);
        // Registering this strategy lets the shared connection reset its connected flag when the
        // binding dies; the waive strategy never registers itself.
        mPersistentConnection.setStrategy(this);
    }

    @Override
    public void connect(boolean isPriority) {
        if (isPriority) {
            mPriorityConnection.connect();
        }
        mPersistentConnection.connect();
    }

    @Override
    public void showOverlay() {

    }
}
