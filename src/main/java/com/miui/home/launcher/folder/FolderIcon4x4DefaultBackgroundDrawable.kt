/*
 * Draws a rounded, translucent folder background with a thin outline. The constructor picks fill
 * and stroke colors from dark or light resources, sets the corner radius from
 * RoundedCornerEnforcement and configures both paints. draw fills an inset rounded rect and then
 * strokes the full bounds. A color filter applies to both paints, and getPaint exposes the live
 * fill paint to callers.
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
import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.common.widget.RoundedCornerEnforcement

class FolderIcon4x4DefaultBackgroundDrawable(context: Context) : Drawable() {
    /**
     * Inline defaults; the constructor always replaces them with resource colors.
     */
    private var mNormalBackgroundColor = Color.parseColor("#80ffffff")
    private var mAnimBackgroundColor = Color.parseColor("#ffffffff")
    private var mStrokeColor = Color.parseColor("#1A000000")
    private val mStrokeWidth = 1F
    private var mRadius = 46F
    private val mPaint: Paint = Paint()
    private val mStrokePaint: Paint = Paint()
    private var isAnimStatus = false

    init {
        if (DeviceConfig.isDarkMode() && Utilities.isMiuiLauncher()) {
            mNormalBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_dark)
            mAnimBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_anim_color_dark)
            mStrokeColor = ContextCompat.getColor(context, R.color.folder_2x2_background_stroke_color_dark)
        } else {
            mNormalBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_light)
            mAnimBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_anim_color_light)
            mStrokeColor = ContextCompat.getColor(context, R.color.folder_2x2_background_stroke_color_light)
        }
        // Replaces the default 46 with the enforced radius before initPaint runs.
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context).toFloat()
        initPaint()
    }

    override fun draw(canvas: Canvas) {
        // The stroke is centred on the bounds edge, so the fill is inset by half its width: with
        // bounds 0..100 and radius 46, the fill covers 0.5..99.5 with radius 45.5.
        val offset = mStrokeWidth / 2
        canvas.drawRoundRect(RectF(bounds.left + offset, bounds.top + offset,
                bounds.right - offset, bounds.bottom - offset),
                mRadius - offset, mRadius - offset, mPaint)

        canvas.drawRoundRect(RectF(bounds), mRadius, mRadius, mStrokePaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    /**
     * Picks the fill color from isAnimStatus at call time, so it must run again for a status
     * change to show.
     */
    fun initPaint() {
        mPaint.color = if (isAnimStatus) mAnimBackgroundColor else mNormalBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true

        mStrokePaint.color = mStrokeColor
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.isAntiAlias = true
    }

    /**
     * Filters both paints so the fill and the outline stay consistent.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        mStrokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Returns the paint itself, so caller edits affect the next draw.
     */
    fun getPaint(): Paint {
        return mPaint
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
