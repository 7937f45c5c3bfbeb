/*
 * Callbacks for three shortcut menu actions, where only the app-detail click carries a
 * ComponentName.
 */
package com.miui.home.launcher.dock.v3.dependencies

import android.content.ComponentName

interface ShortcutMenuListener {
    fun onClickAppDetail(componentName: ComponentName)
    fun onClickSmallWindow()
    fun onClickCreateSameWindow()
}
