/*
 * Single callback for dock window mode changes, given as an integer.
 */
package com.miui.home.launcher.dock

interface DockWindowModeCallback {
    fun onDockWindowModeChanged(mode: Int)
}
