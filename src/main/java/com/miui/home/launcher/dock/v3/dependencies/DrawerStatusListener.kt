/*
 * Callbacks for drawer progress as a float and for the drawer opening and closing.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface DrawerStatusListener {
    fun onDrawerProgress(progress: Float)
    fun onDrawerOpen()
    fun onDrawerClose()
}
