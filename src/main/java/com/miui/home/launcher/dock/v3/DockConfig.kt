/*
 * Holds dock settings: a lambda that is run again on every read, two fixed flags, and one mutable
 * flag whose writes are broadcast to registered listeners. Listeners run synchronously on the
 * writing thread, in the order they were added.
 */
package com.miui.home.launcher.dock.v3

class DockConfig(
    val enableGlobalGesture: () -> Boolean,
    val removeAppEnterExitAnimation: Boolean,
    enableWindowViewSwitch: Boolean,
    val enableDelayFollowUp: Boolean,
) {
    private val dockConfigChangeListenerList = mutableListOf<EnableWindowViewSwitchListener>()

    var enableWindowViewSwitch = enableWindowViewSwitch
        set(value) {
            field = value
            // This fires on every assignment, even when the value does not change, and the
            // constructor's initial value is never broadcast. The plain list is iterated directly,
            // so a callback must not add or remove listeners. A listener added twice is called
            // twice.
            for (listener in dockConfigChangeListenerList) {
                listener.onEnableWindowViewSwitch(value)
            }
        }

    fun addWindowViewSwitchListener(listener: EnableWindowViewSwitchListener) {
        dockConfigChangeListenerList.add(listener)
    }

    fun removeWindowViewSwitchListener(listener: EnableWindowViewSwitchListener) {
        dockConfigChangeListenerList.remove(listener)
    }

    fun interface EnableWindowViewSwitchListener {
        fun onEnableWindowViewSwitch(enable: Boolean)
    }
}
