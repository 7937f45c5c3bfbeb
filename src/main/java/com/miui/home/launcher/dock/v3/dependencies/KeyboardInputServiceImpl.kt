/*
 * Keeps keyboard listeners in one ListenerDispatcher and forwards super key click and double-click
 * events to them by passing the matching callback to dispatch.
 */
package com.miui.home.launcher.dock.v3.dependencies

import com.miui.home.launcher.dock.v3.ListenerDispatcher

class KeyboardInputServiceImpl: KeyboardInputService {
    private val listeners = ListenerDispatcher<KeyboardInputListener>()

    override fun addListener(listener: KeyboardInputListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: KeyboardInputListener) {
        listeners.remove(listener)
    }

    /**
     * A listener receives this only if it is registered before the call and not removed.
     */
    fun dispatchSuperKeyClick() =
        listeners.dispatch { onSuperKeyClick() }

    fun dispatchSuperKeyDoubleClick() =
        listeners.dispatch { onSuperKeyDoubleClick() }

}
