/*
 * Sweeps a light image across a newly installed shortcut's icon, clipped to the icon's own shape.
 * The constructor measures the icon bounds and scales the light bitmap to the icon height. start()
 * runs two ObjectAnimators on the "lightTranslation" property, which reach setLightTranslation by
 * reflection and invalidate the icon, so the icon's drawing must call drawLight to show each
 * frame. The first sweep runs left to right after 600 ms, and the second runs back after 1650 ms.
 * When the second ends, the source bitmap is recycled and the finish callback runs.
 */
package com.miui.home.launcher.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.animation.Interpolator
import androidx.annotation.Keep
import androidx.core.view.animation.PathInterpolatorCompat
import com.miui.home.app.R
import com.miui.home.launcher.ShortcutIcon

class NewInstallLightAnim(
    private val mSourceBitmap: Bitmap, private val mShortcutIcon: ShortcutIcon
) {

    private var mAnimFinishCallback: Runnable? = null

    private val mSourceBounds = Rect()
    private val mBoundsRect = Rect()
    private val mLightBounds = Rect()
    private val mLightBitmap: Bitmap
    private val mLightPaint = Paint()
    private val mSourcePaint: Paint

    private var mLightWidth = 0
    private var mLightHeight = 0
    private var mIconWidth: Int = 0
    private var mIconHeight: Int = 0
    /**
     * With this start value, the light rect lies far left of the icon layer until an animator sets
     * a value.
     */
    private var mLightTranslation = -10000
    private val mIconRect = Rect()

    init {
        val shortcutIcon = mShortcutIcon
        shortcutIcon.getIconBounds(mIconRect)
        mIconWidth = mIconRect.width()
        mIconHeight = mIconRect.height()
        // Kotlin's indexed set on Rect calls set(0, 0, width, height), so the whole source bitmap
        // is the draw source.
        mSourceBounds[0, 0, mSourceBitmap.width] = mSourceBitmap.height

        val iconDrawable = shortcutIcon.resources
        mLightBitmap = BitmapFactory.decodeResource(
            iconDrawable, R.drawable.new_installation_light
        )
        mLightBounds[0, 0, mLightBitmap.width] = mLightBitmap.height

        mSourcePaint = Paint().apply {
            // DST_IN keeps the light already in the layer only where the source bitmap is opaque,
            // scaled by its alpha.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }

        mLightHeight = mIconHeight
        // Keeps the light image's aspect ratio. Example: a 40x200 light on a 100-pixel-tall icon
        // gives a width of 20.
        mLightWidth = (mLightHeight.toFloat() * mLightBounds.width() / mLightBounds.height()).toInt()
    }

    fun setAnimFinishCallBack(finishCallback: Runnable) {
        mAnimFinishCallback = finishCallback
    }

    fun start() {

        val transition: Interpolator = PathInterpolatorCompat.create(0.24f, 0.62f, 0.35f, 0.92f)

        // Example: with an icon 100 wide and a light 20 wide, the light moves from -20, fully left
        // of the icon, to 100, fully right.
        ObjectAnimator.ofInt(
            this@NewInstallLightAnim,
            "lightTranslation",
            -mLightWidth,
            mIconWidth
        ).apply {
            duration = 550
            startDelay = 600
            interpolator = transition
            start()
        }

        ObjectAnimator.ofInt(
                this@NewInstallLightAnim,
                "lightTranslation",
                mIconWidth,
                -mLightWidth
        ).apply {
            duration = 550
            // 1650 = 600 + 550 + 500, so there is a 500 ms pause between the two sweeps.
            startDelay = 1650
            interpolator = transition
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Recycles before the callback; drawLight must not run after this, since
                    // drawing a recycled bitmap fails.
                    release()
                    mAnimFinishCallback?.run()
                }
            })
            start()
        }

    }


    fun drawLight(canvas: Canvas) {
        canvas.apply {
            save()
            translate(mIconRect.left.toFloat(), mIconRect.top.toFloat())
            // The offscreen layer confines DST_IN to the light, so pixels already under the icon
            // are not cut away.
            val saveCanvas = canvas.saveLayer(
                0f, 0f, mIconWidth.toFloat(), mIconHeight.toFloat(),
                mLightPaint
            )

            // The light rect spans the full icon height and is shifted horizontally by the current
            // translation.
            mBoundsRect[mLightTranslation, 0, mLightWidth + mLightTranslation] = mLightHeight
            drawBitmap(mLightBitmap, mLightBounds, mBoundsRect, mLightPaint)

            mBoundsRect[0, 0, mIconWidth] = mIconHeight
            drawBitmap(mSourceBitmap, mSourceBounds, mBoundsRect, mSourcePaint)

            // The layer is restored first, then the translation, in reverse order of the saves.
            restoreToCount(saveCanvas)
            restore()
        }
    }

    private fun release() {
        mSourceBitmap.recycle()
    }

    @Keep
    fun setLightTranslation(translation: Int) {
        mLightTranslation = translation
        mShortcutIcon.invalidate()
    }
}
