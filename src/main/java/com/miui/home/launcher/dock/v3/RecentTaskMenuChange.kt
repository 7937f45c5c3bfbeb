/*
 * Statechart event carrying one isShow flag, fixed at construction.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class RecentTaskMenuChange(val isShow: Boolean) : Event()
