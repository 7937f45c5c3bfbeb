/*
 * Scales a bitmap to cover a view's size and center-crops it into a new ARGB_8888 bitmap,
 * recycling the source. The shared paints live in this singleton and are set up once.
 */
package com.miui.home.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log

object IconCroppedCorners {
    private val mViewSizePaint = Paint()
    private lateinit var mCornerPaint: Paint

    init {
        mViewSizePaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        mCornerPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
        }
    }

    fun croppedToSizeOfView(viewWidth: Int, viewHeight: Int, base: Bitmap): Bitmap {
        val resIconWidth = base.width
        val resIconHeight = base.height
        val scaleW = viewWidth / resIconWidth.toFloat()
        val scaleH = viewHeight / resIconHeight.toFloat()
        // The larger factor makes the image cover both dimensions. For example, 100x50 into 80x80
        // gives scaleW 0.8 and scaleH 1.6, so 1.6 scales the image to 160x80. The translate of
        // (80-160)/2 = -40 then crops 40 px from each side.
        val allScale = scaleW.coerceAtLeast(scaleH)
        // When the input already matches the view's size it is returned as is and is not recycled.
        if (allScale == 1f && resIconWidth == viewWidth && resIconHeight == viewHeight) {
            return base
        }
        val scaleMatrix = Matrix()
        scaleMatrix.postScale(allScale, allScale)
        val output = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.translate(
            (viewWidth - (resIconWidth * allScale)) / 2,
            (viewHeight - (resIconHeight * allScale)) / 2
        )
        canvas.drawBitmap(base, scaleMatrix, mViewSizePaint)
        canvas.translate(0f, 0f)
        (Log.d(
            "BigIconUtil",
            ("viewWidth = " + viewWidth
                    + " viewHeight = " + viewHeight
                    + " resIconWidth = " + resIconWidth
                    + " resIconHeight = " + resIconHeight
                    + " allScale = " + allScale)
        ))
        // Callers must not use the input bitmap after a scaled result comes back, since it is
        // recycled here.
        base.recycle()
        return output
    }
}
