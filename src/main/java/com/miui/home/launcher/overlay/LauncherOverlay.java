/*
 * Defines what the launcher uses to drive a side overlay: a scroll interaction's begin, progress
 * and end, showing and hiding, alpha and scale, and swipe direction.
 */
package com.miui.home.launcher.overlay;

import android.os.Bundle;

import com.miui.home.model.api.ItemInfo;

public interface LauncherOverlay {
    /**
     * The default returns -1 for implementations that do not handle install requests.
     */
    default int requestInstallApp(ItemInfo itemInfo, boolean changeState, Bundle extras) {
        return -1;
    }

    boolean isGoogleOverlay();

    void onScrollInteractionBegin();

    void onScrollInteractionEnd(float velocity, boolean fling);

    void onScrollChange(float progress, boolean rtl);

    void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);

    void showOverlay(boolean show);

    void hideOverlay(int direction);

    default boolean isOverlayAttached() {
        return false;
    }

    void setAlpha(float alpha);

    void setAlphaAndScale(float alpha, float scale);

    void setSwipeDirection(int direction);
}
