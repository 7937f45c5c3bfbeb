/*
 * Keeps folder status listeners and lets folder code broadcast open, close, begin-edit and
 * end-edit events. Each dispatch method invokes the one matching callback through the shared
 * ListenerDispatcher on the listeners added here and not yet removed.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class FolderStatusServiceImpl : FolderStatusService {

    private val listeners = ListenerDispatcher<FolderStatusListener>()

    override fun addStatusListener(listener: FolderStatusListener) {
        listeners.add(listener)
    }

    override fun removeStatusListener(listener: FolderStatusListener) {
        listeners.remove(listener)
    }

    fun dispatchFolderOpen() {
        listeners.dispatch { onFolderOpen() }
    }

    fun dispatchFolderClose() {
        listeners.dispatch { onFolderClose() }
    }

    fun dispatchBeginEditFolder() {
        listeners.dispatch { onBeginEditFolder() }
    }

    fun dispatchEndEditFolder() {
        listeners.dispatch { onEndEditFolder() }
    }
}
