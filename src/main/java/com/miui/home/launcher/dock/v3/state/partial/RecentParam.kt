/*
 * Entry data for recents: dock state plus showDock for Default, or fromApp for Gesture.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.view.DockState

sealed class RecentParam {
    class Default(val state: DockState, val showDock: Boolean) : RecentParam()
    class Gesture(val state: DockState, val fromApp: Boolean) : RecentParam()
}
