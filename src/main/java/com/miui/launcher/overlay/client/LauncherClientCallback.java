/*
 * Events a LauncherClient passes to its owner: overlay call and invoke requests, scroll progress,
 * server version changes and connection state.
 */
package com.miui.launcher.overlay.client;

import android.os.Bundle;

public interface LauncherClientCallback {
    void onBindingDied();

    Bundle onOverlayCall(String method, String arg, Bundle extras);

    void onOverlayInvoke(String method, String arg, Bundle extras);

    void onOverlayScrollChanged(float progress);

    void onOverlayScrollEnd(float progress);

    void onOverlayScrollStart(float progress);

    void onOverlayUpdate(int oldVersion, int newVersion);

    void onServiceConnected();

    void onServiceStateChanged(boolean connected);
}
