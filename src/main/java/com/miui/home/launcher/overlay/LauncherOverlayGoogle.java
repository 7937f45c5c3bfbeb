/*
 * Adapts a Google launcher client to the LauncherOverlay contract. Scroll interaction calls from
 * the launcher go to the client as startMove, updateMove and endMove. Scroll progress reported
 * back by the client is relayed to the registered overlay callbacks. Attachment changes register
 * this object with the launcher or clear it. setClient must run before any scroll, show or hide
 * call, since those use the client without a null check.
 */
package com.miui.home.launcher.overlay;

import android.graphics.Bitmap;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientCallbacks;
import com.miui.home.launcher.BaseLauncher;

public class LauncherOverlayGoogle implements LauncherOverlay, LauncherClientCallbacks {
    private final BaseLauncher mLauncher;
    private LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    private LauncherClient mClient;
    private boolean mWasOverlayAttached = false;

    public LauncherOverlayGoogle(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    public void setClient(LauncherClient c) {
        this.mClient = c;
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached, boolean rtl) {
        // Only a change in attachment reaches the launcher, so repeated reports of the same state
        // do nothing; the rtl flag is not used.
        if (overlayAttached != mWasOverlayAttached) {
            mWasOverlayAttached = overlayAttached;
            mLauncher.setLauncherOverlay(overlayAttached ? this : null);
        }
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onGoogleOverlayIconChanged(Bitmap bitmap) {
    }

    @Override
    public boolean isGoogleOverlay() {
        return true;
    }

    @Override
    public void onGoogleOverlayTransitionComplete() {
    }

    @Override
    public void onSharedOverlaySwitchInitiated() {
    }

    public void onScrollInteractionBegin() {
        mClient.startMove();
    }

    public void onScrollChange(float progress, boolean rtl) {
        mClient.updateMove(progress);
    }

    public void onScrollInteractionEnd(float velocity, boolean fling) {
        mClient.endMove();
    }

    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        mLauncherOverlayCallbacks = callbacks;
    }

    public void showOverlay(boolean showActive) {
        mClient.showOverlay(showActive);
    }

    public void hideOverlay(int direction) {
        // Direction 1 maps to true for the client's boolean parameter, and every other value maps
        // to false.
        mClient.hideOverlay(direction == 1);
    }

    @Override
    public void setAlpha(float alpha) {
    }

    @Override
    public void setAlphaAndScale(float alpha, float scaleW) {
    }

    @Override
    public void setSwipeDirection(int direction) {
    }
}
