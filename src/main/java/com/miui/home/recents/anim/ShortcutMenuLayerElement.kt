/*
 * Drives the shortcut menu layer's alpha and scale through one three-channel spring ("Alpha",
 * "scaleX", "scaleY"). setTo jumps straight to the target values, and animTo springs toward them.
 * Each spring frame goes through the update listener into updateTargetParams, which drops the
 * frame while the overlay scrolls or when the stored params ask for a surface change on
 * simple-anim devices. Otherwise updateForView writes the view properties and may update the
 * launcher assistant. Caller end listeners taken from params are fired once and then cleared,
 * either when the spring ends or when a new animTo arrives mid-run.
 */
package com.miui.home.recents.anim

import android.util.ArrayMap
import android.util.Log
import android.view.View
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.recents.RecentsWindowController
import com.miui.home.recents.TransitionAnimDurationHelper
import com.miui.home.recents.anim.HyperSpringAnimation.OnUpdateListener
import com.miui.home.recents.anim.MultiSpringDynamicAnimation.OnAnimationEndListener
import com.miui.home.recents.util.SpringAnimationUtils
import java.util.ArrayList

/**
 * Single shared instance: the constructor is private and callers go through instance.
 */
class ShortcutMenuLayerElement<T> private constructor() : Element<T> {
    companion object {
        /**
         * These defaults only shape the springs built in init; every animTo replaces them with the
         * params' own damping and response through updateDynamicParam.
         */
        private val dampingRatio = if (BlurUtilities.isThreeLayerBlurSupported()) 1.2f else 1.0f
        private val response = if (BlurUtilities.isThreeLayerBlurSupported()) 0.5f else 0.35f

        /**
         * setTo and animTo cast T to ShortcutMenuLayerParams, so this is the only type argument
         * that works.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShortcutMenuLayerElement<ShortcutMenuLayerParams>()
        }
    }

    /**
     * Holds the last scaleX passed to updateForView, and is updated even when no layer view is
     * bound.
     */
    var currentScale = 1f
        private set

    /**
     * Taken from the launcher at construction and replaced by bindView; it stays null if no
     * launcher exists yet, and every view write then becomes a no-op.
     */
    private var shortcutMenuLayer: ShortcutMenuLayer? = Application.getLauncher()?.getShortcutMenuLayer()
    private val mSpringAnimation: HyperSpringAnimation
    private var params: ShortcutMenuLayerParams? = null
    /**
     * Filled from animTo params and emptied after every dispatch, so each listener is called at
     * most once.
     */
    private val mUserAnimEndListeners = ArrayList<OnAnimationEndListener>()
    /**
     * A channel missing from the frame map arrives as null, and updateForView leaves that property
     * untouched.
     */
    private val mAnimUpdateListener = object : OnUpdateListener {
        override fun onAnimationUpdate(animationValues: ArrayMap<String, Float>) {
            updateTargetParams(
                animationValues["Alpha"],
                animationValues["scaleX"],
                animationValues["scaleY"]
            )
        }
    }

    private val mAnimEndListener = OnAnimationEndListener { animation, canceled ->
        dispatchAnimEnd(animation, canceled)
    }

    /**
     * Also called by animTo with a null animation when a running spring is retargeted, so earlier
     * callers hear an uncanceled end before the new target takes over.
     */
    private fun dispatchAnimEnd(animation: MultiSpringDynamicAnimation?, canceled: Boolean) {
        Log.d("ShortcutMenuLayerElement", "onAnimationEnd animation = $animation canceled = $canceled")
        for (listener in mUserAnimEndListeners) {
            listener.onAnimationEnd(animation, canceled)
        }
        mUserAnimEndListeners.clear()
    }

    /**
     * Attaches only while the launcher is in OVERVIEW, flagging recents as exiting so the spring's
     * end can leave overview.
     */
    fun addExitOverviewEndListener() {
        val launcher = Application.getLauncher()
        if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
            Log.d("ShortcutMenuLayerElement", "addExitOverviewEndListener")
            launcher.recentsContainer?.setIsExitRecentsAnimating(true)
            mSpringAnimation.addEndListener(mExitOverviewEndListener)
        }
    }

    /**
     * Does nothing unless the listener is still attached; it clears the exiting flag that
     * addExitOverviewEndListener set.
     */
    fun removeExitOverviewEndListener() {
        if (mSpringAnimation.containsEndListener(mExitOverviewEndListener)) {
            Log.d("ShortcutMenuLayerElement", "removeExitOverviewEndListener")
            mSpringAnimation.removeEndListener(mExitOverviewEndListener)
            Application.getLauncher()?.recentsContainer?.setIsExitRecentsAnimating(false)
        }
    }

    /**
     * Removes itself after running, so it reacts to a single spring end; animTo also calls it
     * directly, with canceled true, when the animation is disabled by recents.
     */
    private val mExitOverviewEndListener: OnAnimationEndListener =
        object : OnAnimationEndListener {
            override fun onAnimationEnd(animation: MultiSpringDynamicAnimation?, canceled: Boolean) {
                Log.d("ShortcutMenuLayerElement", "mExitOverviewEndListener onAnimationEnd")
                val launcher = Application.getLauncher()
                if (launcher != null) {
                    launcher.stateManager.exitOverviewStateIfNeed(false, false)
                    launcher.recentsContainer.setIsExitRecentsAnimating(false)
                }
                animation?.removeEndListener(this)
            }
        }


    fun bindView(shortcutMenuLayer: ShortcutMenuLayer?) {
        this.shortcutMenuLayer = shortcutMenuLayer
    }

    /**
     * The running spring is canceled first so a later frame cannot overwrite these values. params
     * must be stored before updateTargetParams, because that call checks the surface flag on the
     * stored params.
     */
    override fun setTo(targetParams: T) {
        if (mSpringAnimation.isRunning) {
            Log.d("ShortcutMenuLayerElement", "setTo, anim cancel")
            mSpringAnimation.cancel()
        }
        targetParams as ShortcutMenuLayerParams
        Log.d("ShortcutMenuLayerElement", "setTo, params=$targetParams", newThrowableIfDebug())
        params = targetParams
        updateTargetParams(targetParams.alpha, targetParams.scaleX, targetParams.scaleY)
    }

    fun skipAnimToEnd() {
        Log.d("ShortcutMenuLayerElement", "skipAnimToEnd")
        mSpringAnimation.skipToEnd()
    }

    override fun animTo(targetParams: T) {
        targetParams as ShortcutMenuLayerParams
        Log.d("ShortcutMenuLayerElement", "animTo, isRunning = ${mSpringAnimation.isRunning} params=$targetParams", newThrowableIfDebug())
        // When recents disables the animation, the view snaps to alpha 1 and scale 1, and any
        // pending exit-overview work runs at once; the new params are not stored.
        if (targetParams.shouldTryDisableByRecents &&
            RecentsWindowController.shouldDisableShortcutMenuLayerAnim()) {
            updateTargetParams(1f, 1f, 1f)
            if (mSpringAnimation.containsEndListener(mExitOverviewEndListener)) {
                mExitOverviewEndListener.onAnimationEnd(mSpringAnimation, true)
            }
            return
        }
        // For a surface change on a simple-anim device the view is not animated at all, and params
        // stay unchanged.
        if (isNeedUpdateSurface(targetParams)) {
            return
        }

        updateDynamicParam(targetParams.dampingRation, targetParams.response)

        // The view is made visible before it fades in; nothing here hides it again when the alpha
        // reaches 0.
        if (targetParams.alpha > 0f && shortcutMenuLayer != null) {
            shortcutMenuLayer!!.visibility = View.VISIBLE
        }
        val anim = mSpringAnimation
        anim.setFinalPosition("Alpha", targetParams.alpha)
        anim.setFinalPosition("scaleX", targetParams.scaleX)
        anim.setFinalPosition("scaleY", targetParams.scaleY)
        // Only a new start reads start values. A running spring just takes the new final positions
        // above and keeps moving from where it is.
        if (!mSpringAnimation.isRunning) {
            SpringAnimationUtils.getInstance().setCenterPivotToView(shortcutMenuLayer)
            // Start values come from the view's current alpha and scaleX when a view is bound,
            // falling back to the last params and then to 1. For example, with no view and last
            // params alpha 0.3, the start alpha is 0.3. scaleY starts from the scaleX value.
            var startAlpha: Float = params?.alpha ?: 1f
            var startScale: Float = params?.scaleX?: 1f
            if (shortcutMenuLayer != null) {
                startAlpha = shortcutMenuLayer!!.alpha
                startScale = shortcutMenuLayer!!.scaleX
            }
            val springAnimation = mSpringAnimation
            Log.d("ShortcutMenuLayerElement", "animTo, start alpha = $startAlpha scale = $startScale")
            springAnimation.setStartValue("Alpha", startAlpha)
            springAnimation.setStartValue("scaleX", startScale)
            springAnimation.setStartValue("scaleY", startScale)
            mSpringAnimation.start()
        } else {
            dispatchAnimEnd(null, false)
        }
        if (targetParams.animEndListener != null) {
            mUserAnimEndListeners.add(targetParams.animEndListener!!)
        }
        // Saved last, so the next animTo can use these values as its fallback start and later
        // frames check this object's surface flag.
        params = targetParams
    }

    private fun updateTargetParams(alpha: Float?, scaleX: Float?, scaleY: Float?) {
        // Frames are dropped rather than queued, so the view keeps its old values until a frame
        // arrives after scrolling stops.
        if (Application.getLauncher()?.stateManager?.isOverlayScrolling == true) {
            // 滑动过程中不执行动画
            return
        }
        if (!isNeedUpdateSurface(params)) {
            updateForView(alpha, scaleX, scaleY)
        }
    }

    /**
     * True only when params is non-null, marks a surface change, and the device uses simple
     * animations.
     */
    private fun isNeedUpdateSurface(params: ShortcutMenuLayerParams?): Boolean {
        return if (params != null) params.isSurfaceChange && DeviceLevelUtils.isUseSimpleAnim() else false
    }

    private fun updateForView(alpha: Float?, scaleX: Float?, scaleY: Float?) {
        val launcher = Application.getLauncher()
        if (shortcutMenuLayer != null) {
            alpha?.let { shortcutMenuLayer!!.alpha = it }
            scaleX?.let { shortcutMenuLayer!!.scaleX = it }
            scaleY?.let { shortcutMenuLayer!!.scaleY = it }
        }
        scaleX?.let { currentScale = it }
        // The assistant is updated only when both alpha and scaleX are present, the device is not
        // low-level or lite, and recents windows are unsupported.
        if (launcher != null && alpha != null && scaleX != null) {
            if (!DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                if (!RecentsWindowController.isSupportRecentsWindow()) {
                    launcher.updateAssistant(alpha, scaleX)
                }
            }
        }
    }

    /**
     * All three channels get the same damping ratio and stiffness, so alpha and scale stay in
     * step.
     */
    private fun updateDynamicParam(dampingRatio: Float, response: Float) {
        val stiffness: Float = getStiffness(response)
        val anim = mSpringAnimation
        anim.setDampingRation("Alpha", dampingRatio)
        anim.setDampingRation("scaleX", dampingRatio)
        anim.setDampingRation("scaleY", dampingRatio)
        anim.setStiffness("Alpha", stiffness)
        anim.setStiffness("scaleX", stiffness)
        anim.setStiffness("scaleY", stiffness)
    }

    /**
     * The response is scaled by the global duration ratio before conversion. For example, a
     * response of 0.35 with a ratio of 2 gives the stiffness for 0.7.
     */
    private fun getStiffness(response: Float): Float {
        return SpringAnimationUtils.calculateStiffFromResponse(
            response * TransitionAnimDurationHelper.getInstance().animDurationRatio
        )
    }

    fun getLayer(): ShortcutMenuLayer? = shortcutMenuLayer

    /**
     * Drops pending caller listeners without calling them.
     */
    fun clearUserAnimListener() {
        mUserAnimEndListeners.clear()
    }

    /**
     * Properties initialize in textual order, so this block must stay below the listener
     * declarations; if it moved above them, it would register uninitialized listeners.
     */
    init {
        val stiffness = getStiffness(response)
        val bundles = ArrayList<SpringBundle>().apply {
            // Alpha uses a coarser minimum visible change, 0.05, than the two scale channels at
            // 0.002.
            add(
                SpringBundle.Builder().setType("Alpha").setDampingRatio(dampingRatio)
                    .setStiffness(stiffness).setMinimumVisibleChange(0.05f).build()
            )
            add(
                SpringBundle.Builder().setType("scaleX").setDampingRatio(dampingRatio)
                    .setStiffness(stiffness).setMinimumVisibleChange(0.002f).build()
            )
            add(
                SpringBundle.Builder().setType("scaleY").setDampingRatio(dampingRatio)
                    .setStiffness(stiffness).setMinimumVisibleChange(0.002f).build()
            )
        }
        mSpringAnimation = HyperSpringAnimation(bundles).apply {
            setUpdateListener(mAnimUpdateListener)
            addEndListener(mAnimEndListener)
        }
    }
}
