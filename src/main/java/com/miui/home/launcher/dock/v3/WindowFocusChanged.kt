/*
 * Statechart event carrying whether the window now has focus.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class WindowFocusChanged(val hasFocus: Boolean) : Event()
