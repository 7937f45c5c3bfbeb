/*
 * Callback contract for super key clicks, where double-click handling is optional and empty by
 * default.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface KeyboardInputListener {
    fun onSuperKeyClick()
    fun onSuperKeyDoubleClick() {}
}
