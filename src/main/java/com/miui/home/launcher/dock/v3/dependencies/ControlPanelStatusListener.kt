/*
 * Callback that is told whether the control panel is expanded.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface ControlPanelStatusListener {
    fun onPanelExpanded(expanded: Boolean)
}
