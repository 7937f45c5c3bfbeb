/*
 * Keeps a registry of UninstallStatusListeners and relays drag and dialog notifications to them,
 * with one dispatch method per listener callback. It holds no state of its own, so it does not
 * drop repeated calls, such as two enters without an exit.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class UninstallStatusServiceImpl : UninstallStatusService {

    private val listeners = ListenerDispatcher<UninstallStatusListener>()

    override fun addStatusListener(listener: UninstallStatusListener) {
        listeners.add(listener)
    }

    override fun removeStatusListener(listener: UninstallStatusListener) {
        listeners.remove(listener)
    }

    fun dispatchDragEnter() {
        listeners.dispatch { onDragEnter() }
    }

    fun dispatchDragExit() {
        listeners.dispatch { onDragExit() }
    }

    fun dispatchUninstallDialogShow() {
        listeners.dispatch { onUninstallDialogShow() }
    }

    fun dispatchUninstallDialogDismiss() {
        listeners.dispatch { onUninstallDialogDismiss() }
    }
}
