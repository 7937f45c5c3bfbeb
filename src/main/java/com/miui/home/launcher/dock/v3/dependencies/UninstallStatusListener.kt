/*
 * Callbacks for drag entering or leaving and uninstall dialog showing or dismissing.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface UninstallStatusListener {
    fun onDragEnter()
    fun onDragExit()
    fun onUninstallDialogShow()
    fun onUninstallDialogDismiss()
}
