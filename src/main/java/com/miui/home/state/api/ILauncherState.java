/*
 * Contract for a launcher state that answers two questions: whether it is the normal state and
 * whether it is the overview state.
 */
package com.miui.home.state.api;

public interface ILauncherState {
    boolean isNormal();
    boolean isOverview();
}
