/*
 * Sealed parameter types that each carry a DockState; Gesture also carries an integer upType.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.view.DockState

sealed class AppParam {
    class Default(val state: DockState) : AppParam()
    class Gesture(val state: DockState, val upType: Int) : AppParam()
}
