/*
 * Draws the rounded rectangle behind a large folder icon as a filled body with an optional
 * outline. Colors are picked once at construction from dark mode and launcher build, and initPaint
 * applies them. setAnimState switches the fill between the normal and animation colors and
 * redraws. With background blur the outline width is 0, so only the fill is drawn.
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
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.widget.RoundedCornerEnforcement
import com.miui.home.state.api.IStateCenter

class FolderIcon4x4NormalBackgroundDrawable(context: Context, backgroundBlur: Boolean) : Drawable() {

    private val mPaint: Paint = Paint()

    private val mStrokePaint: Paint= Paint()
    private var isAnimStatus = false
    private var mRadius: Float = 46f
    private var mStrokeWidth: Float = 1f
    private var mNormalBackgroundColor: Int = 0
    private var mAnimBackgroundColor: Int = 0
    private var mAnimBackgroundColorBlur:Int = 0
    private var mStrokeColor:Int = 0
    init {
        // Both branches load the same blur animation color; only the normal, animation and stroke
        // colors differ between dark and light.
        if (IStateCenter.instance.isDarkMode()&& BuildConfigUtils.isMiuiLauncher()) {
            mNormalBackgroundColor = ContextCompat.getColor(context,R.color.folder_2x2_background_normal_color_dark)
            mAnimBackgroundColor = ContextCompat.getColor(context,R.color.folder_2x2_background_anim_color_dark)
            mAnimBackgroundColorBlur = ContextCompat.getColor(context,R.color.folder_2x2_background_anim_color_blur)
            mStrokeColor = ContextCompat.getColor(context,R.color.folder_2x2_background_stroke_color_dark)
        }else {
            mNormalBackgroundColor = ContextCompat.getColor(context,R.color.folder_2x2_background_normal_color_light)
            mAnimBackgroundColor = ContextCompat.getColor(context,R.color.folder_2x2_background_anim_color_light)
            mAnimBackgroundColorBlur = ContextCompat.getColor(context,R.color.folder_2x2_background_anim_color_blur)
            mStrokeColor = ContextCompat.getColor(context,R.color.folder_2x2_background_stroke_color_light)
        }
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
        // A zero stroke width both skips the outline in draw and removes the inset of the fill.
        mStrokeWidth = if(backgroundBlur){
            0F
        }else{
            context.resources.getDimensionPixelSize(com.miui.home.folder.api.R.dimen.folder_2x2_background_stroke_width).toFloat()
        }
        initPaint()
    }

    override fun draw(canvas: Canvas) {

        // The fill is inset by half the stroke, and its radius shrinks by the same amount, so it
        // meets the middle of the outline drawn on the bounds edge: bounds 0..100 with stroke 2
        // give a fill from 1 to 99 with radius mRadius minus 1.
        val rect = RectF(
            bounds.left + mStrokeWidth / 2,
            bounds.top + mStrokeWidth / 2,
            bounds.right - mStrokeWidth / 2,
            bounds.bottom  - mStrokeWidth / 2
        )
        canvas.drawRoundRect(rect, mRadius-mStrokeWidth/2, mRadius-mStrokeWidth/2, mPaint)

        val rect1 = RectF(
            getBounds()
        )
        if (mStrokeWidth > 0f) canvas.drawRoundRect(rect1, mRadius, mRadius, mStrokePaint)
    }
    fun initPaint(){
        // In animation state the fill uses the blur animation color when folder blur is supported
        // and the plain animation color otherwise; outside animation it uses the normal color.
        mPaint.color = if(isAnimStatus) if(BlurUtilities.isFolderBlurSupported(false)) mAnimBackgroundColorBlur else mAnimBackgroundColor else mNormalBackgroundColor
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mStrokePaint.color = mStrokeColor
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.isAntiAlias =  true
    }
    fun setAnimState(isAnimStatus:Boolean){
        this.isAnimStatus = isAnimStatus
        initPaint()
        invalidateSelf()
    }
    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.setColorFilter(colorFilter)
        mStrokePaint.setColorFilter(colorFilter)
        invalidateSelf()
    }

    /**
     * Exposes the fill paint; its color is reset on the next initPaint call.
     */
    fun getPaint(): Paint{
        return mPaint
    }

    fun updateSizeOnIconSizeChanged(context: Context){
        // Only the radius changes and no redraw is requested; the new value shows on the next
        // draw.
        mRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
