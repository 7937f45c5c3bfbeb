package com.android.systemui.shared.recents.system;

import android.window.IGestureStateUpdateCallback;

/** Takes the system's callback through which the navigation bar follows the recents gesture. */
public interface BarFollowAnimationListener {
    void onGestureStateUpdateCallback(IGestureStateUpdateCallback gestureStateUpdateCallback);

    boolean isGestureStateUpdateCallbackValid();
}
