/*
 * Wraps an icon drawable, centers it in its bounds and, while state_selected is set, draws a
 * rounded stroke frame around the edge. Sizes and the stroke color come from resources at
 * construction. The intrinsic size grows by padding plus stroke on every side so the frame has
 * room. Alpha and color filter apply to both icon and frame, and a state change only asks for a
 * redraw when the selected flag flips.
 */
package com.miui.home.launcher

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.miui.home.app.R

class TransitionEffectDrawable(context: Context, drawableIcon: Drawable) : Drawable() {
    private val mDrawableIcon: Drawable
    private val mStrokeWidth: Float
    private val mCornerRadius: Float
    private val mStrokePadding: Float
    private val mStrokeBounds: RectF
    private val mExtraSize: Float
    private val mStrokePaint: Paint =  Paint(1)
    private var mIsSelected = false

    init {
        mDrawableIcon = drawableIcon
        mStrokeWidth = context.resources.getDimension(R.dimen.trans_effect_thumbnail_stroke_width)
        mCornerRadius = context.resources.getDimension(R.dimen.trans_effect_thumbnail_corner_radius)
        mStrokePadding = context.resources.getDimension(R.dimen.trans_effect_thumbnail_stroke_padding)
        mStrokeBounds = RectF()
        // Padding and stroke on both sides, e.g. padding 4 and stroke 2 give 12 extra pixels in
        // each dimension.
        mExtraSize = (mStrokePadding + mStrokeWidth) * 2
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.color = ContextCompat.getColor(context, R.color.trans_effect_thumbnail_selected_text_color)
        mStrokePaint.strokeWidth = mStrokeWidth
        mDrawableIcon.callback = callback
    }

    override fun draw(canvas: Canvas) {
        mDrawableIcon.draw(canvas)
        if (isSelected) {
            canvas.drawRoundRect(mStrokeBounds, mCornerRadius, mCornerRadius, mStrokePaint)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Centers the icon using offsets from zero, not bounds.left or bounds.top, e.g. width 120
        // and icon 96 give a left offset of 12.
        val iconPaddingLeft = (bounds.width() - mDrawableIcon.intrinsicWidth) / 2
        val iconPaddingTop = (bounds.height() - mDrawableIcon.intrinsicHeight) / 2
        mDrawableIcon.setBounds(iconPaddingLeft, iconPaddingTop, iconPaddingLeft + mDrawableIcon.intrinsicWidth, iconPaddingTop + mDrawableIcon.intrinsicHeight)
        // A stroke is drawn centered on its path, so insetting by half its width keeps the whole
        // line inside; with stroke 2 the frame runs from 1,1 to right-1,bottom-1.
        val areaOffset = mStrokeWidth / 2
        mStrokeBounds[areaOffset, areaOffset, bounds.right - areaOffset] = bounds.bottom - areaOffset
    }

    override fun getIntrinsicWidth(): Int {
        return (mDrawableIcon.intrinsicWidth + mExtraSize).toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return (mDrawableIcon.intrinsicHeight + mExtraSize).toInt()
    }

    override fun setAlpha(alpha: Int) {
        mDrawableIcon.alpha = alpha
        mStrokePaint.alpha = alpha
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        // Opacity is taken from the icon alone; the stroke frame does not affect it.
        return mDrawableIcon.opacity
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mDrawableIcon.colorFilter = colorFilter
        mStrokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun isStateful(): Boolean {
        return true
    }

    /**
     * Returning true tells Drawable.setState that the appearance changed so the owner redraws;
     * unchanged selection returns false and avoids a redraw.
     */
    override fun onStateChange(state: IntArray): Boolean {
        var isSelected = false
        for (state1 in state) {
            if (state1 == android.R.attr.state_selected) {
                isSelected = true
                break
            }
        }
        if (isSelected != mIsSelected) {
            mIsSelected = isSelected
            return true
        }
        return false
    }

    private val isSelected: Boolean
        private get() = mIsSelected
}
