/*
 * The paint colour is chosen once, at construction, from dark mode and the launcher build; later
 * mode changes do not recolour an existing instance. Each draw works out the rectangle again from
 * the current bounds. setAlpha and setColorFilter change only the paint and ask for a redraw.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.widget.RoundedCornerEnforcement
import com.miui.home.state.api.IStateCenter

/**
 * Background of a folder picker cell: one rounded rectangle over the middle third of its bounds
 * horizontally, in the folder background colour of the current theme.
 */
class FolderIcon1x2_3NormalBackgroundDrawable(context: Context) : Drawable() {
    private val mPaint = Paint()
    /**
     * Computed once from the context and used for both corner axes.
     */
    private val mRadius: Float = RoundedCornerEnforcement.computeEnforcedRadius(context)
    /**
     * Both offsets are overwritten on every draw, so they only hold the last draw's values and
     * setting them has no effect on drawing.
     */
    var heightOffset = 0f
    var widthOffset = 0f

    init {
        mPaint.color = if (IStateCenter.instance.isDarkMode() && BuildConfigUtils.isMiuiLauncher()) {
            ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_dark)
        } else {
            ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_light)
        }
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        val bound = bounds
        // The division is on integers: a width of 300 gives an offset of 100 and a rectangle from
        // 100 to 200, while a width of 100 gives 33 and a rectangle from 33 to 67.
        widthOffset = ((bound.right - bound.left) / 3).toFloat()
        heightOffset = 0f
        val rect = RectF(
            bound.left + widthOffset, bound.top + heightOffset,
            bound.right - widthOffset, bound.bottom - heightOffset
        )
        canvas.drawRoundRect(rect, mRadius, mRadius, mPaint)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent, because the corners and the outer thirds are left undrawn.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
