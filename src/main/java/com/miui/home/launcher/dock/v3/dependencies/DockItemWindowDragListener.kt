/*
 * Callbacks for a dock item's window drag: start, reset, and end with whether a new window opened.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface DockItemWindowDragListener {
    fun onItemWindowDragReset()
    fun onItemWindowDragStart()
    fun onItemWindowDragEnd(newWindowOpened: Boolean)
}
