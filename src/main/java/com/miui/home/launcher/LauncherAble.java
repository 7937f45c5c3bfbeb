package com.miui.home.launcher;

import android.graphics.Rect;
import android.view.View;

/**
 * A launcher view that an app is launched from: it tells the launch and back-home animations where
 * its icon is and lets them hide and show it.
 */
public interface LauncherAble {
    /** The icon's bounds on screen, or null before the view is laid out. */
    Rect getIconLocation();

    /** The icon's bounds relative to the root view. */
    Rect getIconImageViewOriginalLocation();

    View getIconImageView();

    void resetImageViewVisibility();

    boolean isSupportAdaptiveIcon();
}
