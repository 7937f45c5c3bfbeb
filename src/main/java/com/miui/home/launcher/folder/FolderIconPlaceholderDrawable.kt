/*
 * Draws a translucent rounded rectangle that serves as a placeholder in a folder icon. Its fill is
 * one of two colors, chosen by whether a light wallpaper is applied. When the bounds change,
 * calcDrawableParams derives an inset rectangle and a corner radius from the width. draw
 * re-evaluates the wallpaper color on every call, so a wallpaper change shows on the next redraw.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.content.ContextCompat

import com.miui.home.R
import com.miui.home.common.utils.WallpaperUtils

class FolderIconPlaceholderDrawable(context: Context) : Drawable() {
    /**
     * When true, each draw logs the rectangle it drew.
     */
    private var LAYOUT_DEBUGABLE = false
    /**
     * Stays null until the first bounds change, and rectFSafe falls back to the full bounds until
     * then.
     */
    private var mBoundRect: RectF? = null
    private var mBackgroundColor = Color.parseColor("#4DFFFFFF")
    private var mBackgroundColorDark = Color.parseColor("#4DFFFFFF")
    private var mBackgroundColorLight = Color.parseColor("#F0000000")
    private var mRadius = 8.0f
    private val mPaint = Paint()
    private val TAG = "FolderIconPlaceholderDrawable"

    init {
        mBackgroundColorDark = ContextCompat.getColor(context, R.color.folder_2x2_placeholder_color_dark_wallpaper)
        mBackgroundColorLight = ContextCompat.getColor(context, R.color.folder_2x2_placeholder_color_light_wallpaper)
        // This radius is used only until the first bounds change replaces it with a width-based
        // value.
        mRadius = context.resources.getDimension(
            R.dimen.folder_2x2_placeholder_radius
        )
        initPaint()
    }

    override fun draw(canvas: Canvas) {
        val rectF = this.rectFSafe
        // Repeated on every draw so the fill follows the current wallpaper brightness.
        initPaint()
        canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint)
        if (LAYOUT_DEBUGABLE) {
            Log.d(
                TAG,
                "draw rect[" + rectF.left + "," + rectF.top + "," + rectF.right + "," + rectF.bottom + "]"
            )
        }
    }

    fun initPaint() {
        mBackgroundColor = if (WallpaperUtils.hasAppliedLightWallpaper()) mBackgroundColorLight else mBackgroundColorDark
        mPaint.color = mBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    override fun setAlpha(i: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        this.calcDrawableParams()
    }

    // Inset and corner radius are both proportional to the width.
    fun calcDrawableParams() {
        val width = bounds.width()
        val height = bounds.height()

        // The bottom edge is also inset by a width-based amount; for example, a width of 158 gives
        // an inset of about 6 px on every side and a corner radius of about 33.9 px.
        setRectF(
            RectF(
                bounds.left + width * 0.037974f,
                bounds.top + width * 0.037974f,
                bounds.left + width - width * 0.037974f,
                bounds.top + height - width * 0.037974f
            )
        )

        setCorners(width * 0.21459228f)
    }

    private fun setRectF(rectF: RectF) {
        mBoundRect = rectF
    }

    private val rectFSafe: RectF
        get() = if (mBoundRect != null) mBoundRect!! else RectF(bounds)

    private fun setCorners(radius: Float) {
        mRadius = radius
    }

    companion object
}
