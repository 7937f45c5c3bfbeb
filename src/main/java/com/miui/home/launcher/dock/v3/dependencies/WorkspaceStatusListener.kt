/*
 * Callbacks for workspace scale, overlay scroll, edit panel visibility and laptop mode changes.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface WorkspaceStatusListener {
    fun onScale(scale: Float)
    fun onOverlayScrollChange(scroll: Float)
    fun onEditPanelShow()
    fun onEditPanelHide()
    fun onLaptopModeChange(isEnterLaptop: Boolean)
}
