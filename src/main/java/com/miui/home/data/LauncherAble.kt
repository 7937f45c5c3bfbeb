package com.miui.home.data

import android.graphics.Rect

/**
 * A view on the home screen that an app can be launched from; the launch animation starts from
 * its icon's place on screen.
 */
interface LauncherAble {
    /** The icon's bounds on screen, or null when it is not shown. */
    val iconLocation: Rect?
}
