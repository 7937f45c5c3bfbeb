package com.miui.home.recents.anim

import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.FloatingIconLayer2
import com.miui.home.recents.views.FloatingIconView2
import com.miui.launcher.common.AnimBackgroundThread
import java.lang.ref.WeakReference

open class WindowElement<T : Any?> constructor(private val windowAnimContext: WindowAnimContextImpl, private val windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>, private val multiFlyHelper: MultiFlyHelper<T>) : Element<T> {
    private var TAG = "WindowElement"
    private var bindLeashFinishedListener: OnBindLeashFinishedListener? = null
    private var couldExecuteShellAnimEnd = false
    private var hasRecentTransition = false
    private var isSplitAnim = false
    private var launcherTargetView: View? = null
    private var mCancelSurfaceTask: Runnable? = null

    @Volatile
    private var mCanceled = false
    private var mDisableStateManagerListener = false
    private var mFastLaunchData: FastLaunchData? = null
    private var mFloatingIconLayerLeash: SurfaceControl? = null

    @Volatile
    private var mIsLeashBindFinished = false
    private var mNativeHyperRemoteTransition: HyperRemoteTransition? = null
    private var mShellTransitionCallback: ShellTransitionCallback? = null
    private var mUseShellAnimListener = false
    fun isAnimAlmostEnded(): Boolean {
        return windowAnimImplementorDispatcher.isAnimAlmostEnded()
    }

    fun isUsingSfAnim(): Boolean {
        return windowAnimImplementorDispatcher.isUsingSfAnim()
    }

    private var launchPosition: Int = 0

    override fun isSplitScreenRunning(): Boolean {
        // Launch position 1 counts as split-screen only when the split flag is also set; any other
        // position counts whenever an open animation is running.
        return isRunning() && isOpenAnim && (launchPosition != 1 || isSplitAnim)
    }

    val isPairCloseToHomeAnimRunning: Boolean
        get() {
            // This reads the params recorded on the animation thread, while the recents check
            // below reads currentRectFParams.
            return isRunning() && windowAnimContext.currentRectFParamsInThread?.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && windowAnimContext.remoteAnimationTargetSet?.hasMultiTask() == true
        }
    val isPairCloseToRecentAnimRunning: Boolean
        get() {
            return isRunning() && windowAnimContext.currentRectFParams?.animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && windowAnimContext.remoteAnimationTargetSet?.hasMultiTask() == true
        }
    override val isReusefulOpeningAnimRunning: Boolean
        get() {
            // Logged on every read because callers use this to decide whether the running
            // animation can be reused for an opening.
            Log.i(TAG, "isReusefulOpeningAnimRunning=" + isReusefulAnimRunning + ", mAnim.lastAminType=" + currentAnimType)
            return isReusefulAnimRunning && isOpenAnim
        }
    val isOpenAnim: Boolean
        get() = (isOpenFromIconOrElement(currentAnimType) || currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS
                || currentAnimType == RectFSpringAnim.AnimType.APP_TO_APP)

    private fun isCloseAnim(animType: RectFSpringAnim.AnimType): Boolean {
        // This list is narrower than the close types accepted by adjustValueOfToHome;
        // CLOSE_FROM_FEED and the small-window types are not included here.
        return (((animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) || (animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT)
                || (animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS)) || (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER))
    }

    fun bindIconLayerLeashIfNeeded() {
        Log.d(TAG, "bindIconLayerLeashIfNeeded " + (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true) + "  " + (windowAnimContext.floatingIcons.firstOrNull() as? FloatingIconLayer2)?.hasParent() + "  " + mFloatingIconLayerLeash + " target = " + windowAnimContext.currentRectFParams?.targetView)
        Log.d(TAG, "bindIconLayerLeashIfNeeded " + windowAnimContext.floatingIcons.size)
        val floatingIconLayers: List<FloatingIconLayer2> = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
        val floatingIconsWithoutParent = floatingIconLayers.filter { !it.hasParent() }
        // Returning here also leaves mIsLeashBindFinished untouched, so an earlier finished bind
        // still counts as finished.
        if (floatingIconsWithoutParent.isEmpty()) {
            Log.i(TAG, "FloatingIconLayer2 is empty,return!")
            return
        }
        // With no leash, nothing is bound and mIsLeashBindFinished keeps its previous value.
        mFloatingIconLayerLeash?.let { floatingIconLayerLeash ->
            mIsLeashBindFinished = false
            // Binding runs on the animation background thread, so the caller returns before the
            // leash is attached; mIsLeashBindFinished stays false until the transaction below has
            // been applied.
            AnimBackgroundThread.execute {
                val transaction = TransactionCompat()
                //reread the floating layers from the thread
                val freshLayers = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
                // Layers that already have a parent are skipped, so calling this again for the
                // same layers adds no second bind.
                freshLayers.forEach {
                    if (!it.hasParent()) {
                        it.bindHomeLeash(floatingIconLayerLeash, transaction)
                    }
                }
                transaction.apply(false)
                // The flag and the listener are handed over under the element's monitor so that a
                // listener registered while the bind is in flight is either notified here once or
                // sees the flag already set; the listener is cleared so it fires at most once per
                // bind.
                synchronized(this@WindowElement) {
                    mIsLeashBindFinished = true
                    bindLeashFinishedListener?.onLeashReady()
                    bindLeashFinishedListener = null
                }
            }
        }
    }

    interface OnBindLeashFinishedListener {
        /**
         * called after leash bind operation is finished
         */
        fun onLeashReady()
    }

    fun initFloatingIconIfNeeded(launcher: BaseLauncher, params: RectFParams) {
        if (isUpdate(params)) {
            // An already initialised first icon means the icons exist from a previous update; only
            // the leash binding may still be missing.
            if (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true) {
                bindIconLayerLeashIfNeeded()
                return
            }
            val isOpenFromHome = params.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
            // Only an open from home can have a running animation to continue, and only when the
            // SurfaceFlinger animation path is not in use; every other type passes false.
            val wasAnimRunning = if (isOpenFromHome) !SfAnimCapability.shouldUseSfAnim else false
            val elementView = params.targetView as LaunchAppAndBackHomeAnimTarget
            val backSurfaceControlCompat = SurfaceControlCompat(mFloatingIconLayerLeash)
            // Replacing the array drops any preloaded layers for this animation; the single view
            // is then initialised in the branch below.
            if (!useFloatingIconLayer(params)) {
                // without a floating icon layer, fall back to a single floating icon view
                windowAnimContext.floatingIcons = arrayOf<FloatingIconInterface>(FloatingIconView2(launcher.applicationContext))
            }
            val iconViews = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconView2>()
            if (iconViews.isNotEmpty()) {
                val floatingShaderColor =
                    FastLaunchUtils.getFloatingShaderColor(
                        mFastLaunchData?.packageName,
                        mFastLaunchData?.startingWindowColor ?: -1,
                        mFastLaunchData?.startingWindowType ?: -1
                    )
                windowAnimContext.floatingIcons.forEach {
                    it.init(
                        launcher, elementView, null, SurfaceControlCompat(mFloatingIconLayerLeash),
                        isOpenFromHome, wasAnimRunning, SfAnimCapability.shouldUseSfAnim, false,
                        IconLayerType.ALL, true, true
                    )
                    it.setShadeColor(floatingShaderColor)
                }
            } else if (windowAnimContext.floatingIcons.size != 0 &&
                windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
                    .filter { !it.isInit() }
                    .isEmpty()
            ) {
                // every FloatingIconLayer2 is already initialised, only the leash needs binding
            } else {
                val manager = StateManager.getInstance()
                val preFloatIconLayersPair: Pair<LaunchAppAndBackHomeAnimTarget, Array<FloatingIconInterface>>? =
                    manager.preFloatIconLayersPair
                // The preloaded pair is taken once and cleared at once, so no later animation can
                // reuse layers that were prepared for another target.
                manager.preFloatIconLayersPair = null

                // Preloaded layers are reused only when they were built for this exact target
                // view; otherwise they are recycled and a fresh set is loaded.
                if (preFloatIconLayersPair?.second != null && elementView == preFloatIconLayersPair.first) {
                    windowAnimContext.floatingIcons = preFloatIconLayersPair.second
                } else {
                    // The stale layers are captured before loadFloatIconLayers replaces
                    // windowAnimContext.floatingIcons, so recycling cannot touch the new set.
                    AnimBackgroundThread.execute {
                        // recycle the unused preloaded icons off the calling thread
                        preFloatIconLayersPair?.second?.forEach { it.recycle(true) }
                    }
                    manager.loadFloatIconLayers(elementView, windowAnimContext)
                }
            }
            // Every path that reaches here tries to bind, including the already-initialised
            // branch, whose only remaining work is the leash.
            bindIconLayerLeashIfNeeded()
        }
    }

    private fun isOpenFromIconOrElement(type: RectFSpringAnim.AnimType): Boolean {
        return (type == RectFSpringAnim.AnimType.OPEN_FROM_HOME || type == RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT)
    }

    val isWaitFinishMainAnim: Boolean
        get() = windowTransitionCompat?.isWaitFinishMainAnim() == true
    val isRecentOpenAnimRunning: Boolean
        get() = isRunning() && currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS
    val isClosingAnimRunning: Boolean
        get() = isRunning() && currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
    val isOpenFromHomeAnimRunning: Boolean
        get() = isRunning() && currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
    val isOpenAnimRunning: Boolean
        get() = isRunning() && isOpenAnim
    val isClosingToRecentsAnimRunning: Boolean
        get() = isRunning() && currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS

    /**
     * @return If the app surface exists
     */
    override fun hasValidSurface(): Boolean {
        // The app surface counts as valid only while a remote target for the app is held.
        return appRemoteTarget != null
    }

    /**
     * @return If remote animation targets exist or this is a home gesture quick switch
     */
    override fun isAbleToStartAnim(homeGestureQuickSwitch: Boolean): Boolean {
        return windowAnimContext.remoteAnimationTargetSet != null || isHomeGestureQuickSwitch(homeGestureQuickSwitch)
    }

    /**
     * If a recent window transition exists and the animation is running
     */
    override val isReusefulAnimRunning: Boolean
        get() {
            MiuiHomeLog.debug(TAG, this.toString() + " isReusefulAnimRunning hasRecentTransition = " + hasRecentTransition + " isRunning() = " + isRunning())
            return hasRecentTransition && isRunning()
        }

    fun isSameElement(view: View): Boolean {
        MiuiHomeLog.debug(TAG, this.toString() + " isSameElement view = " + view + " launcherTargetView = " + launcherTargetView + " mAllowStateManagerListener = " + mDisableStateManagerListener)
        // A quick-switch animation never matches, so a tap on the same view during quick switch is
        // not treated as reusing this animation.
        return (view == launcherTargetView) && !mDisableStateManagerListener && (windowAnimContext.currentRectFParams?.isQuickSwitchMode() != true)
    }

    fun isSameElement(view: WeakReference<View>): Boolean {
        var isSameElement = false
        MiuiHomeLog.debug(TAG, this.toString() + " isSameElement view = " + view + " launcherTargetView = " + launcherTargetView + " mAllowStateManagerListener = " + mDisableStateManagerListener)
        // A null target never matches, even when the reference has already been cleared and
        // returns null.
        if (launcherTargetView != null &&
            view.get() == launcherTargetView && !mDisableStateManagerListener
        ) {
            isSameElement = true
        }
        return isSameElement
    }

    /**
     * Cancel current animation
     */
    fun cancelAnim(
        reason: String,
        toHome: Boolean = false,
        shellTransitionCallback: ShellTransitionCallback? = null,
        startWindowAnimDelay: Boolean? = null,
        endAnimListener: ShellTransitionCallback? = null
    ) {
        // The volatile flag is set first so that background work checking mCanceled sees the
        // cancel before the implementor is told to stop.
        mCanceled = true
        mNativeHyperRemoteTransition?.setCancel(true)
        mNativeWindowTransitionCompatListener.setCancel(true)
        mDisableStateManagerListener = false
        // A null callback keeps the one already stored instead of clearing it.
        if (shellTransitionCallback != null) mShellTransitionCallback = shellTransitionCallback
        // Shell-animation end handling is switched off here, so a later shell end event does not
        // run the normal end path for a cancelled animation.
        mUseShellAnimListener = false
        couldExecuteShellAnimEnd = false
        windowAnimImplementorDispatcher.cancelAnim(reason,
            false,
            toHome,
            startWindowAnimDelay,
            endAnimListener,
            multiFlyHelper.isCurrentMultiFly
        )
    }

    fun cancelAnimWithoutEndAndEndListener() {
        // The true flag asks the implementor to cancel without running the end step or the end
        // listeners.
        windowAnimImplementorDispatcher.cancelAnim("cancelAnimWithoutEndAndEndListener", true)
    }

    fun adjustValueOfToHome(toHome: Boolean?): Boolean {
        // An explicit value always wins; only a null falls back to the current animation type,
        // where every close-type animation counts as going home, e.g. CLOSE_TO_RECENTS gives true
        // and OPEN_FROM_HOME gives false.
        val toHomeValue = toHome ?: currentAnimType.let { animType ->
            (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS
                    || animType == RectFSpringAnim.AnimType.CLOSE_FROM_FEED
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER)
        }
        return toHomeValue
    }

    fun setMCancelSurfaceTask(mCancelSurfaceTask: Runnable?) {
        this.mCancelSurfaceTask = mCancelSurfaceTask
    }
}
