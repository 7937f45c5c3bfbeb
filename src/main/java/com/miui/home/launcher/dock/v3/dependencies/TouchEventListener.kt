/*
 * Callback contract for receiving TouchEvents from a TouchEventDispatcher.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface TouchEventListener {
    fun onTouchEvent(event: TouchEvent)
}
