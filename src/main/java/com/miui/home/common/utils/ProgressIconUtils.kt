/*
 * Draws an icon whose bottom progress percent keeps its full color while the rest is darkened by a
 * lighting filter. One Paint is shared by all calls, and each call resets its shader and color
 * filter before drawing.
 */
package com.miui.home.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Shader

object ProgressIconUtils {

    private val paint = Paint()
    @JvmStatic
    val progressFilter = LightingColorFilter(0x808080, 0);

    @JvmStatic
    fun drawProgressIcon(canvas: Canvas, icon: Bitmap, progress: Int) {
        val paint = paint
        // The shader paints the icon at the canvas origin; CLAMP repeats its edge pixels beyond
        // its bounds.
        paint.shader = BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.colorFilter = null

        // Example: height 100 and progress 30 give bPadding 30 and bTop 70, so rows 70–100 are
        // drawn plain and rows 0–70 darkened. Progress 0 darkens the whole icon.
        val bPadding = (progress * icon.height.toFloat() / 100).toInt()
        val bTop = (icon.height - bPadding).toFloat()
        val bBottom = (icon.height).toFloat()
        canvas.drawRect(0f, bTop, icon.width.toFloat(), bBottom, paint)

        paint.colorFilter = progressFilter
        canvas.drawRect(0f, 0f, icon.width.toFloat(), bTop, paint)
    }
}
