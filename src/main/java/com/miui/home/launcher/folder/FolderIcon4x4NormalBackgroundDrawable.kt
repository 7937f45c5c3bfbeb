/*
 * Draws the rounded-rectangle background of a folder icon as a filled shape with an optional
 * outline stroke. The colors are resolved once at construction from the dark-mode and launcher
 * checks, and the corner radius comes from the enforced rounded-corner radius. initPaint copies
 * these values into the fill and stroke paints. setAnimState switches the fill between the normal
 * and animation colors and redraws, while draw only reads the prepared paints and the current
 * bounds.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.BlurUtilities
import com.miui.home.launcher.common.Utilities
import com.miui.home.common.widget.RoundedCornerEnforcement

class FolderIcon4x4NormalBackgroundDrawable(context: Context, noStroke: Boolean) :
    Drawable() {
    private var mRadius: Float = 46f
    private val mPaint = Paint()
    private val mStrokePaint = Paint()
    private var mStrokeWidth: Float = 1f
    private var mNormalBackgroundColor = 0
    private var mAnimBackgroundColor = 0
    private var mAnimBackgroundColorBlur = 0
    private var mStrokeColor = 0
    /**
     * Makes initPaint pick an animation fill color when true; it changes only through
     * setAnimState.
     */
    private var isAnimStatus = false

    /**
     * The colors are read only here, so the theme chosen at construction stays for the drawable's
     * lifetime; both branches use the same blur color resource.
     */
    init {
        if (DeviceConfig.isDarkMode() && Utilities.isMiuiLauncher()) {
            mNormalBackgroundColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_normal_color_dark
            )
            mAnimBackgroundColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_anim_color_dark
            )
            mAnimBackgroundColorBlur = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_anim_color_blur
            )
            mStrokeColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_stroke_color_dark
            )
        } else {
            mNormalBackgroundColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_normal_color_light
            )
            mAnimBackgroundColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_anim_color_light
            )
            mAnimBackgroundColorBlur = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_anim_color_blur
            )
            mStrokeColor = ContextCompat.getColor(
                context,
                R.color.folder_2x2_background_stroke_color_light
            )
        }

        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
        // With noStroke the width is 0, which also makes draw skip the outline entirely.
        mStrokeWidth = if(noStroke) 0f else context.resources.getDimensionPixelSize(
            R.dimen.folder_2x2_background_stroke_width
        ).toFloat()
        // Must run after the colors and stroke width above are assigned, because the paints copy
        // those values.
        initPaint()
    }

    override fun draw(canvas: Canvas) {
        // The fill is inset by half the stroke width so it sits under the inner half of the
        // outline, and its radius shrinks by the same amount; with a 2 px stroke, bounds 0..100
        // and a radius of 40, the fill spans 1..99 with radius 39.
        val halfStrokeWidth = mStrokeWidth / 2
        val strokeRectF = RectF(
            bounds.left.toFloat() + halfStrokeWidth,
            bounds.top.toFloat() + halfStrokeWidth,
            bounds.right.toFloat() - halfStrokeWidth,
            bounds.bottom.toFloat() - halfStrokeWidth
        )
        canvas.drawRoundRect(
            strokeRectF,
            mRadius - halfStrokeWidth,
            mRadius - halfStrokeWidth,
            mPaint
        )

        // The outline path follows the full bounds with the full radius.
        val rectF = RectF(bounds)
        if (mStrokeWidth > 0f) canvas.drawRoundRect(rectF, mRadius, mRadius, mStrokePaint)
    }

    fun initPaint() {
        // With the animation state on and folder blur supported, the fill uses the blur color;
        // with the animation state on and no blur, it uses the animation color; otherwise it uses
        // the normal color.
        mPaint.color = if (isAnimStatus) if (BlurUtilities.isFolderBlurSupported(false)) mAnimBackgroundColorBlur else mAnimBackgroundColor else mNormalBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true

        mStrokePaint.color = mStrokeColor
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.isAntiAlias = true
    }

    /**
     * Rebuilds the paints for the new fill color and requests a redraw.
     */
    fun setAnimState(isAnimStatus: Boolean) {
        this.isAnimStatus = isAnimStatus
        initPaint()
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter goes on both paints so the fill and the outline are filtered alike.
        mPaint.colorFilter = colorFilter
        mStrokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Returns the live fill paint; initPaint overwrites its color, style and anti-aliasing on its
     * next call.
     */
    fun getPaint(): Paint {
        return mPaint
    }

    /**
     * Only the radius is recomputed and invalidateSelf is not called, so the new corners appear on
     * the next redraw requested elsewhere.
     */
    fun updateSizeOnIconSizeChanged(context: Context) {
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
