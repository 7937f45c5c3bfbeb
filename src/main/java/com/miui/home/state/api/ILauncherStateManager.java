/*
 * Contract for adding and removing StateListener instances that receive state transition
 * callbacks.
 */
package com.miui.home.state.api;

public interface ILauncherStateManager {
    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);
}
