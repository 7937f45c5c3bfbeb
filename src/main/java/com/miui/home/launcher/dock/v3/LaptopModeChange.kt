/*
 * Statechart event carrying one isEnterLaptop flag, fixed at construction.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class LaptopModeChange(val isEnterLaptop: Boolean) : Event()
