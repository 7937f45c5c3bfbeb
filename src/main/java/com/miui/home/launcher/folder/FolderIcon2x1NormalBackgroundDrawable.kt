/*
 * Draws a filled, anti-aliased rounded rectangle that covers the middle third of its bounds
 * vertically and their full width. The constructor reads a normal colour and an animation colour
 * once. initPaint applies whichever colour isAnimStatus selects. setAnimState flips that flag,
 * reapplies the paint and requests a redraw.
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

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.common.widget.RoundedCornerEnforcement

open class FolderIcon2x1NormalBackgroundDrawable(context: Context, animStatus: Boolean) :
    Drawable() {
    private var mRadius = 46f
    private val mPaint = Paint()
    private var mNormalBackgroundColor = 0
    private var mAnimBackgroundColor = 0
    private var isAnimStatus = false
    var heightOffset = 0f
    var widthOffset = 0f

    init {
        // Dark colours are used only when both checks pass, and otherwise the light pair is used.
        // Colours are read only here, so a later theme change does not reach this instance.
        if (DeviceConfig.isDarkMode() && Utilities.isMiuiLauncher()) {
            mNormalBackgroundColor =
                ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_dark)
            mAnimBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_anim_color_dark)
        } else {
            mNormalBackgroundColor =
                ContextCompat.getColor(context, R.color.folder_2x2_background_normal_color_light)
            mAnimBackgroundColor = ContextCompat.getColor(context, R.color.folder_2x2_background_anim_color_light)
        }
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
        // This call must come after the colour lookups, because initPaint reads them. isAnimStatus
        // is still false at this point, so the paint starts with the normal colour.
        initPaint()
        heightOffset = 0f
        widthOffset = 0f
    }

    override fun draw(canvas: Canvas) {
        val radius: Float
        val bound = bounds
        // Keep only the middle third of the bounds vertically
        heightOffset = ((bound.bottom - bound.top) / 3).toFloat()
        widthOffset = 0f
        // The offset uses integer division. For a bounds height of 200 the offset is 66, so the
        // rectangle is 68 pixels tall. For a height of 300 it runs from 100 to 200.
        val scaledRect = RectF(
            bound.left + widthOffset, bound.top + heightOffset,
            bound.right - widthOffset, bound.bottom - heightOffset
        )
        radius = mRadius
        canvas.drawRoundRect(scaledRect, radius, radius, mPaint)
    }

    fun initPaint() {
        // Colour, style and anti-aliasing are reset together, so changes made to them through the
        // paint getter are lost on the next call.
        mPaint.color = if (isAnimStatus) mAnimBackgroundColor else mNormalBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    override fun setAlpha(alpha: Int) {}

    fun setAnimState(status: Boolean) {
        isAnimStatus = status
        initPaint()
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    val paint: Paint
        get() = mPaint
}
