package com.miui.home.launcher.overlay;

/**
 * Receives the scroll progress of an overlay screen: 0 is fully hidden, 1 fully shown.
 */
public interface LauncherOverlayCallbacks {
    void onScrollChanged(float progress);

    /** Called when a scroll of the overlay begins; the launcher's own callbacks ignore it. */
    default void onScrollStart(float progress) {
    }

    /** Called when a scroll of the overlay ends; the launcher's own callbacks ignore it. */
    default void onScrollEnd(float progress) {
    }
}
