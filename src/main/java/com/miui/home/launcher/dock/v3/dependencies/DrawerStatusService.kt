/*
 * Registration point for DrawerStatusListener instances, implemented by DrawerStatusServiceImpl.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface DrawerStatusService {
    fun addStatusListener(listener: DrawerStatusListener)
    fun removeStatusListener(listener: DrawerStatusListener)
}
