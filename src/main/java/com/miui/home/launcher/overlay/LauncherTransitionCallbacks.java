/*
 * Declares the disconnect notification that transition controllers must handle.
 */
package com.miui.home.launcher.overlay;

public interface LauncherTransitionCallbacks {
    void onServiceDisConnected();
}
