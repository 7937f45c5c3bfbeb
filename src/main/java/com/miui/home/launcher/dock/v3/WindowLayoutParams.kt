/*
 * Wraps WindowManager.LayoutParams with setters for trusted overlay, move animation, fit-insets
 * types and private flags, plus a getter for the private flags.
 */
package com.miui.home.launcher.dock.v3

import android.view.WindowManager
import com.miui.home.launcher.dock.ExposeOf

interface WindowLayoutParams : ExposeOf<WindowManager.LayoutParams> {
    fun setTrustedOverlay()
    fun setCanPlayMoveAnimation(canPlay: Boolean)
    fun setFitInsetsTypes(types: Int)
    fun setPrivateFlags(privateFlags: Int)
    fun getPrivateFlags(): Int
}
