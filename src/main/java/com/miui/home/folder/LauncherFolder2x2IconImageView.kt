/*
 * Drives the drag-over feedback of a 2x2 folder icon. Entering a drag captures the current
 * drawable, switches it to its animated state and starts a short breathing loop that fades
 * alternately toward a hide level and a show level. Exiting stops the loop, fades back and then
 * restores the normal state. The loop is chained through postDelayed, and a token plus a counter
 * let stale callbacks drop out. With folder blur the fades drive the captured drawable's paint
 * alpha, otherwise the view's own alpha.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.icon.LauncherIconImageView
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.utils.EaseManager

class LauncherFolder2x2IconImageView : LauncherIconImageView, IFolderContainerAnimationAble {

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    private val mViewEaseHideAlpha: EaseManager.EaseStyle = EaseManager.getStyle(6)
    private val mViewEaseShowAlpha: EaseManager.EaseStyle = EaseManager.getStyle(15)

    /**
     * Counter of the next pulse: even pulses hide and odd ones show. animEnd sets it to -1 so that
     * pending callbacks do nothing.
     */
    private var mAlphaAnimCount = 0 // 呼吸动画计数
    private val mAnimMax = 5
    private val TAG = "LauncherFolder2x2IconImageView"
    private val mIsDebug = true
    internal var mPreDrawable: Drawable? = null

    // 动画配置参数
    private val mAlphaAnimStartDelayTime = 400L
    private val mAlphaAnimDelayTime = 200L
    /**
     * The fade targets are in paint-alpha units (0 to 255) when blur is supported, and in
     * view-alpha units (0 to 1) otherwise.
     */
    private val mAlphaAnimHideAlpha =
        if (BlurUtilities.isFolderBlurSupported(false)) 40f else 0.85f
    private val mAlphaAnimShowAlpha =
        if (BlurUtilities.isFolderBlurSupported(false)) 25f else 0.7f
    private val mAlphaAnimNormalAlpha =
        if (BlurUtilities.isFolderBlurSupported(false)) 0f else 0.5f
    private val mNormalAlpha = if (!BlurUtilities.isFolderBlurSupported(false)) 1f else 0f

    private var mIsDragingEnter = false
    /**
     * Incremented on every animStart so that callbacks posted during an earlier drag no longer
     * match and are ignored.
     */
    private var mAnimToken = 0

    override fun onDragEnter() {
        mIsDragingEnter = true
        // The drawable must be captured before setAnimState, because setAnimState writes its alpha
        // to mPreDrawable.
        settingDrawableToAnimState()
        FolderAnimHelper.scaleIconContainerBg(this, true)
        animStart()
    }

    private fun settingDrawableToAnimState() {
        mPreDrawable = drawable
        setAnimState(true)
    }

    internal fun resetDrawableToNormalState() {
        setAnimState(false)
    }

    override fun onDragExit() {
        mIsDragingEnter = false
        FolderAnimHelper.scaleIconContainerBg(this, false)
        animEnd()
    }

    private fun animStart() {
        mAnimToken++
        mAlphaAnimCount = 0
        preformAnimInternal()
    }

    private fun animEnd() {
        mAlphaAnimCount = -1
        onDragContainerBgAnimAlpha(false, true)
    }

    private fun preformAnimInternal() {
        customTask(Runnable {
            // Trace: the first pulse fires after 400 ms with count 0 (hide), then one fires every
            // 200 ms. After the pulse at count 5 (show) the count is 6 and the chain stops, so six
            // pulses run in all.
            if (mAlphaAnimCount <= mAnimMax && mIsDragingEnter) {
                preformAnimInternal()
            }
        }, if (mAlphaAnimCount == 0) mAlphaAnimStartDelayTime else mAlphaAnimDelayTime)
    }

    private fun customTask(runnable: Runnable, delayMillis: Long) {
        val token = mAnimToken
        postDelayed({
            // A newer drag, a drag exit or animEnd each make this check fail, so the pulse is
            // dropped.
            if (token == mAnimToken && mIsDragingEnter && mAlphaAnimCount >= 0) {
                onDragContainerBgAnimAlpha(mAlphaAnimCount % 2 == 0)
                mAlphaAnimCount++
                runnable.run()
            }
        }, delayMillis)
    }

    private fun onDragContainerBgAnimAlpha(hide: Boolean, reset: Boolean = false) {
        if (mIsDebug) {
            Log.d(TAG, "onDragContainerBgAnimAlpha,mAlphaAnimCount = $mAlphaAnimCount, time = ${System.currentTimeMillis()}")
        }
        // Starts from the drawable's paint alpha when blur applies, and otherwise from the view
        // alpha.
        val floatValue = mPreDrawable?.let { getDrawableAlpha(it) } ?: animAlpha
        val toValue =
            if (reset) mAlphaAnimNormalAlpha else if (hide) mAlphaAnimHideAlpha else mAlphaAnimShowAlpha
        // No animation runs when the value is already at the target, so onComplete will not fire
        // and the reset has to be applied here.
        if (floatValue == toValue) {
            if (reset) {
                resetDrawableToNormalState()
            }
            return
        }
        Folme.useValue("LauncherFolder2x2IconImageView")
            .setTo("animAlpha", floatValue)
            .to(
                "animAlpha",
                toValue,
                AnimConfig().apply { ease = if (hide) mViewEaseHideAlpha else mViewEaseShowAlpha }
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(obj: Any) {
                            super.onComplete(obj)
                            if (reset) {
                                resetDrawableToNormalState()
                            }
                        }

                        override fun onUpdate(
                            obj: Any,
                            it: MutableCollection<UpdateInfo>
                        ) {
                            UpdateInfo.findByName(it, "animAlpha")?.let { info ->
                                val value = info.getFloatValue()
                                if (BlurUtilities.isFolderBlurSupported(false)) {
                                    mPreDrawable?.let { drawable ->
                                        setDrawableAlpha(
                                            drawable,
                                            value
                                        )
                                    }
                                } else {
                                    animAlpha = value
                                }
                            }
                        }
                    })
            )
    }

    /**
     * Returns null without blur or for any other drawable type, which makes the caller fall back
     * to the view alpha.
     */
    private fun getDrawableAlpha(drawable: Drawable) : Float? {
        if (BlurUtilities.isFolderBlurSupported(false)) {
            if (drawable is FolderIcon4x4NormalBackgroundDrawable) {
                return drawable.getPaint().getAlpha().toFloat()
            }
        }
        return null
    }

    var animAlpha: Float
        get() = alpha
        set(value) {
            alpha = value
        }

    fun setDrawableAlpha(drawable: Drawable, value: Float) {
        if (drawable is FolderIcon4x4NormalBackgroundDrawable) {
            drawable.let {
                // The float is truncated, so an animated value of 39.7 becomes paint alpha 39.
                it.getPaint().setAlpha(value.toInt())
                it.invalidateSelf()
            }
        }
    }

    override fun getWidthMeasureSpec(widthMeasureSpec: Int): Int {
        return widthMeasureSpec
    }

    override fun getHeightMeasureSpec(heightMeasureSpec: Int): Int {
        return heightMeasureSpec
    }

    /**
     * The animated state uses the resting breathing level (0 with blur, 0.5 without). The normal
     * state uses 0 with blur and full opacity, 1, without.
     */
    fun setAnimState(isAnim: Boolean) {
        val toValue =
            if (isAnim) mAlphaAnimNormalAlpha else mNormalAlpha
        mPreDrawable?.let {
            if (it is FolderIcon4x4NormalBackgroundDrawable) {
                it.setAnimState(isAnim)
            }
        }
        if (BlurUtilities.isFolderBlurSupported(false)) {
            mPreDrawable?.let { setDrawableAlpha(it, toValue) }
        } else {
            animAlpha = toValue
        }
    }

    fun isDraggingEnter() = mIsDragingEnter

}
