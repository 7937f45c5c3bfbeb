/*
 * Draws a filled rounded rectangle over the middle third of its bounds across the width, inset on
 * every side by half the stroke width. The constructor replaces the default colours, radius and
 * stroke width with resource values, then calls initPaint. initPaint picks the fill colour from
 * isAnimStatus and configures a separate stroke paint. setAnimState switches colours and requests
 * a redraw.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.miui.home.common.widget.RoundedCornerEnforcement

open class FolderIcon4x2NormalBackgroundDrawable(context: Context) : Drawable() {
    private var mNormalBackgroundColor = Color.parseColor("#80ffffff")
    private var mAnimBackgroundColor = Color.parseColor("#ffffffff")
    private var isAnimStatus = false
    private var mRadius = 46f
    private val mPaint = Paint()
    private val mStrokePaint = Paint()
    private var mStrokeColor = Color.parseColor("#1A000000")
    private var mStrokeWidth = 1f

    init {
        mNormalBackgroundColor = ContextCompat.getColor(context, com.miui.maml.R.color.foreground_material_light)
        mAnimBackgroundColor = ContextCompat.getColor(context, com.miui.maml.R.color.foreground_material_dark)
        mStrokeColor = ContextCompat.getColor(context, R.color.fourXtwo_background_stroke_color)
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
        // getDimensionPixelSize returns whole pixels, so the inset in draw is always a multiple of
        // 0.5.
        mStrokeWidth =
            context.resources.getDimensionPixelSize(R.dimen.fourXtwo_background_stroke_width).toFloat()
        initPaint()
    }

    override fun draw(canvas: Canvas) {
        val radius: Float
        val inset = mStrokeWidth / 2
        val bound = bounds
        val left = bound.left
        val top = bound.top
        val right = bound.right
        val bottom = bound.bottom
        // Keep only the middle third of the bounds horizontally, inset by half the stroke width
        val widthOffset = ((right - left) / 3).toFloat()
        // With bounds of 300 by 150 and a 2-pixel stroke, inset is 1 and widthOffset is 100,
        // giving the rectangle (101, 1, 199, 149).
        val scaledRect = RectF(
            left + inset + widthOffset,
            top + inset,
            right - inset - widthOffset,
            bottom - inset
        )
        radius = mRadius
        // The corner radius shrinks by the same inset so that the corners stay concentric with the
        // outline before the inset.
        canvas.drawRoundRect(scaledRect, radius - inset, radius - inset, mPaint)
    }

    fun initPaint() {
        mPaint.color = if (isAnimStatus) mAnimBackgroundColor else mNormalBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mStrokePaint.color = mStrokeColor
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.isAntiAlias = true
    }

    override fun setAlpha(alpha: Int) {}

    fun setAnimState(status: Boolean) {
        isAnimStatus = status
        initPaint()
        invalidateSelf()
    }

    /**
     * The filter is applied to both paints so that the fill and the stroke stay consistent.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        mStrokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
