/*
 * Adapts launcher insets listeners to the platform's hidden ViewTreeObserver hook. It keeps one
 * platform wrapper per launcher listener, so removal can find the exact object that was added. A
 * null observer or listener makes either call do nothing.
 */
package com.android.systemui.shared.recents.touchableRegion;

import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/** Lets a window limit where it takes touches, through the view tree's (hidden) internal insets. */
public class TouchableRegionCompat {
    /**
     * Keys are held weakly. Each value wraps its key and builds a new InternalInsetsInfoCompat
     * around the platform info on every call.
     */
    private static final Map<OnComputeInternalInsetsListenerCompat, ViewTreeObserver.OnComputeInternalInsetsListener>
            sListeners = new WeakHashMap<>();

    public static void addOnComputeInternalInsetsListener(ViewTreeObserver observer,
            OnComputeInternalInsetsListenerCompat listener) {
        if (observer == null || listener == null) {
            return;
        }
        ViewTreeObserver.OnComputeInternalInsetsListener platformListener;
        synchronized (sListeners) {
            platformListener = sListeners.get(listener);
            if (platformListener == null) {
                platformListener = info -> listener.onComputeInternalInsets(new InternalInsetsInfoCompat(info));
                sListeners.put(listener, platformListener);
            }
        }
        observer.addOnComputeInternalInsetsListener(platformListener);
    }

    public static void removeOnComputeInternalInsetsListener(ViewTreeObserver observer,
            OnComputeInternalInsetsListenerCompat listener) {
        if (observer == null || listener == null) {
            return;
        }
        ViewTreeObserver.OnComputeInternalInsetsListener platformListener;
        synchronized (sListeners) {
            // Removal drops the mapping, so a later add builds a fresh wrapper; if no wrapper was
            // recorded, the observer is left untouched.
            platformListener = sListeners.remove(listener);
        }
        if (platformListener != null) {
            observer.removeOnComputeInternalInsetsListener(platformListener);
        }
    }
}
