/*
 * Registration side for UninstallStatusListener callbacks; notifications come from the
 * implementing class.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface UninstallStatusService {

    fun addStatusListener(listener: UninstallStatusListener)

    fun removeStatusListener(listener: UninstallStatusListener)
}
