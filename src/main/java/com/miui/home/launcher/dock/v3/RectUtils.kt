/*
 * JVM-static wrappers over this package's RectF extensions; each one changes the given rect in
 * place and returns that same instance for chaining.
 */
package com.miui.home.launcher.dock.v3

import android.graphics.RectF

object RectUtils {

    @JvmStatic
    fun scale(rect: RectF, fx: Float, fy: Float, px: Float, py: Float) = rect.apply {
        // This resolves to the extension RectF.scale, because RectUtils has no four-argument
        // scale.
        scale(fx, fy, px, py)
    }

    @JvmStatic
    fun square(rect: RectF, byWidth: Boolean) = rect.apply {
        if (byWidth) {
            bottom = top + width()
        } else {
            right = left + height()
        }
    }
}
