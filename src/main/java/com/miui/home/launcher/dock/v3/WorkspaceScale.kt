/*
 * Statechart event carrying a workspace scale level as a float.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class WorkspaceScale(val level: Float) : Event()
