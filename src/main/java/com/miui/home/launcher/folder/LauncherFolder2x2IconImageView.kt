/*
 * Animates a 2x2 folder icon image while an item is dragged over it. On drag enter it captures the
 * current drawable, puts it in an anim state and starts a chain of delayed tasks that alternately
 * fade toward a hide and a show alpha. On drag exit it stops the chain, animates to a resting
 * alpha and then restores the normal state. With folder blur the alpha is the background
 * drawable's paint alpha; otherwise it is the view's own alpha.
 */
package com.miui.home.launcher.folder

import com.miui.home.folder.IFolderContainerAnimationAble

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import com.miui.home.launcher.LauncherIconImageView
import com.miui.home.launcher.common.BlurUtilities
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.utils.EaseManager

class LauncherFolder2x2IconImageView(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LauncherIconImageView(context, attrs, defStyleAttr), IFolderContainerAnimationAble {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * True between drag enter and exit; pending tasks and the repeat check stop once it is false.
     */
    private var mIsDragingEnter: Boolean = false
    /**
     * Number of toggles done in the current drag; -1 makes pending tasks do nothing.
     */
    private var mAlphaAnimCount = 0
    /**
     * Bumped on each drag enter; a task runs only if the token it captured still matches, which
     * drops tasks from earlier drags.
     */
    private var mAnimToken = 0
    /**
     * Drawable captured at drag enter; all alpha and anim-state changes act on it, not on the
     * current drawable.
     */
    private var mPreDrawable: Drawable? = null
    private val mViewEaseHideAlpha: EaseManager.EaseStyle = EaseManager.getStyle(EaseManager.EaseStyleDef.CUBIC_OUT)
    private val mViewEaseShowAlpha: EaseManager.EaseStyle = EaseManager.getStyle(EaseManager.EaseStyleDef.SIN_OUT)
    private val mAnimMax = 5
    private val TAG = "LauncherFolder2x2IconImageView"
    private val mIsDebug = true
    private val mAlphaAnimStartDelayTime = 400L
    private val mAlphaAnimDelayTime = 200L
    /**
     * With blur these are paint alphas on the 0 to 255 scale; without blur they are view alphas
     * from 0 to 1.
     */
    private val mAlphaAnimHideAlpha = if (BlurUtilities.isFolderBlurSupported(false)) 40F
    else 0.85F
    private val mAlphaAnimShowAlpha = if (BlurUtilities.isFolderBlurSupported(false)) 25F
    else 0.7F
    private val mAlphaAnimNormalAlpha = if (BlurUtilities.isFolderBlurSupported(false)) 0F
    else 0.5F
    private val mNormalAlpha = if (BlurUtilities.isFolderBlurSupported(false)) 0F else 1F
    /**
     * Returns the given spec unchanged.
     */
    override fun getWidthMeasureSpec(original: Int): Int {
        return original
    }

    override fun getHeightMeasureSpec(original: Int): Int {
        return original
    }

    override fun onDragEnter() {
        mIsDragingEnter = true
        settingDrawableToAnimState()
        FolderAnimHelper.scaleIconContainerBg(this, true)
        animStart()
    }

    private fun settingDrawableToAnimState() {
        mPreDrawable = drawable
        setAnimState(true)
    }

    fun resetDrawableToNormalState() {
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
        // Marks the chain as stopped before animating back to the resting alpha.
        mAlphaAnimCount = -1
        onDragContainerBgAnimAlpha(false, true)
    }

    /**
     * Runs six toggles per drag at counts 0 to 5: hide, show, hide, show, hide, show. They fall at
     * 400, 600, 800, 1000, 1200 and 1400 ms after enter. After the sixth the count is 6 and the
     * chain stops.
     */
    private fun preformAnimInternal() {
        customTask (
            {
                if (mAlphaAnimCount <= mAnimMax && mIsDragingEnter) {
                    preformAnimInternal()
                }
            },
            if (mAlphaAnimCount == 0) mAlphaAnimStartDelayTime else mAlphaAnimDelayTime
        )
    }

    private fun customTask(function: () -> Unit, delayMillis: Long) {
        val token = mAnimToken
        postDelayed({
            // Checks happen when the task runs, not when it is posted, so an exit or a new drag in
            // between cancels it.
            if (token == mAnimToken && mIsDragingEnter && mAlphaAnimCount >= 0) {
                onDragContainerBgAnimAlpha(mAlphaAnimCount % 2 == 0)
                mAlphaAnimCount++
                function()
            }
        }, delayMillis)
    }

    private fun onDragContainerBgAnimAlpha(hide: Boolean, reset: Boolean = false) {
        if (mIsDebug) {
            Log.d(
                TAG, "onDragContainerBgAnimAlpha," +
                    "mAlphaAnimCount = $mAlphaAnimCount, time = ${System.currentTimeMillis()}"
            )
        }

        // With blur, the current value is read by casting mPreDrawable to
        // FolderIcon4x4NormalBackgroundDrawable, so that mode expects that drawable type to have
        // been captured.
        val currAlpha: Float = if (BlurUtilities.isFolderBlurSupported(false)) {
            (mPreDrawable as FolderIcon4x4NormalBackgroundDrawable).getPaint().alpha.toFloat()
        } else {
            animAlpha
        }

        val endValue: Float = if (reset) mAlphaAnimNormalAlpha
        else if (hide) mAlphaAnimHideAlpha
        else mAlphaAnimShowAlpha

        // When the value is already at the target there is nothing to animate, but a reset still
        // restores the normal state.
        if (currAlpha == endValue) {
            if (reset) resetDrawableToNormalState()
            return
        }
        // Animates a named value from the current alpha and writes each frame to the drawable
        // paint or the view alpha; a reset completes in onComplete.
        Folme.useValue("LauncherFolder2x2IconImageView")
            .setTo("animAlpha", currAlpha)
            .to(
                "animAlpha", endValue, AnimConfig().apply {
                    ease = if (hide) mViewEaseHideAlpha else mViewEaseShowAlpha
                    addListeners(object : TransitionListener() {
                        override fun onComplete(target: Any) {
                            super.onComplete(target)
                            if (reset) resetDrawableToNormalState()
                        }

                        override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>) {
                            val info = UpdateInfo.findByName(updateList, "animAlpha")
                            if (info != null) {
                                val value = info.floatValue;
                                if (BlurUtilities.isFolderBlurSupported(false)) {
                                    val drawable = mPreDrawable
                                    drawable?.let {
                                        setDrawableAlpha(it, value)
                                    }
                                } else {
                                    animAlpha = value
                                }
                            }
                        }
                    })
                }
            )
    }
    
    var animAlpha:Float
        get() = alpha
        set(value) {
            alpha = value
        }

    fun setDrawableAlpha(drawable: Drawable, alpha: Float) {
        if (drawable is FolderIcon4x4NormalBackgroundDrawable) {
            drawable.getPaint().alpha = alpha.toInt()
            drawable.invalidateSelf()
        }
    }

    fun setAnimState(isAnim: Boolean) {
        // Without blur this is 0.5 in the anim state and 1 otherwise; with blur both are 0.
        val alpha = if (isAnim) mAlphaAnimNormalAlpha else mNormalAlpha
        if (mPreDrawable != null && mPreDrawable is FolderIcon4x4NormalBackgroundDrawable) {
            (mPreDrawable as FolderIcon4x4NormalBackgroundDrawable).setAnimState(isAnim)
        }
        if (BlurUtilities.isFolderBlurSupported(false)) {
            if (mPreDrawable != null) {
                setDrawableAlpha(mPreDrawable!!, alpha)
            }
        } else {
            animAlpha = alpha
        }
    }

    fun isDraggingEnter(): Boolean {
        return mIsDragingEnter
    }
}
