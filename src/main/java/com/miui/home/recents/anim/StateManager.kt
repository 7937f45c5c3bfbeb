package com.miui.home.recents.anim

import android.os.Looper
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable
import com.miui.home.common.recents.event.Event
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.views.FloatingIconLayer2
import com.miui.home.recents.views.SmallWindowCrop
import com.miui.launcher.common.AnimBackgroundThread
import java.lang.ref.WeakReference

// Coordinates the recents animation states, event dispatch, launcher binding and floating icon layers.
class StateManager private constructor() : IStateManager {
    companion object {
        /**
         * This is computed once when the class loads from the device level checks. It can only be
         * changed from inside StateManager.
         */
        var ENABLE_MUTI_WINDOWELEMENT = !DeviceLevelUtils.isUseSimpleAnim() && !DeviceLevelUtils.isLowLevelOrLiteDevice()
            private set

        val instance: StateManager
            get() = InstanceHelper.sInstance
    }

    private val idleState: IdleState = IdleState()
    private val homeState: HomeState = HomeState()
    internal val appState: AppState = AppState()
    private val recentState: RecentState = RecentState()
    private val commonState: CommonState = CommonState()

    private var currentState: State = idleState

    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> =
        BaseWallpaperElement.instance

    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> =
        ShortcutMenuLayerElement.instance
    private val homeLayerElement: HomeLayerElement<HomeLayerParams> =
        HomeLayerElement.instance

    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> =
        RecentBlurViewElement.instance
    private val taskViewsElement: TaskViewsElement<TaskViewsParams> =
        TaskViewsElement.instance
    private val eventInterceptor = StateManagerEventInterceptor()
    internal var windowElementOldList = ArrayList<WindowElement<RectFParams>>()

    private val initialEventMap: HashMap<Int, State> = HashMap<Int, State>().apply {
        put(6001, appState)
        put(6002, appState)
        put(6003, appState)
        put(1003, appState)
        put(7015, appState)
        put(9003, appState)
        put(7005, recentState)
        put(7004, recentState)
        put(7006, recentState)
        put(7014, recentState)
        put(6201, recentState)
        put(6202, recentState)
        put(7001, recentState)
        put(7007, recentState)
        put(1001, homeState)
        put(1002, homeState)
        put(6101, homeState)
        put(2013, homeState)
        put(2019, homeState)
        put(6102, homeState)
        put(6103, homeState)
        put(6104, homeState)
        put(6105, homeState)
    }
    private val multiInitialEventMap: HashMap<Int, State> = HashMap<Int, State>().apply {
        put(7018, recentState)
        put(7010, recentState)
    }

    internal val windowElementAnimListener: WindowElementAnimListener = WindowElementAnimListener(this)

    var launchIconRunnable: Runnable? = null
    var pendingIconViewWeakRef: WeakReference<View>? = null
    var preFloatIconLayersPair: Pair<LaunchAppAndBackHomeAnimTarget, Array<FloatingIconInterface>>? =
        null

    /**
     * windowElement is read from several threads. cancelAnim copies it into a local so that one
     * consistent element is used throughout the call.
     */
    @Volatile
    internal var windowElement: WindowElement<RectFParams>? = null

    var readyToChangeLayer: Boolean = false
        private set

    private var currentLauncher: Int? = null
    fun cancelAnim(reason: String, keepAnim: Boolean,
                   isFinishing: Boolean, callback: ShellTransitionCallback? = null) {
        val element = windowElement
        val mainAnimNoFinishClear = element?.mainAnimNoFinishClear()
        val noResetSurfaceAndClear = shouldCancelSurfaceAndView(isFinishing)
        // If the surfaces and views need no reset, the animation is kept, or element cancellation
        // is requested, the element is cancelled at once. Otherwise cancelling waits until the
        // floating icon surfaces have been switched.
        if (noResetSurfaceAndClear || keepAnim || shouldCancelElementAnim()) {
            // When the main animation does not clear on finish, the callback is handed to the
            // element and not run here. In the other path it runs right after cancelAnim, so it
            // runs exactly once either way.
            if (mainAnimNoFinishClear == true) {
                element?.cancelAnim(reason, callback = callback)
                return
            }
            element?.cancelAnim(reason)
            callback?.onFinish()
        } else {
            // Cancels once the floating icon surfaces have been switched
            val cancelRunnable = Runnable {
                element?.cancelAnim(reason, isFinishing, callback)
            }
            // With no windowElement nothing is cancelled and the callback is never invoked.
            element?.multiFlyHelper?.changeFloatIconSurfaceControl(
                element.isUsingSfAnim,
                isFinishing,
                cancelRunnable
            )
        }
    }

    /**
     * The result always holds at least one layer. Without multi-layer SF animation it is one ALL
     * layer. Otherwise there is one layer per present adaptive icon part, or a single BACKGROUND
     * layer when the drawable has no parts or is not a LayerAdaptiveIconDrawable.
     */
    private fun createFloatingIconLayers(target: LaunchAppAndBackHomeAnimTarget): Array<Pair<FloatingIconLayer2, IconLayerType>> {
        val floatIconViews = ArrayList<Pair<FloatingIconLayer2, IconLayerType>>()
        if (!SfAnimCapability.useMultiLayersForSfAnim) {
            if (floatIconViews.isEmpty()) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.ALL))
            }
            return floatIconViews.toTypedArray()
        }
        if (target.contentDrawable is LayerAdaptiveIconDrawable) {
            val iconDrawable = target.contentDrawable as LayerAdaptiveIconDrawable
            val layer = iconDrawable.backgroundLayer
            val layers = iconDrawable.foregroundLayers
            Log.d(
                "AnimStateManager",
                ("LayerAdaptiveIconDrawable backgroundLayer: "
                        + layer + " foregroundLayers: " + layers)
            )
            // Background and foreground layers are added in this order, so the background layer
            // comes first in the array.
            if (iconDrawable.backgroundLayer != null) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.BACKGROUND))
            }
            if (iconDrawable.foregroundLayers.isNotEmpty()) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.FOREGROUND))
            }
        }
        if (floatIconViews.isEmpty()) {
            floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.BACKGROUND))
        }
        return floatIconViews.toTypedArray()
    }

    fun loadFloatIconLayers(targetView: LaunchAppAndBackHomeAnimTarget, impl: WindowAnimContextImpl?) {
        val array = createFloatingIconLayers(targetView)
        // The layers are handed to impl before initFloatingIconLayers runs on the background
        // thread.
        impl?.setFloatingIcons(array.map { it.first }.toTypedArray())
        AnimBackgroundThread.execute {
            initFloatingIconLayers(
                Application.getLauncher(),
                targetView,
                null,
                true,
                array
            )
        }
    }

    fun preLoadFloatIconLayers(targetView: LaunchAppAndBackHomeAnimTarget) {
        // The preloaded layers are cached per target. A different target releases the old layers
        // before new ones are built. Repeating the call for the same target does nothing.
        if (targetView != preFloatIconLayersPair?.first) {
            preFloatIconLayersPair?.second?.forEach {
                if (it is FloatingIconLayer2) {
                    it.release()
                }
            }
            preFloatIconLayersPair = null
        }
        if (preFloatIconLayersPair != null) {
            return
        }
        val array = createFloatingIconLayers(targetView)
        preFloatIconLayersPair =
            Pair<LaunchAppAndBackHomeAnimTarget, Array<FloatingIconInterface>>(
                targetView,
                array.map { it.first }.toTypedArray()
            )
        (if (targetView is WidgetTypeAnimTarget)
            TouchInteractionService.MAIN_THREAD_EXECUTOR
        else
            AnimBackgroundThread.getAnimExecutor()
                ).execute {
            initFloatingIconLayers(
                Application.getLauncher(),
                targetView,
                null,
                true,
                array
            )
        }
    }

    internal fun gotoState(currentState: State) {
        Log.i("AnimStateManager", "go to state " + currentState,
            newThrowableIfDebug()
        )
        // Re-entering the current state is only logged and changes nothing.
        if (currentState != this.currentState) {
            this.currentState = currentState
        }
    }

    fun resetState() {
        gotoState(idleState)
    }

    private fun sendEventActually(event: Event) {
        Log.d(
            "AnimStateManager",
            "send event " + event.type + " currentState = " + currentState.stateName + " windowElement = " + windowElement,
            newThrowableIfDebug()
        )
        // Events are always handled on the main looper. Off-main callers are queued behind pending
        // main-thread work, so handling is asynchronous for them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleEventActually(event)
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                handleEventActually(
                    event
                )
            })
        }
    }

    private fun handleEventActually(event: Event) {
        if (isInitialEvent(event)) {
            val state: State? = initialEventMap.get(event.type)
            // An initial event only moves between non-idle states here. From idle, IdleState makes
            // the move itself, so this check keeps the event from being routed twice.
            // Multi-initial events are never looked up here, so they can only start a state from
            // idle.
            if (currentState != idleState
                && state != null && currentState != state
            ) {
                gotoState(state)
            }
        }
        // The current state always sees the event before commonState. commonState gets every event
        // whatever the current state is.
        currentState.handleEvent(event)
        commonState.handleEvent(event)
    }

    override fun sendEvent(event: Event): Boolean {
        // sendEvent returns false and drops the event when the interceptor does not allow this
        // serial event type.
        if (!eventInterceptor.checkAllowSendSerialEvent(event.type)) {
            return false
        }
        sendEventActually(event)
        return true
    }

    fun strokeSwitch(
        view: SmallWindowCrop,
        leash: SurfaceControl,
        color: FloatArray,
        fromValue: Float,
        toValue: Float
    ): Boolean {
        return windowElement?.strokeSwitch(view, leash, color, fromValue, toValue) ?: false
    }

    fun onAnimParamsReady(
        params: AllElementParams,
        animEndRunnable: Runnable? = null
    ) {
        Log.i("AnimStateManager", "onAnimParamsReady windowElement = " + windowElement)
        // On the main thread the params are applied and animEndRunnable runs before this returns.
        // From other threads both run later, in the same order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleAllElementParams(params)
            animEndRunnable?.run()
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                handleAllElementParams(params)
                animEndRunnable?.run()
            }
        }
    }


    fun onAnimParamsReadyAtFrontOfQueue(params: AllElementParams, animEndRunnable: Runnable?) {
        Log.i("AnimStateManager", "onAnimParamsReadyAtFrontOfQueue")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleAllElementParams(params)
            animEndRunnable?.run()
        } else {
            // Same as onAnimParamsReady, except that off-main work jumps ahead of already queued
            // main-thread tasks.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.executeAtFrontOfQueue {
                handleAllElementParams(params)
                animEndRunnable?.run()
            }
        }
    }

    fun bindLauncher(launcher: BaseLauncher) {
        Log.d("AnimStateManager", "bindLauncher " + launcher + " cur " + currentLauncher)
        // Launchers are matched by hashCode only. Binding a different launcher first unbinds
        // everything held for the previous one.
        if (currentLauncher != null && currentLauncher != launcher.hashCode()) {
            unbindLauncher(null)
        }
        shortcutMenuLayerElement.bindView(launcher.getShortcutMenuLayer())
        wallpaperElement.bindView(launcher.getWorkspace())
        taskViewsElement.bindRecentsView(launcher.getRecentsView())
        // The blur view is bound only when three-layer blur is supported. Otherwise it is
        // explicitly cleared.
        recentBlurViewElement.bindView(if (BlurUtilities.isThreeLayerBlurSupported()) launcher.getBackgroundBlurView() else null)
        currentLauncher = launcher.hashCode()
    }

    fun unbindLauncher(launcher: BaseLauncher?) {
        Log.d("AnimStateManager", "unbindLauncher " + launcher + " cur " + currentLauncher)
        // A null launcher unbinds unconditionally. A non-null launcher only unbinds when it
        // matches the bound one, so a stale launcher cannot clear a newer binding. currentLauncher
        // is kept, so a later bind of the same launcher does not unbind again.
        if (launcher == null || (launcher.hashCode() == currentLauncher)) {
            shortcutMenuLayerElement.bindView(null)
            wallpaperElement.bindView(null)
            taskViewsElement.bindRecentsView(null)
            recentBlurViewElement.bindView(null)

            // Preloaded layers belong to the manager and are released here along with the views.
            // Only FloatingIconLayer2 instances are released.
            preFloatIconLayersPair?.second?.forEach {
                if (it is FloatingIconLayer2) {
                    it.release()
                }
            }
            preFloatIconLayersPair = null

            windowElement?.releaseFloatingIcons()
            windowElement?.resetTargetViewInWindowElement()
            // Older window elements still hold target views, so each one is reset as well as the
            // current element.
            for (item in windowElementOldList) {
                item?.resetTargetViewInWindowElement()
            }
        }
    }

    private inner class IdleState : State() {
        override val stateName: String
            get() = "IdleState"

        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            // Codes in initialEventMap win over multiInitialEventMap. A code missing from both
            // leaves the manager idle.
            if (isInitialEvent(event) || isMultiInitialEvent(event)) {
                val nextState: State? =
                    initialEventMap[event.type] ?: multiInitialEventMap[event.type]
                if (nextState != null) {
                    gotoState(nextState)
                    // The event is passed again to the newly entered state so that the event that
                    // triggered the switch is also handled by it. currentState is the state just
                    // set, not IdleState.
                    currentState.handleEvent(event)
                }
            }
        }
    }

    private inner class RecentState : State() {
        override val stateName: String
            get() = "RecentState"

        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {

                Event.EVENT_SCROLL_STATE_CHANGED -> {
                    val newState = event.get("scroll_state") as Int
                    // In the multi-task UI, this serial event is allowed once scrolling settles to
                    // idle.
                    if (isMultiTaskUI && newState == ViewPager.SCROLL_STATE_IDLE) {
                        eventInterceptor.allowPostSerialEvent(Event.EVENT_CHANGE_APPEAR_HOME_QUICK_SWITCH_ANIM_SRC)
                    }
                }

                // The quick-switch source change reaches windowElement only while in RecentState.
                Event.EVENT_CHANGE_APPEAR_HOME_QUICK_SWITCH_ANIM_SRC -> {
                    windowElement?.changeTargetViewForQuickSwitch(
                        event.get<Any, View>("param")
                    )
                }

                Event.EVENT_SMALL_FREE_FORM_OFFSET_Y_CHANGE_FOR_STATE_SWITCH -> {
                    if (isMultiTaskUI) {
                        windowElement?.smallFreeFormOffsetYChange(
                            event.get("param") as Float,
                            event.get("immediate") as Boolean
                        )
                    }
                }

                Event.EVENT_SMALL_FREE_FORM_SCALE_CHANGE -> {
                    if (isMultiTaskUI) {
                        windowElement?.smallFreeFormScaleChange(
                            event.get("param") as Float,
                            event.get("immediate") as Boolean
                        )
                    }
                }

                Event.EVENT_RECENT_FREE_FORM_INFO_CHANGE -> if (FreeformRecentsInfo.isMiniFreeformTask(
                        event.get("param")
                    )
                ) {
                    windowElement?.miniFreeformTaskInfoChanged()
                }
            }
        }
    }

    private inner class HomeState : State() {
        override val stateName: String
            get() = "HomeState"
    }

    private inner class CommonState : State() {
        override val stateName: String
            get() = "CommonState"

        /**
         * CommonState adds nothing to the base handling. It exists so every event also reaches a
         * state that is never current.
         */
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
        }
    }

    internal inner class AppState : State() {
        override val stateName: String
            get() = "AppState"
    }

    /**
     * The holder object delays creating the singleton until instance is first read. Class
     * initialisation makes this creation happen once.
     */
    private object InstanceHelper {
        val sInstance = StateManager()
    }

}
