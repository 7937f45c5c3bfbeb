package com.google.android.libraries.gsa.launcherclient;

import android.graphics.Bitmap;

/** Stand-in for the Google feed launcher client callbacks (not served): what the overlay reports back. */
public interface LauncherClientCallbacks {
    void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive);

    void onOverlayScrollChanged(float progress);

    void onGoogleOverlayIconChanged(Bitmap icon);

    void onGoogleOverlayTransitionComplete();

    void onSharedOverlaySwitchInitiated();
}
