/*
 * Wraps WindowManager with a single call that updates a dock hierarchy value.
 */
package com.miui.home.launcher.dock.v3

import android.view.WindowManager
import com.miui.home.launcher.dock.ExposeOf

interface WindowManagerExpose : ExposeOf<WindowManager> {
    fun updateDockHierarchy(hierarchy: Int)
}
