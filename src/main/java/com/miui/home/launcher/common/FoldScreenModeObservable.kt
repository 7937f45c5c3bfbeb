/*
 * Keeps the foldable device's current screen mode and tells its java.util observers only when a
 * newly reported mode differs from the stored one.
 */
package com.miui.home.launcher.common

import com.miui.home.launcher.Application
import java.util.Observable

/**
 * 可折叠设备屏幕模式的被观察者，屏幕模式(普通/大屏)发生变化时通知观察者
 */
object FoldScreenModeObservable : Observable() {
    private var mCurrentScreenMode = obtainCurrentScreenMode(Application.getInstance().isInFoldLargeScreen)

    fun screenModeUpdate(isLargeScreen: Boolean) {
        val screenMode = obtainCurrentScreenMode(isLargeScreen)
        // Repeated identical reports are dropped, and setChanged must come first or
        // notifyObservers does nothing.
        if (screenMode != mCurrentScreenMode) {
            setChanged()
            notifyObservers()
            mCurrentScreenMode = screenMode
        }
    }

    fun obtainCurrentScreenMode(isLargeScreen: Boolean): ScreenMode =
        if (isLargeScreen) ScreenMode.LARGE_SCREEN else ScreenMode.NORMAL
}
