/*
 * Callback pair for a state change: one call when a transition to the given state starts and one
 * when it completes.
 */
package com.miui.home.state.api;

public interface StateListener {
    void onStateTransitionStart(ILauncherState state);

    void onStateTransitionComplete(ILauncherState state);
}
