package com.miui.home.launcher.allapps.listener;

import android.view.View;

/**
 * show lazy load view
 */
public interface OnLazyLoadListener {
    /**
     * Called once the lazily loaded view has been loaded.
     */
    void onLazyLoaded(View lazyLoadedView);
}
