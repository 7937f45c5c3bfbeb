/*
 * Registration point for DockItemWindowDragListener instances, implemented by
 * DockItemWindowDragServiceImpl.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface DockItemWindowDragService {
    fun addItemWindowDragListener(l: DockItemWindowDragListener)
    fun removeItemWindowDragListener(l: DockItemWindowDragListener)
}
