/*
 * Runs several springs keyed by a string type and, on every frame, copies each bundle's current
 * value into one shared map that goes to a single listener. Callers tune a spring by type through
 * the setters. These look the bundle up and do nothing when getBundle returns null, except the
 * damping setter, which goes through getSpring. The same map instance is reused on every frame, so
 * a listener should read it during the callback rather than keep it.
 */
package com.miui.home.recents.anim

import android.util.ArrayMap
import com.miui.home.library.animator.SpringForce

class HyperSpringAnimation(springBundles: List<SpringBundle>?): MultiSpringDynamicAnimation() {
    private val springBundles: List<SpringBundle>?
    private var updateListener: OnUpdateListener? = null
    /**
     * Keys are bundle keys, and each frame overwrites the entries in place; a key whose bundle
     * entry is null keeps its last written value.
     */
    private val valueMap: ArrayMap<String, Float> =
        ArrayMap(capacity(BUNDLE_NUM))

    init {
        this.springBundles = springBundles
        if (springBundles != null && springBundles.size > 0) {
            for (springBundle in springBundles) {
                addSpringBundle(springBundle)
            }
        }

        // Registered once at construction, so values flow to whatever listener setUpdateListener
        // installs later, including one set after start.
        addUpdateListener { _ ->
            for (entry in springBundleMap!!.entries) {
                val springBundle = entry.value as SpringBundle?
                springBundle?.let { valueMap[it.key] = it.value }
            }
            updateListener?.onAnimationUpdate(valueMap)
        }
    }

    fun setUpdateListener(updateListener: OnUpdateListener) {
        this.updateListener = updateListener
    }

    fun setFinalPosition(type: String, position: Float) {
        val bundle = getBundle(type)
        bundle?.setFinalPosition(position)
    }

    fun setDampingRation(type: String, dampingRation: Float) {
        val spring = getSpring(type)
        spring.setDampingRatio(dampingRation)
    }

    fun setStiffness(type: String, stiffness: Float) {
        val bundle = getBundle(type)
        bundle?.setStiffness(stiffness)
    }

    fun setStartValue(type: String, value: Float) {
        val bundle = getBundle(type)
        bundle?.setStartValue(value)
    }

    override fun getSpring(type: String): SpringForce {
        return super.getSpring(type)
    }
    fun interface OnUpdateListener {
        fun onAnimationUpdate(valueMap: ArrayMap<String, Float>)
    }
}
