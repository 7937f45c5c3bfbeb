/*
 * Relays workspace status changes to registered WorkspaceStatusListeners, with one dispatch method
 * per callback. Overlay scroll is the only value it also stores, in overlayScrollProgress, so
 * callers can read the current progress without having received the event.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class WorkspaceStatusServiceImpl : WorkspaceStatusService {

    private val listeners = ListenerDispatcher<WorkspaceStatusListener>()
    /**
     * Reads 0 until the first dispatchOverlayScrollChange; writing it directly changes the value
     * without notifying listeners.
     */
    override var overlayScrollProgress: Float = 0f

    override fun addStatusListener(listener: WorkspaceStatusListener) {
        listeners.add(listener)
    }

    override fun removeStatusListener(listener: WorkspaceStatusListener) {
        listeners.remove(listener)
    }

    fun dispatchScale(scale: Float) {
        listeners.dispatch { onScale(scale) }
    }

    fun dispatchOverlayScrollChange(scroll: Float) {
        // Stored before dispatch, so a listener that reads overlayScrollProgress inside its
        // callback sees the new value, for example 0.4 rather than the previous one.
        this.overlayScrollProgress = scroll
        listeners.dispatch { onOverlayScrollChange(scroll) }
    }

    fun dispatchEditPanelShow() {
        listeners.dispatch { onEditPanelShow() }
    }

    fun dispatchEditPanelHide() {
        listeners.dispatch { onEditPanelHide() }
    }

    fun dispatchLaptopModeChange(isEnterLaptop: Boolean) {
        listeners.dispatch { onLaptopModeChange(isEnterLaptop) }
    }
}
