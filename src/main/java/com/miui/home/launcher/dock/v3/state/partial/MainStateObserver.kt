/*
 * Enter and exit callbacks for desktop, recents and app; recent and app exits default empty.
 */
package com.miui.home.launcher.dock.v3.state.partial

interface MainStateObserver {
    fun onEnterDesktop(param: DesktopParam)
    fun onExitDesktop()

    fun onEnterRecent(param: RecentParam)
    fun onExitRecent() {
    }

    fun onEnterApp()

    fun onExitApp() {
    }
}
