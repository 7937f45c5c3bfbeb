/*
 * Callbacks from an overlay service about its connection state and scroll progress.
 */
package com.miui.home.launcher.overlay;

public interface ScrollCallback {
    void onServiceStateChanged(boolean serviceConnected);

    void onOverlayScrollChanged(float scroll);
}
