/*
 * Registration point for ControlPanelStatusListener instances, implemented by
 * ControlPanelStatusServiceImpl.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface ControlPanelStatusService {
    fun addListener(listener: ControlPanelStatusListener)
    fun removeListener(listener: ControlPanelStatusListener)
}
