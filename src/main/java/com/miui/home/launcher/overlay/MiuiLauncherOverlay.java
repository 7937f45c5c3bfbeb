/*
 * Links the launcher to an overlay service. It registers itself with the launcher only while the
 * service reports the overlay shown. It forwards the service's scroll progress to the callbacks
 * given through setOverlayCallbacks. Scroll gestures from the launcher go to the LauncherClient
 * set through setClient.
 */
package com.miui.home.launcher.overlay;

import com.miui.home.launcher.Launcher;

/**
 * Basic implementation of {@link LauncherOverlay}.
 */
public class MiuiLauncherOverlay implements com.miui.home.launcher.overlay.LauncherOverlay, ScrollCallback {

    final Launcher mLauncher;
    private LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    private LauncherClient mLauncherClient;

    boolean mAttached = false;

    public MiuiLauncherOverlay(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setClient(LauncherClient client) {
        mLauncherClient = client;
    }

    @Override
    public void onServiceStateChanged(boolean overlayShown) {
        // Acting only on a change keeps repeated reports of the same state from registering again.
        if (overlayShown != mAttached) {
            mAttached = overlayShown;
            mLauncher.setLauncherOverlay(overlayShown ? this : null);
        }
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        // With no callbacks set, the progress is dropped.
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onScrollChange(float progress, boolean rtl) {
        // This needs setClient to have been called first, and the rtl flag is not used.
        mLauncherClient.setScroll(progress);
    }

    @Override
    public void onScrollInteractionBegin() {
        mLauncherClient.startScroll();
    }

    @Override
    public void onScrollInteractionEnd() {
        mLauncherClient.endScroll();
    }

    @Override
    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        mLauncherOverlayCallbacks = callbacks;
    }


}
