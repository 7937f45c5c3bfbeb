/*
 * Drives the wallpaper zoom-out from a single spring keyed "zoom". setTo cancels any running
 * spring and jumps straight to a value. animTo retunes damping and stiffness, retargets the
 * spring, and starts it from the bundle's current value only when it is idle. Each frame or jump
 * maps zoom to a value in 0..1 and passes it, with the workspace window token, to
 * WallpaperManager.setWallpaperZoomOut found by reflection. When useWallpaperAnim is false, animTo
 * does nothing and setTo only cancels.
 */
package com.miui.home.recents.anim

import android.app.WallpaperManager
import android.os.IBinder
import android.util.ArrayMap
import android.util.Log
import com.android.systemui.shared.recents.utilities.ReflectUtils
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.recents.TransitionAnimDurationHelper
import com.miui.home.recents.util.SpringAnimationUtils
import java.lang.reflect.Method

class LocalWallpaperElement() :  BaseWallpaperElement<WallpaperParam>() {

    private val TAG: String = "LocalWallpaperElement"

    private val dampingRatio: Float = 1.0f
    private val response: Float = 0.6f

    private val ZOOM_ENABLED: Boolean = !DeviceConfigs.isMiuiLiteOrMiddleVersion()

    /**
     * Null on lite or middle-version devices, so updateTargetParams invokes nothing there.
     */
    private val UPDATE_ZOOM_METHOD: Method? = if (ZOOM_ENABLED) findUpdateZoomMethod() else null

    private var mSpringAnimation: HyperSpringAnimation

    private val mAnimListener: HyperSpringAnimation.OnUpdateListener =
        object : HyperSpringAnimation.OnUpdateListener {
            override fun onAnimationUpdate(valueMap: ArrayMap<String, Float>) {
                val value =
                    valueMap["zoom"] ?: return
                updateTargetParams(value)
            }
        }

    init {
        val stiffness = getStiffness(response)
        val valueList: ArrayList<SpringBundle> = ArrayList()
        val zoomSpringBundle = SpringBundle.Builder()
            .setType("zoom")
            .setDampingRatio(dampingRatio)
            .setStiffness(stiffness)
            .setMinimumVisibleChange(0.002f)
            .build()
        valueList.add(zoomSpringBundle)
        mSpringAnimation = HyperSpringAnimation(valueList)
        mSpringAnimation.setUpdateListener(mAnimListener)
        // Seeds the current value so that the first animTo, which starts from mCurrentValue,
        // begins at WallpaperParam.defaultScale.
        mSpringAnimation.getBundle("zoom").mCurrentValue = WallpaperParam.defaultScale
    }

    override fun setTo(param: WallpaperParam) {
        if (mSpringAnimation.isRunning) {
            mSpringAnimation.cancel()
        }
        Log.d(TAG, "setTo   zoomOut=${param.zoomOut} useWallpaperAnim=${useWallpaperAnim}")
        if (!useWallpaperAnim) return
        // Keeps the bundle in step with the jump, so a later animTo starts from this value rather
        // than from where the cancelled spring stopped.
        mSpringAnimation.getBundle("zoom").mCurrentValue = param.zoomOut
        updateTargetParams(param.zoomOut)
    }

    override fun animTo(param: WallpaperParam) {
        Log.d(TAG, "animTo   zoomOut=${param.zoomOut} useWallpaperAnim=${useWallpaperAnim}")
        if (!useWallpaperAnim) {
            return
        }
        // Retuned before retargeting, so the new damping and stiffness apply to this move.
        updateDynamicParam(param.dampingRatio, param.response)
        mSpringAnimation.setFinalPosition("zoom", param.zoomOut)
        // A running spring only receives the new final position and carries on from where it is;
        // the start value is reset only when idle.
        if (!mSpringAnimation.isRunning) {
            mSpringAnimation.setStartValue("zoom", mSpringAnimation.getBundle("zoom").mCurrentValue)
            mSpringAnimation.start()
        }
    }

    private fun updateTargetParams(value: Float) {
        // Without a workspace attached to a window there is no token, so the value is dropped.
        val view = mWorkspace ?: return
        val token = view.windowToken ?: return

        // 将 zoom 值映射为壁纸缩放参数，并限制在 [0, 1]
        var valueSet = -5f * value + 6f
        // Worked values: zoom 1.0 gives 1, zoom 1.1 gives 0.5 and zoom 1.2 gives 0; zoom 0.8 gives
        // 2, which clamps to 1.
        valueSet = valueSet.coerceAtLeast(0f).coerceAtMost(1f)
        try {
            // Reflection failures are logged and swallowed, so a frame callback never throws from
            // here.
            UPDATE_ZOOM_METHOD?.invoke(mWallpaperManager, token, valueSet)
        } catch (ex: Exception) {
            Log.e(TAG, "updateTargetParams failed", ex)
        }
    }

    private fun updateDynamicParam(dampingRatio: Float, response: Float) {
        val stiffness = getStiffness(response)
        mSpringAnimation.also {
            it.setDampingRation("zoom", dampingRatio)
            it.setStiffness("zoom", stiffness)
        }
    }

    /**
     * Response is first scaled by animDurationRatio, so response 0.6 with ratio 2 converts 1.2 to
     * stiffness.
     */
    private fun getStiffness(response: Float): Float {
        return SpringAnimationUtils.calculateStiffFromResponse(response * TransitionAnimDurationHelper
                .getInstance()
                .animDurationRatio)
    }

    /**
     * Looks up the void setWallpaperZoomOut(IBinder, float) method on WallpaperManager.
     */
    private fun findUpdateZoomMethod(): Method? {
        val methodSignature = ReflectUtils.getMethodSignature(
            Void.TYPE,
            *arrayOf(IBinder::class.java, java.lang.Float.TYPE)
        )
        return ReflectUtils.getMethod(
            WallpaperManager::class.java,
            "setWallpaperZoomOut",
            methodSignature,
            *arrayOf(IBinder::class.java, java.lang.Float.TYPE)
        )
    }
}
