/*
 * Sets a decor view's system UI visibility to one of two fixed flag masks.
 */
package com.android.systemui.fsgesture

import android.view.View

object FsgestureUtil {
    fun hideSystemBars(decorView: View) {
        decorView.systemUiVisibility = 12038
    }

    fun wholeHideSystemBars(decorView: View) {
        decorView.systemUiVisibility = 16134
    }
}
