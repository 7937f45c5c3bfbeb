/*
 * Registration interface that also exposes an overlay scroll progress value, readable without
 * registering a listener.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface WorkspaceStatusService {

    fun addStatusListener(listener: WorkspaceStatusListener)

    fun removeStatusListener(listener: WorkspaceStatusListener)

    val overlayScrollProgress: Float
}
