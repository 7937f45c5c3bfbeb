package com.android.systemui.shared.recents.touchableRegion;

/** Asked, on each layout of a window, which part of it takes touches. */
public interface OnComputeInternalInsetsListenerCompat {
    void onComputeInternalInsets(InternalInsetsInfoCompat inoutInfo);
}
