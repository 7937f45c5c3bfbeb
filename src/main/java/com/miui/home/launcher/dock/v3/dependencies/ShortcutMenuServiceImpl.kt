/*
 * Holds shortcut menu listeners in a ListenerDispatcher and turns each menu click into the
 * matching listener callback, which is handed to dispatch. A listener must be registered before a
 * click is dispatched to be notified.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.content.ComponentName

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class ShortcutMenuServiceImpl : ShortcutMenuService {
    private val listeners = ListenerDispatcher<ShortcutMenuListener>()

    override fun addListener(listener: ShortcutMenuListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ShortcutMenuListener) {
        listeners.remove(listener)
    }

    /**
     * The same componentName is passed unchanged to each listener call that the dispatcher makes.
     */
    fun dispatchClickAppDetail(componentName: ComponentName) =
        listeners.dispatch {
            onClickAppDetail(componentName)
        }

    fun dispatchClickSmallWindow() =
        listeners.dispatch {
            onClickSmallWindow()
        }

    fun dispatchClickCreateSameWindow() =
        listeners.dispatch {
            onClickCreateSameWindow()
        }

}
