/*
 * Picks one of three connection strategies from a priority number when constructed, then forwards
 * every lifecycle, overlay and connect call to it unchanged. Callers work against this one fixed
 * type while the binding behaviour varies behind it.
 */
package com.miui.launcher.overlay.client;

import android.content.Context;

import com.miui.launcher.overlay.ILauncherOverlay;

public class LauncherOverlayConnectionCompat {

    private final ServiceConnectionStrategy mLauncherOverlayConnectionCompat;

    public LauncherOverlayConnectionCompat(Context context, String packageName, int priority) {
        // Priority 1 selects the waive-priority strategy and 2 the middle one. Any other value,
        // such as 0 or 3, falls through to the high-priority strategy.
        if (priority == 1)
            mLauncherOverlayConnectionCompat = new WaivePriorityServiceConnectionStrategy(context, packageName);
        else if (priority == 2)
            mLauncherOverlayConnectionCompat = new MiddlePriorityServiceConnectionStrategy(context, packageName);
        else
            mLauncherOverlayConnectionCompat = new HighPriorityServiceConnectionStrategy(context, packageName);
    }

    public ILauncherOverlay bindClient(LauncherClient client) {
        return mLauncherOverlayConnectionCompat.bindClient(client);
    }

    public void onStart() {
        mLauncherOverlayConnectionCompat.onStart();
    }

    public void onStop() {
        mLauncherOverlayConnectionCompat.onStop();
    }

    public void onDestroy(LauncherClient client, boolean destroyPersistentLauncherOverlayConnection) {
        mLauncherOverlayConnectionCompat.onDestroy(client, destroyPersistentLauncherOverlayConnection);
    }

    public void hideOverlay() {
        mLauncherOverlayConnectionCompat.hideOverlay();
    }

    public void showOverlay() {
        mLauncherOverlayConnectionCompat.showOverlay();
    }

    public void connect(boolean isPriority) {
        mLauncherOverlayConnectionCompat.connect(isPriority);
    }

    public void disconnect() {
        mLauncherOverlayConnectionCompat.disconnect();
    }
}
