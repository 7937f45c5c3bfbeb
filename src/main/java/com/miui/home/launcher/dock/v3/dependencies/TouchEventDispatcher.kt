/*
 * Lets clients register and unregister listeners for TouchEvent notifications.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface TouchEventDispatcher {

    fun addTouchEventListener(listener: TouchEventListener)

    fun removeTouchEventListener(listener: TouchEventListener)
}
