/*
 * Drives a bound BlurView's blur radius and dimming, either instantly or through a two-channel
 * spring keyed "Radius" and "dimming". setTo cancels any running spring and applies the values
 * directly. animTo retunes the spring from the params, sets new targets, and starts the spring
 * from the view's current values only if it is idle. Each spring update writes both channels back
 * to the view. Params are stored even while no view is bound, but nothing is applied until
 * bindView supplies one.
 */
package com.miui.home.recents.anim

import android.util.ArrayMap
import android.util.Log

import com.miui.home.launcher.BlurView
import com.miui.home.recents.TransitionAnimDurationHelper
import com.miui.home.recents.util.SpringAnimationUtils

/**
 * Only one shared instance exists, exposed through the companion's instance, because the
 * constructor is private.
 */
class RecentBlurViewElement<T> private constructor() : Element<T> {
    private var blurView: BlurView? = null
    private var params: RecentBlurParams? = null
    private val mAnimListener = object : HyperSpringAnimation.OnUpdateListener {
        override fun onAnimationUpdate(valueMap: ArrayMap<String, Float>) {
            // A key that is missing from the map yields null, and updateTargetParams then leaves
            // that property untouched.
            updateTargetParams(valueMap["Radius"], valueMap["dimming"])
        }
    }
    private var mSpringAnimation: HyperSpringAnimation

    fun bindView(blurView: BlurView?) {
        this.blurView = blurView
    }

    override fun setTo(value: T) {
        // The running spring is cancelled first so it cannot overwrite the value being snapped to.
        if (mSpringAnimation.isRunning()) {
            mSpringAnimation.cancel()
        }
        // A value that is not a RecentBlurParams throws a ClassCastException here.
        params = value as RecentBlurParams
        Log.d(TAG, "setTo: params = $params blurView = $blurView")
        if (blurView == null) {
            return
        }
        params?.let { updateTargetParams(it.blurRadius, it.dimming) }
    }

    override fun animTo(value: T) {
        params = value as RecentBlurParams
        Log.d(TAG, "animTo: params = $params blurView = $blurView")
        if (blurView == null) {
            return
        }
        updateDynamicParam(params?.dampingRatio ?: dampingRatio, params?.response ?: response)
        params?.let {
            mSpringAnimation.run {
                setFinalPosition("Radius", it.blurRadius)
                setFinalPosition("dimming", it.dimming)
            }
        }
        // If the spring is already running, only the targets move and the motion continues from
        // where it is. Otherwise it starts from whatever the view currently shows.
        if (!mSpringAnimation.isRunning()) {
            blurView?.let {
                mSpringAnimation.run {
                    setStartValue("Radius", it.currentBlur)
                    setStartValue("dimming", it.currentDimming)
                }
            }

            Log.d(TAG, "animTo, ${blurView?.currentBlur} -> ${params?.blurRadius}")
            mSpringAnimation.start()
        }
    }

    private fun updateTargetParams(blurRadius: Float?, dimming: Float?) {
        blurView?.let {
            // The radius is truncated to an Int, so 89.9 becomes 89.
            blurRadius?.let { value -> it.setBlurRadius(value.toInt()) }
            dimming?.let { value -> it.setDimming(value) }
        }
    }

    private fun updateDynamicParam(dampingRatio: Float, response: Float) {
        val stiffness = getStiffness(response)
        mSpringAnimation.run {
            setDampingRation("Radius", dampingRatio)
            setDampingRation("dimming", dampingRatio)
            setStiffness("Radius", stiffness)
            setStiffness("dimming", stiffness)
        }
    }

    private fun getStiffness(response: Float): Float {
        // The response is scaled by the global duration ratio before being converted, so a longer
        // duration ratio gives a softer spring.
        return SpringAnimationUtils.calculateStiffFromResponse(
            response * TransitionAnimDurationHelper.getInstance().animDurationRatio
        )
    }

    companion object {
        private const val TAG = "RecentBlurViewElement"
        private const val dampingRatio = 0.9f
        private const val response = 0.3f
        val instance: RecentBlurViewElement<RecentBlurParams> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RecentBlurViewElement<RecentBlurParams>()
        }
    }

    /**
     * Both channels start with the default damping and response. Their minimum visible changes
     * differ because radius is in pixels while dimming is a 0-to-1 fraction.
     */
    init {
        val stiffness = getStiffness(response)
        val bundles = mutableListOf<SpringBundle>().apply {
            add(
                SpringBundle.Builder()
                    .setType("Radius")
                    .setDampingRatio(dampingRatio)
                    .setStiffness(stiffness)
                    .setMinimumVisibleChange(0.05f)
                    .build()
            )
            add(
                SpringBundle.Builder()
                    .setType("dimming")
                    .setDampingRatio(dampingRatio)
                    .setStiffness(stiffness)
                    .setMinimumVisibleChange(0.001f)
                    .build()
            )
        }
        mSpringAnimation = HyperSpringAnimation(bundles)
        mSpringAnimation.setUpdateListener(mAnimListener)
    }
}
