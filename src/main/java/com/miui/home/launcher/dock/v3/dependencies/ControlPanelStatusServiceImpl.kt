/*
 * Keeps ControlPanelStatusListener registrations in a ListenerDispatcher and forwards each
 * expanded state to them through dispatchPanelStatus. Adding and removing only pass through to the
 * dispatcher, and this class stores no panel state.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class ControlPanelStatusServiceImpl : ControlPanelStatusService {
    private val listeners: ListenerDispatcher<ControlPanelStatusListener> = ListenerDispatcher()

    override fun addListener(listener: ControlPanelStatusListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ControlPanelStatusListener) {
        listeners.remove(listener)
    }

    fun dispatchPanelStatus(expanded: Boolean) {
        listeners.dispatch {
            onPanelExpanded(expanded)
        }
    }

}
