/*
 * Registration point for adding and removing FolderStatusListener instances.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface FolderStatusService {
    fun addStatusListener(listener: FolderStatusListener)
    fun removeStatusListener(listener: FolderStatusListener)
}
