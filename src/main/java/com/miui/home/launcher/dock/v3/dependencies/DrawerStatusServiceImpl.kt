/*
 * Keeps DrawerStatusListener registrations in a ListenerDispatcher, with one dispatch method per
 * listener callback that forwards its argument unchanged. No drawer state is stored here, so this
 * class enforces no order among progress, open and close calls.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class DrawerStatusServiceImpl : DrawerStatusService {
    private val listeners: ListenerDispatcher<DrawerStatusListener> = ListenerDispatcher()

    override fun addStatusListener(listener: DrawerStatusListener) {
        listeners.add(listener)
    }

    override fun removeStatusListener(listener: DrawerStatusListener) {
        listeners.remove(listener)
    }

    fun dispatchDrawerProgress(progress: Float) {
        listeners.dispatch {
            onDrawerProgress(progress)
        }
    }

    fun dispatchDrawerOpen() {
        listeners.dispatch {
            onDrawerOpen()
        }
    }

    fun dispatchDrawerClose() {
        listeners.dispatch {
            onDrawerClose()
        }
    }
}
