/*
 * Drives the wallpaper zoom-out level with a spring and passes each value to WallpaperManager
 * through a reflected method. animateWallpaperZoom targets 0.6 when zoomed in and 1 otherwise,
 * using a soft spring toward 0.6 and a stiffer one back to 1, started on the main thread. Each
 * spring update clamps the value, snaps it to the target once close enough and posts the call to a
 * background thread. Nothing animates when zoom is disabled or in laptop mode, but the zoomed-in
 * flag is still recorded.
 */
package com.miui.home.launcher.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.os.IBinder
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.recents.TouchInteractionService

class WallpaperZoomManager(private val context: Context, private val mWindowToken: IBinder) {

    private val mWallpaperManager: WallpaperManager? = context.getSystemService(WallpaperManager::class.java)

    private var mZoomedIn: Boolean = false

    /**
     * Written on spring updates and read by the background task when that task runs, so the task
     * sends the newest value.
     */
    @Volatile
    private var mZoomOut = 1f

    private val mFloatValueHolder = FloatValueHolder(mZoomOut)
    private val mSpringAnimation = SpringAnimation(mFloatValueHolder)
    /**
     * Last spring velocity, reset to 0 when an animation ends, and used as the start velocity of
     * the next animation.
     */
    private var mCurrentVelocity = 0f
    private val mZoomInSpringForce = SpringForce().setStiffness(32.63f).setDampingRatio(0.99f)
    private val mZoomOutSpringForce = SpringForce().setStiffness(157.91f).setDampingRatio(0.99f)

    private val mOnAnimationUpdateListener = DynamicAnimation.OnAnimationUpdateListener { _, value, velocity ->
        mCurrentVelocity = velocity
        setWallpaperZoomOut(value)
    }

    private val mOnAnimationEndListener = DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
        mCurrentVelocity = 0f
    }

    init {
        initWallpaperZoomOut()
        mSpringAnimation.addUpdateListener(mOnAnimationUpdateListener)
        mSpringAnimation.addEndListener(mOnAnimationEndListener)
        mSpringAnimation.setMinimumVisibleChange(0.01f)
    }

    fun initWallpaperZoomOut() {
        setWallpaperZoomOut(1f)
    }

    fun animateWallpaperZoom(zoomedIn: Boolean) {
        if (ZOOM_ENABLED && !LauncherModeController.isLaptopMode() && mZoomedIn != zoomedIn) {
            animateZoomOutTo(
                /* zoomOut = */ if (zoomedIn) 0.6f else 1f,
                /* zoomIn = */ zoomedIn
            )
        }
        mZoomedIn = zoomedIn
    }

    fun abortAnimations() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { mSpringAnimation.cancel() }
    }

    private fun animateZoomOutTo(zoomOut: Float, zoomIn: Boolean) {
        // Skips when the value already equals the target, e.g. a zoom-in request while it is at
        // 0.6.
        if (mZoomOut == zoomOut) {
            return
        }
        // The start velocity is taken from the last spring update as is, so a
        // reversal continues smoothly from the motion in progress.
        mSpringAnimation.setStartVelocity(mCurrentVelocity)
        if (zoomIn) {
            mZoomInSpringForce.finalPosition = zoomOut
            mSpringAnimation.setSpring(mZoomInSpringForce)
        } else {
            mZoomOutSpringForce.finalPosition = zoomOut
            mSpringAnimation.setSpring(mZoomOutSpringForce)
        }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { mSpringAnimation.animateToFinalPosition(zoomOut) }
    }

    private fun setWallpaperZoomOut(zoomOut: Float) {
        // 钳位
        mZoomOut = zoomOut.coerceIn(0f, 1f)
        // Within 0.01 of the target while the spring still runs, e.g. 0.605 on the way to 0.6, the
        // spring is cancelled and the exact target is used.
        if ((mZoomedIn && mZoomOut < 0.61f || !mZoomedIn && mZoomOut > 0.99f)
            && mSpringAnimation.isRunning && mSpringAnimation.canSkipToEnd()
        ) {
            mSpringAnimation.cancel()
            mZoomOut = if (mZoomedIn) 0.6f else 1f
        }
        BackgroundThread.post {
            try {
                UPDATE_ZOOM_METHOD?.invoke(mWallpaperManager, mWindowToken, mZoomOut)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
