/*
 * Connects the launcher to the Google feed client. Scroll interaction and show/hide go to the
 * client, overlay scroll progress goes to the callbacks, and the object registers itself with the
 * launcher when the service reports the overlay attached, unregistering on detach. Several
 * callbacks, including alpha and scale, do nothing. Methods that call mClient do not check it for
 * null, so setClient must come before them.
 */
package com.miui.home.launcher.overlay;

import android.graphics.Bitmap;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientCallbacks;
import com.miui.home.launcher.Launcher;

public class LauncherOverlayGlobal implements LauncherClientCallbacks, LauncherOverlay {

    private final Launcher mLauncher;
    private LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    private LauncherClient mClient;
    /**
     * The last attachment state seen, so only real changes reach the launcher.
     */
    private boolean mWasOverlayAttached = false;

    public LauncherOverlayGlobal(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void hideOverlay(int direction) {
        // The Google client takes a boolean, so only 1 animates the hide.
        mClient.hideOverlay(direction == 1);
    }

    @Override
    public boolean isGoogleOverlay() {
        // Always true, marking this object as the Google overlay.
        return true;
    }

    @Override
    public void onGoogleOverlayIconChanged(Bitmap icon) {
    }

    @Override
    public void onGoogleOverlayTransitionComplete() {
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onScrollChange(float progress, boolean rtl) {
        // The rtl flag is not passed on; only progress reaches the client.
        mClient.updateMove(progress);
    }

    @Override
    public void onScrollInteractionBegin() {
        mClient.startMove();
    }

    @Override
    public void onScrollInteractionEnd(float velocity, boolean fling) {
        mClient.endMove();
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive) {
        // hotwordActive is ignored; only the attachment state matters.
        if (overlayAttached != mWasOverlayAttached) {
            mWasOverlayAttached = overlayAttached;
            mLauncher.setLauncherOverlay(overlayAttached ? this : null);
        }
    }

    @Override
    public void onSharedOverlaySwitchInitiated() {
    }

    @Override
    public void setAlpha(float alpha) {
    }

    /**
     * Alpha and scale are not forwarded, so calls here have no effect.
     */
    @Override
    public void setAlphaAndScale(float alpha, float scale) {
    }

    @Override
    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        mLauncherOverlayCallbacks = callbacks;
    }

    @Override
    public void setSwipeDirection(int direction) {
    }

    @Override
    public void showOverlay(boolean animated) {
        mClient.showOverlay(animated);
    }

    public void setClient(LauncherClient client) {
        mClient = client;
    }
}
