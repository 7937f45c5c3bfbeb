/*
 * Lets listeners of shortcut menu clicks register and unregister themselves.
 */
package com.miui.home.launcher.dock.v3.dependencies

interface ShortcutMenuService {
    fun addListener(listener: ShortcutMenuListener)
    fun removeListener(listener: ShortcutMenuListener)
}
