/*
 * Registration contract for objects that receive super key click callbacks.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface KeyboardInputService {
    fun addListener(listener: KeyboardInputListener)
    fun removeListener(listener: KeyboardInputListener)
}
