/*
 * Draws a rounded placeholder square for empty preview slots in a folder icon. Its color follows
 * the wallpaper and is re-read on every draw. The inset rectangle and corner radius are recomputed
 * from the bounds each time they change.
 */
package com.miui.home.folder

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
import com.miui.home.isolate.wallpaper.WallpaperUtil

class FolderIconPlaceholderDrawable(context: Context) : Drawable() {

    private var LAYOUT_DEBUGABLE = false
    private var mBoundRect: RectF? = null
    /**
     * These initial colors are replaced in init by the wallpaper-dependent resource colors.
     */
    private var mBackgroundColor: Int = Color.parseColor("#4DFFFFFF")
    private var mBackgroundColorDark: Int = Color.parseColor("#4DFFFFFF")
    private var mBackgroundColorLight: Int = Color.parseColor("#F0000000")
    private var mRadius : Float = 8f
    private val mPaint: Paint = Paint()
    private val TAG = "FolderIconPlaceholderDrawable"

    companion object {}

    init {
        mBackgroundColorDark = ContextCompat.getColor(context, R.color.folder_2x2_placeholder_color_dark_wallpaper)
        mBackgroundColorLight = ContextCompat.getColor(context,R.color.folder_2x2_placeholder_color_light_wallpaper)
        mRadius = context.resources.getDimension(com.miui.home.folder.api.R.dimen.folder_2x2_placeholder_radius)
        initPaint()
    }
    /**
     * initPaint runs on every draw, so a wallpaper change takes effect without recreating the
     * drawable.
     */
    override fun draw(canvas: Canvas) {
        val rect = getRectFSafe()
        initPaint()
        canvas.drawRoundRect(rect, mRadius,mRadius, mPaint)
        if (LAYOUT_DEBUGABLE) {
            Log.d(TAG, "draw rect[${rect.left},${rect.top},${rect.right},${rect.bottom}]")
        }
    }

    fun initPaint(){
        // A light wallpaper selects the light-wallpaper color; any other wallpaper selects the
        // dark one.
        val color = if (WallpaperUtil.hasAppliedLightWallpaper()) {
            mBackgroundColorLight
        } else {
            mBackgroundColorDark
        }
        mBackgroundColor = color
        mPaint.color = color
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.setColorFilter(colorFilter)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        calcDrawableParams()
    }

    /**
     * All insets scale with width, even the vertical ones: bounds 100 wide and 100 high give a
     * rect from about 3.8 to 96.2 on both axes and a corner radius of about 21.5, which replaces
     * the resource radius set in init.
     */
    fun calcDrawableParams() {
        val width = bounds.width()
        val height = bounds.height()
        //初始化 RectF 和 圆角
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
    private fun setRectF(rectf: RectF?) {
        mBoundRect = rectf
    }

    private fun getRectFSafe(): RectF {
        // Before any bounds change no inset rect exists, so the full bounds are drawn with the
        // resource radius.
        return mBoundRect ?: RectF(bounds)
    }

    private fun setCorners(radius: Float) {
        mRadius = radius
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
