/*
 * Keeps one shared state machine that turns launcher and recents animation events into targets for
 * a set of animated elements: the window element, shortcut menu layer, wallpaper, task views,
 * recents blur view and home layer. sendEvent checks an interceptor, moves the event onto the main
 * thread, lets the current state handle it, then always lets the common state handle it too.
 * States switch through gotoState when an event starts a flow, and each state usually ends by
 * choosing the next one. One window element is current at a time. Replaced elements may wait in
 * windowElementOldList so a later click on the same launcher view can reuse them. Many launch
 * paths first cancel the current element and create the new one only once the cancel calls back.
 */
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
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.view.Surface
import android.view.WindowManager
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.event.TaskLaunchedEventInfo
import com.miui.home.recents.event.WidgetClickEventInfo
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.StateNotifyUtils
import com.miui.home.recents.views.TaskView
import com.miui.launcher.utils.ReflectUtils
import android.graphics.drawable.Drawable
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.miui.home.launcher.MIUIWidgetBasicInfo
import com.miui.home.launcher.PairShortcutInfo
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.NavStubView
import com.miui.home.recents.event.AppToAppEvent
import com.miui.home.recents.event.AppToSmallWindowAnimCompletedEvent
import com.miui.home.recents.event.EnterTopWindowHoldStateEventInfo
import com.miui.home.recents.event.GestureAppDownEventInfo
import com.miui.home.recents.event.GestureAppToTopWindowAminEventInfo
import com.miui.home.recents.event.GestureAppToTopWindowEventInfo
import com.miui.home.recents.event.GestureAppUpEventInfo
import com.miui.home.recents.event.HalfAppToRecentEventInfo
import com.miui.home.recents.event.PairTaskLaunchEventInfo
import com.miui.home.recents.event.RemoteShellAbortEvent
import com.miui.home.recents.event.RemoteTransitionInfo
import com.miui.home.recents.event.SmallWindowStrokeSwitchEventInfo
import com.miui.home.recents.event.TaskLaunchEventInfo
import com.miui.home.recents.event.TaskLaunchForHalfQuickSwitchEventInfo
import android.os.SystemProperties
import com.miui.home.common.recents.event.EventInfo
import com.miui.home.launcher.common.BlurUtils
import com.miui.home.recents.event.DynamicIslandPositionChangeEventInfo
import com.miui.home.recents.event.EnterOverviewStateEvent
import com.miui.home.recents.event.ExitOverviewStateEventInfo
import com.miui.home.recents.event.ForceStopTransitionEventInfo
import com.miui.home.recents.event.GestureAppMoveEvent
import com.miui.home.recents.event.GestureAppMoveEventInfo
import com.miui.home.recents.event.MenuClickEventInfo
import com.miui.home.recents.event.RecentTransitionInfo
import com.miui.home.recents.event.StartActivityEventInfo
import com.miui.home.recents.util.WindowAnimParams
import com.miui.home.common.recents.event.FolderScrollEventInfo
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.event.ClickClosingDynamicIslandEvent
import com.miui.home.recents.event.ClickDynamicIslandEvent
import com.miui.home.recents.event.ClickDynamicIslandEventInfo
import com.miui.home.recents.event.ClickOpeningDynamicIslandEvent
import com.miui.home.recents.event.DrawerScrollInfo
import com.miui.home.recents.event.FinishInterruptAnimEventInfo
import com.miui.home.recents.event.FocusNotifyIconClickEventInfo
import com.miui.home.recents.event.GestureHomeStartTaskEvent
import com.miui.home.recents.event.GestureHomeToHomeEventInfo
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.common.MiuiHomeLog
import com.miui.home.launcher.LauncherStateManager
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper
import com.miui.home.recents.BaseRecentsImpl
import com.miui.home.recents.IBackGestureBreakController
import com.miui.home.recents.event.GestureHomeMoveEventInfo
import com.miui.home.recents.event.IconClickEventInfo
import java.util.HashMap
import com.android.systemui.shared.recents.utilities.Utilities
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.event.GestureRecentMoveEvent
import com.miui.home.recents.event.GestureRecentMoveEventInfo
import com.miui.home.recents.event.GestureRecentUpEvent
import com.miui.home.recents.event.PairTaskClickEventInfo
import com.miui.home.recents.event.TaskClickEventInfo
import com.miui.home.recents.event.TaskHeaderClickEvent
import com.miui.home.recents.event.TaskLaunchForSplitEventInfo
import com.miui.home.recents.messages.ShowApplicationInfoEvent
import com.miui.home.launcher.dock.anim.DockAnimManager
import com.miui.home.recents.RecentsKeyBoardController

// Coordinates the recents animation states, event dispatch, launcher binding and floating icon layers.
class StateManager private constructor() : IStateManager {
    companion object {
        /**
         * Computed once, when the companion is first loaded, from the device level. When it is
         * false, setToOld and hasSameElementInOldList do nothing, so no element is ever parked or
         * reused. shouldCancelSurfaceAndView also returns true at once, which makes cancelAnim
         * take its direct path.
         */
        var ENABLE_MUTI_WINDOWELEMENT = !DeviceLevelUtils.isUseSimpleAnim() && !DeviceLevelUtils.isLowLevelOrLiteDevice()
            private set
        @JvmStatic
        val instance: StateManager
            get() = InstanceHelper.sInstance

        private const val TAG = "AnimStateManager"
    }

    /**
     * Each state is one instance held for the manager's whole life. gotoState, handleEventActually
     * and the states' own checks compare currentState against these fields, so the same objects
     * must be used when switching.
     */
    private val idleState: IdleState = IdleState()
    private val homeState: HomeState = HomeState()

    internal val appState: AppState = AppState()
    private val recentState: RecentState = RecentState()
    /**
     * The common state never becomes currentState. handleEventActually calls it after the current
     * state for every event, so its branches run whichever state is active and after that state
     * has possibly switched.
     */
    private val commonState: CommonState = CommonState()
    /**
     * Starts idle. From idle, only event types found in initialEventMap or multiInitialEventMap
     * lead anywhere, and IdleState does that switching itself.
     */
    private var currentState: State = idleState
    /**
     * The shared wallpaper element is cast to the WallpaperParam type with an unchecked cast, so a
     * wrong type would only show up later, when a param reaches it.
     */
    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> = BaseWallpaperElement.getInstance() as BaseWallpaperElement<WallpaperParam>
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> =
        ShortcutMenuLayerElement.instance
    private val homeLayerElement: HomeLayerElement<HomeLayerParams> = HomeLayerElement.instance
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> =
        RecentBlurViewElement.instance
    private val taskViewsElement: TaskViewsElement<TaskViewsParams?> = TaskViewsElement.instance
    /**
     * sendEvent asks the interceptor first and drops rejected events. homeClickStart and
     * homeClickEnd turn its home-click flag on and off around widget and icon launches.
     */
    private val eventInterceptor = StateManagerEventInterceptor()
    /**
     * Holds window elements that were replaced but may still be animating. setToOld adds to it
     * through the main-thread executor, hasSameElementInOldList searches it for reuse,
     * onLauncherStartActivity removes a reused entry, and cancelOldList empties it. Entries are
     * nullable and are null-checked wherever they are used.
     */
    internal var windowElementOldList =
        ArrayList<WindowElement<RectFParams>?>()

    /**
     * Event types that can start a flow, mapped to the state that handles them. IdleState switches
     * to the mapped state and forwards the event. In any other non-idle state, handleEventActually
     * switches before dispatch. For example, type 1001 arriving in AppState moves to HomeState
     * first, so HomeState.handleEvent sees it and runs onIconClick.
     */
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
    /**
     * These types pick a state only when leaving idle. handleEventActually does not consult this
     * map, so in AppState or HomeState types 7010 and 7018 are handled by the current state's own
     * branches without a switch. No key appears in both maps.
     */
    private val multiInitialEventMap: HashMap<Int, State> = HashMap<Int, State>().apply {
        put(7018, recentState)
        put(7010, recentState)
    }

    /**
     * One listener shared by every window element created here: createWindowElement passes it, and
     * so does the FastLaunchWindowElement constructor in onLauncherStartActivity.
     */
    internal val windowElementAnimListener: WindowElementAnimListener = WindowElementAnimListener(this)

    /**
     * launchIconView stores a LaunchIconClickRunnable here before cancelling, and LaunchIconTask
     * runs whatever is stored when the cancel calls back. A second click before that callback
     * replaces the stored runnable, so the latest click is the one launched. AppState clears it
     * for 6001 when the surface was already canceled.
     */
    var launchIconRunnable: Runnable? = null
    /**
     * A weak reference to the icon or widget view last clicked for launch, so holding it does not
     * keep a detached view from being collected. Both launch paths and LaunchIconClickRunnable
     * overwrite it.
     */
    var pendingIconViewWeakRef: WeakReference<View>? = null
    /**
     * Cache of floating icon layers prepared ahead of a launch, keyed by the target they were
     * built for. preLoadFloatIconLayers releases it when a different target is preloaded, and
     * unbindLauncher releases it on unbind.
     */
    var preFloatIconLayersPair: Pair<LaunchAppAndBackHomeAnimTarget, Array<FloatingIconInterface>>? =
        null
    /**
     * Volatile so a newly assigned element is seen by other threads at once. Code here reads the
     * field again after each ?. call, so the element can change between two reads. cancelAnim
     * copies it into a local first to act on a single element.
     */
    @Volatile
    internal var windowElement: WindowElement<RectFParams>? = null

    /**
     * Set true when onLauncherStartActivity reuses an element from the old list, and set false
     * again by changeWindowElementLayers once the layers have been reordered.
     */
    var readyToChangeLayer: Boolean = false
        private set

    /**
     * Stores only the hashCode of the bound launcher, not the launcher itself. bindLauncher uses
     * it to tell a rebind of the same launcher from a new one, and unbindLauncher uses it to
     * ignore unbind calls from a launcher that is no longer current.
     */
    private var currentLauncher: Int? = null
    /**
     * Either cancels the current element at once or first switches its floating icon surfaces and
     * cancels afterwards. The direct path is taken when shouldCancelSurfaceAndView(isFinishing),
     * keepAnim or shouldCancelElementAnim is true. With no window element and
     * ENABLE_MUTI_WINDOWELEMENT true, all three are false, so the else branch runs; it finds no
     * element, nothing happens, and the callback is not called.
     */
    fun cancelAnim(reason: String, keepAnim: Boolean = false,
                   isFinishing: Boolean = false, callback: ShellTransitionCallback? = null) {
        // Taken once so every later step, including the deferred runnable, works on the element
        // that was current when cancelAnim was called, even if the field is replaced meanwhile.
        val element = windowElement
        val mainAnimNoFinishClear = element?.mainAnimNoFinishClear()
        // isFinishing is passed as fromCallOtherAppAnim. A CLOSE_TO_HOME animation that is almost
        // over then counts as cancellable directly.
        val noResetSurfaceAndClear = shouldCancelSurfaceAndView(isFinishing)
        if (noResetSurfaceAndClear || keepAnim || shouldCancelElementAnim()) {
            // When the element reports mainAnimNoFinishClear, the callback is handed to the
            // element and the method returns. The element then owns the call, and the onFinish
            // below is not also run.
            if (mainAnimNoFinishClear == true) {
                element?.cancelAnim(reason, shellTransitionCallback = callback)
                return
            }
            // Otherwise the callback fires right after cancelAnim returns, on the calling thread.
            element?.cancelAnim(reason)
            callback?.onFinish()
        } else {
            // Cancels once the floating icon surfaces have been switched
            val cancelRunnable = Runnable {
                element?.cancelAnim(reason, isFinishing, callback)
            }
            // multiFlyHelper receives the sf-anim flag and isFinishing and runs cancelRunnable
            // itself. The cancel and the callback therefore depend on that helper running it.
            element?.multiFlyHelper?.changeFloatIconSurfaceControl(
                element.isUsingSfAnim(),
                isFinishing,
                cancelRunnable
            )
        }
    }

    /**
     * Decides how many floating icon layers a launch uses and of which type. The result is ordered
     * BACKGROUND before FOREGROUND, which initFloatingIconLayers relies on. Examples: without
     * multi-layer sf anim there is one ALL layer; a LayerAdaptiveIconDrawable with a background
     * and two foreground layers gives [BACKGROUND, FOREGROUND]; any other drawable gives
     * [BACKGROUND].
     */
    private fun createFloatingIconLayers(target: LaunchAppAndBackHomeAnimTarget): Array<Pair<FloatingIconLayer2, IconLayerType>> {
        val floatIconViews = ArrayList<Pair<FloatingIconLayer2, IconLayerType>>()
        if (!SfAnimCapability.useMultiLayersForSfAnim) {
            if (floatIconViews.isEmpty()) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.ALL))
            }
            return floatIconViews.toTypedArray()
        }
        // Only a LayerAdaptiveIconDrawable can produce more than one layer. Here a background
        // layer is added if backgroundLayer is non-null, and a foreground layer if
        // foregroundLayers is not empty.
        if (target.contentDrawable is LayerAdaptiveIconDrawable) {
            val iconDrawable = target.contentDrawable as LayerAdaptiveIconDrawable
            val layer = iconDrawable.backgroundLayer
            val layers = iconDrawable.foregroundLayers
            Log.d(
                "AnimStateManager",
                ("LayerAdaptiveIconDrawable backgroundLayer: "
                        + layer + " foregroundLayers: " + layers)
            )
            if (iconDrawable.backgroundLayer != null) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.BACKGROUND))
            }
            if (iconDrawable.foregroundLayers.isNotEmpty()) {
                floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.FOREGROUND))
            }
        }
        // An adaptive drawable with neither part, or a drawable of another type, still gets one
        // BACKGROUND layer, so the caller never gets an empty array.
        if (floatIconViews.isEmpty()) {
            floatIconViews.add(Pair(FloatingIconLayer2(), IconLayerType.BACKGROUND))
        }
        return floatIconViews.toTypedArray()
    }

    /**
     * The layer objects are created and handed to impl on the calling thread, so impl holds them
     * before they are set up. Their init runs later on the animation background thread, with no
     * leash and changeUsage true.
     */
    fun loadFloatIconLayers(targetView: LaunchAppAndBackHomeAnimTarget, impl: WindowAnimContextImpl?) {
        val array = createFloatingIconLayers(targetView)
        // map turns the pairs into just the layers, in the same order, typed as
        // FloatingIconInterface for impl.
        impl?.floatingIcons = array.map { it.first }.toTypedArray<FloatingIconInterface>()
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

    /**
     * Builds layers once per target and caches them in preFloatIconLayersPair. A repeat call with
     * the same target returns at the early check without new work. A different target first
     * releases the cached layers and then builds new ones.
     */
    fun preLoadFloatIconLayers(targetView: LaunchAppAndBackHomeAnimTarget) {
        // != uses equals, so a target that equals the cached one counts as the same and keeps the
        // cache.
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
        // Layers for WidgetTypeAnimTarget are set up through the main-thread executor and all
        // others on the animation executor. The cache is filled before init runs, so callers may
        // receive layers still being set up.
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

    /**
     * The parameter shadows the field, so this.currentState is the live state. Every call is
     * logged, with a stack throwable in debug builds. Switching to the state already current
     * changes nothing.
     */
    internal fun gotoState(currentState: State) {
        Log.i("AnimStateManager", "go to state " + currentState,
            newThrowableIfDebug()
        )
        // States are compared by reference, since State is a class whose equality isn't overridden
        // in the code shown.
        if (currentState != this.currentState) {
            this.currentState = currentState
        }
    }

    fun resetState() {
        gotoState(idleState)
    }

    /**
     * Events are handled on the main looper. A call from that looper handles the event inline; any
     * other thread hands it to the main-thread executor, so sendEvent can return before the event
     * is handled.
     */
    private fun sendEventActually(event: Event) {
        Log.d(
            "AnimStateManager",
            "send event " + event.type + " currentState = " + currentState.stateName + " windowElement = " + windowElement,
            newThrowableIfDebug()
        )
        // Looper.myLooper() is null on a thread without a looper, which also counts as not main
        // and goes through the executor.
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

    /**
     * Does the switch for non-idle states; idle is left alone because IdleState.handleEvent makes
     * its own choice, using both maps. Then the current state handles the event and the common
     * state handles it after.
     */
    private fun handleEventActually(event: Event) {
        // Only initialEventMap is checked here. Example: current RecentState with type 6001 maps
        // to appState, so the state becomes appState and AppState.handleEvent runs 6001.
        if (isInitialEvent(event)) {
            val state: State? = initialEventMap.get(event.type)
            if (currentState != idleState
                && state != null && currentState != state
            ) {
                gotoState(state)
            }
        }
        // The state handler may call gotoState. commonState still runs next for the same event
        // whatever state is current by then.
        currentState.handleEvent(event)
        commonState.handleEvent(event)
    }

    /**
     * Returns false only when the interceptor rejects the type. True means the event was handled
     * or queued for the main thread, not that any state acted on it.
     */
    override fun sendEvent(event: Event): Boolean {
        if (!eventInterceptor.checkAllowSendSerialEvent(event.type)) {
            return false
        }
        sendEventActually(event)
        return true
    }

    /**
     * Returns false when there is no window element. AppState's 8002 branch then finishes the
     * small window.
     */
    fun strokeSwitch(
        view: SmallWindowCrop,
        leash: SurfaceControl,
        color: FloatArray,
        fromValue: Float,
        toValue: Float
    ): Boolean {
        return windowElement?.strokeSwitch(view, leash, color, fromValue, toValue) ?: false
    }

    /**
     * Applies a full set of element targets on the main thread and then runs animEndRunnable. The
     * runnable runs even when handleAllElementParams returned early because no window element took
     * the params.
     */
    fun onAnimParamsReady(
        params: AllElementParams,
        animEndRunnable: Runnable? = null
    ) {
        Log.i("AnimStateManager", "onAnimParamsReady windowElement = " + windowElement)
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


    /**
     * Same work as onAnimParamsReady, but off the main thread the work goes to the front of the
     * main queue, ahead of messages already waiting.
     */
    fun onAnimParamsReadyAtFrontOfQueue(params: AllElementParams, animEndRunnable: Runnable?) {
        Log.i("AnimStateManager", "onAnimParamsReadyAtFrontOfQueue")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleAllElementParams(params)
            animEndRunnable?.run()
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.executeAtFrontOfQueue {
                handleAllElementParams(params)
                animEndRunnable?.run()
            }
        }
    }

    /**
     * Binding a launcher whose hashCode differs from the stored one first unbinds everything, by
     * passing null, so no element keeps views from the old launcher. Binding the same launcher
     * again only rebinds its views.
     */
    fun bindLauncher(launcher: BaseLauncher) {
        Log.d("AnimStateManager", "bindLauncher " + launcher + " cur " + currentLauncher)
        if (currentLauncher != null && currentLauncher != launcher.hashCode()) {
            unbindLauncher(null)
        }
        shortcutMenuLayerElement.bindView(launcher.getShortcutMenuLayer())
        wallpaperElement.bindView(launcher.getWorkspace())
        taskViewsElement.bindRecentsView(launcher.getRecentsView())
        // The blur element gets the launcher's background blur view only when three-layer blur is
        // supported; otherwise it is bound to null.
        recentBlurViewElement.bindView(if (BlurUtilities.isThreeLayerBlurSupported()) launcher.getBackgroundBlurView() else null)
        currentLauncher = launcher.hashCode()
    }

    /**
     * A null launcher unbinds unconditionally. A non-null one acts only if its hashCode matches
     * the bound launcher, so a late unbind from a replaced launcher leaves the new binding alone.
     */
    fun unbindLauncher(launcher: BaseLauncher?) {
        Log.d("AnimStateManager", "unbindLauncher " + launcher + " cur " + currentLauncher)
        if (launcher == null || (launcher.hashCode() == currentLauncher)) {
            shortcutMenuLayerElement.bindView(null)
            wallpaperElement.bindView(null)
            taskViewsElement.bindRecentsView(null)
            recentBlurViewElement.bindView(null)

            // Preloaded layers hold state tied to the launcher's views, so they are released and
            // the cache is cleared. The next preload builds fresh ones.
            preFloatIconLayersPair?.second?.forEach {
                if (it is FloatingIconLayer2) {
                    it.release()
                }
            }
            preFloatIconLayersPair = null

            // Both the current element and every parked element drop their launcher target view,
            // so none of them points at the old launcher after unbind.
            windowElement?.releaseFloatingIcons()
            windowElement?.resetTargetViewInWindowElement()
            for (item in windowElementOldList) {
                item?.resetTargetViewInWindowElement()
            }
        }
    }

    /**
     * The only state that reads both maps. After switching, it passes the same event straight to
     * the new state, so the event is handled in this call. Types in neither map are ignored while
     * idle. Example: 7010 is only in multiInitialEventMap, so it leads to recentState, and
     * RecentState then launches the task.
     */
    private inner class IdleState : State() {
        override val stateName: String
            get() {
                return "IdleState"
            }
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            // super.handleEvent runs first, for every event, before the map lookup.
            if (isInitialEvent(event) || isMultiInitialEvent(event)) {
                var nextState: State? = initialEventMap[event.type]

                if (nextState == null) {
                    nextState = multiInitialEventMap[event.type]
                }

                // The maps only hold non-null states, so a null here means the type was in neither
                // map.
                if (nextState != null) {
                    gotoState(nextState)
                    currentState.handleEvent(event)
                }
            }
        }
    }

    /**
     * Handles recents gestures and task clicks. It returns to idle, app or home as each branch
     * chooses. Types 7010 and 7018 from idle come here through IdleState.
     */
    private inner class RecentState : State() {
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                // Event 6202 carries a GestureRecentMoveEvent whose mode chooses the targets, with
                // per as the progress passed to the param builders. Mode 1 drag params are applied
                // only when their builder returns non-null.
                6202 -> {
                    val recentMoveEvent = event as GestureRecentMoveEvent
                    val recentMoveEventInfo = recentMoveEvent.info as GestureRecentMoveEventInfo
                    // Modes other than 1, 2 and 3 change nothing.
                    when (recentMoveEvent.mode) {
                        1 -> {
                            taskViewsElement.animTo(
                                TaskViewsParams(
                                    9
                                )
                            )
                            val shortcutMenuLayerParams =
                                ShortcutMenuLayerParams.getRecentDragStateParams(
                                    recentMoveEventInfo.per
                                )
                            if (shortcutMenuLayerParams != null) {
                                shortcutMenuLayerElement.animTo(shortcutMenuLayerParams)
                            }
                            val recentBlurParams =
                                RecentBlurParams.getRecentDragParams(
                                    recentMoveEventInfo.per
                                )
                            if (recentBlurParams != null) {
                                recentBlurViewElement.animTo(recentBlurParams)
                            }
                        }
                        2 -> {
                            shortcutMenuLayerElement.animTo(
                                ShortcutMenuLayerParams.getRecentEnterHoldStateParams(
                                    recentMoveEventInfo.per
                                )
                            )
                            taskViewsElement.animTo(
                                TaskViewsParams(
                                    13
                                )
                            )
                            wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                            recentBlurViewElement.animTo(RecentBlurParams.recentHoldParams)
                        }
                        3 -> {
                            shortcutMenuLayerElement.animTo(
                                ShortcutMenuLayerParams.getRecentExitHoldStateParams(
                                    recentMoveEventInfo.per
                                )
                            )
                            taskViewsElement.animTo(
                                TaskViewsParams(
                                    15
                                )
                            )
                            wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                            recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)
                        }
                    }
                }
                // Event 6203 is the GestureRecentUpEvent. toHome moves the layers to home targets,
                // isFromHold returns to recents from the hold state, and any other case settles
                // into recents. Every case ends in idle.
                6203 -> {
                    val listener = event as GestureRecentUpEvent
                    if (listener.toHome) {
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                        if (BlurUtilities.isThreeLayerBlurSupported()) {
                            wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                        }
                        recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    } else if (listener.isFromHold) {
                        // Task view target 14 and then 10 are sent back to back, in that order.
                        taskViewsElement.animTo(
                            TaskViewsParams(
                                14
                            )
                        )
                        taskViewsElement.animTo(
                            TaskViewsParams(
                                10
                            )
                        )
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getRecentStateParams())
                        wallpaperElement.animTo((WallpaperParam.getRecentStateParams()))
                        recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)
                    } else {
                        // Without three-layer blur, only the task views are moved here. The
                        // shortcut menu and blur keep their targets.
                        taskViewsElement.animTo(
                            TaskViewsParams(
                                10
                            )
                        )
                        if (BlurUtilities.isThreeLayerBlurSupported()) {
                            shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getRecentStateParams())
                            recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)

                        }
                    }
                    // Reached on all three paths, so the state becomes idle after any 6203.
                    gotoState(idleState)
                }
                // Cancels the old list and the current element and stays in RecentState.
                6201 -> {
                    cancelAll(event.type.toString() + " cancel.")
                }
                // The task from the header click is sent on the event bus as a
                // ShowApplicationInfoEvent, and the state returns to idle. No animation is
                // changed.
                7004 -> {
                    val taskViewClickEventInfo = (event as TaskHeaderClickEvent).info
                    AsyncTaskExecutorHelper.getEventBus()
                        .post(ShowApplicationInfoEvent(taskViewClickEventInfo.task))
                    gotoState(idleState)
                }
                // After cancelling, the blur goes to home targets and the state goes to idle.
                7001 -> {
                    cancelAll(event.type.toString() + " cancel.")
                    recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    gotoState(idleState)
                }
                // Task click from recents. A second click while the recents open animation is
                // running is ignored, and the return leaves the state as RecentState. When a
                // reusable animation is running for the same task view, it is sent to full screen
                // instead of launching again.
                7005 -> {

                    if (windowElement != null && windowElement?.isRecentOpenAnimRunning == true) {
                        Log.d("AnimStateManager", "handleEvent: launch task repeatedly")
                        return
                    }
                    var needUpdateAnim = false
                    val taskClickEventInfo = event.info as TaskClickEventInfo
                    // needUpdateAnim can only become true while a reusable animation runs, and
                    // then only if isSameElement matches the clicked task view.
                    if ((windowElement != null) && (windowElement?.isReusefulAnimRunning == true)) {
                        needUpdateAnim = windowElement?.isSameElement(taskClickEventInfo.taskView)
                            ?: false
                    }
                    Log.d(
                        "AnimStateManager",
                        "handle event Task needUpdateAnim = " + needUpdateAnim + ", windowElement=" + windowElement + ", mainAnimNoFinishClear=" + windowElement?.mainAnimNoFinishClear(),
                    );
                    // Reuse path: no new element is created, and the shortcut menu and wallpaper
                    // are not retargeted here; animToFullScreen retargets them.
                    if (needUpdateAnim) {
                        animToFullScreen(taskClickEventInfo.taskView)
                    } else {
                        // With an element present, the new one is created and started only inside
                        // the callback given to cancelAll, through the main-thread executor. It
                        // depends on the old element calling back after its cancel.
                        if (windowElement?.mainAnimNoFinishClear() == true) {
                            cancelAll("TaskView click another TaskView.", {
                                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                    createWindowElement()
                                    windowElement?.startActivityFromRecents(taskClickEventInfo.taskView)
                                }
                            })
                        } else if (windowElement != null) {
                            cancelAll("TaskView click another TaskView.") {
                                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                    createWindowElement()
                                    windowElement?.startActivityFromRecents(taskClickEventInfo.taskView)
                                }
                            }
                        } else {
                            // No element: there is nothing to cancel, so the new element is
                            // created and started right away.
                            createWindowElement()
                            windowElement?.startActivityFromRecents(taskClickEventInfo.taskView)
                        }
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                        wallpaperElement.animTo(WallpaperParam.getAppStateParams())

                    }
                    // Both the reuse and the launch path leave the state as AppState.
                    gotoState(appState)
                }
                // Pair task click, following the same pattern as 7005 but with more guards. It is
                // ignored while the recents open animation runs, while a pair close-to-recents
                // animation runs in large-screen mode, or while a pair close-to-recents is still
                // pending. Each guard returns with the state unchanged.
                7006 -> {

                    if (windowElement != null && windowElement?.isRecentOpenAnimRunning == true) {
                        Log.d("AnimStateManager", "handleEvent: launch task repeatedly")
                        return
                    }
                    if (Utilities.sIsLargeScreenMode) {
                        if (windowElement?.isPairCloseToRecentAnimRunning == true) {
                            Log.d("AnimStateManager", "handleEvent: PairCloseToRecentAnimRunning")
                            return
                        }
                    }
                    if (windowElement?.isWaitingPairCloseToRecent() == true) {
                        Log.d("AnimStateManager", "handleEvent: WaitingPairCloseToRecent")
                        return
                    }

                    var needUpdateAnim = false
                    val pairTaskClickEventInfo = event.info as PairTaskClickEventInfo
                    if ((windowElement != null) && (windowElement?.isReusefulAnimRunning == true)) {
                        needUpdateAnim = windowElement?.isSameElement(pairTaskClickEventInfo.taskView)
                            ?: false
                    }
                    Log.d("AnimStateManager", "handle event MultiTask click needUpdateAnim = $needUpdateAnim")
                    // In large-screen mode the reused element is marked as a split animation
                    // before being sent to full screen.
                    if (needUpdateAnim) {
                        if (Utilities.sIsLargeScreenMode && windowElement != null) {
                            windowElement?.setSplitAnim(true)
                        }
                        animToFullScreen(pairTaskClickEventInfo.taskView)
                    } else {
                        // Only a main animation without finish-clear defers the new element to the
                        // cancel callback. Otherwise the old list and current element are
                        // cancelled and the new element starts right away.
                        if (windowElement?.mainAnimNoFinishClear() == true) {
                            cancelAll("TaskView click another TaskView.", {
                                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                    createWindowElement()
                                    windowElement?.clickPairTask(pairTaskClickEventInfo)
                                }
                            })
                        } else {
                            cancelAll("TaskView click another TaskView.")
                            createWindowElement()
                            windowElement?.clickPairTask(pairTaskClickEventInfo)
                        }
                    }
                    gotoState(appState)
                }
                // Split-mode launch always cancels what is running and starts from a new element,
                // then moves to AppState.
                7014 -> {
                    val taskLaunchForSplitEventInfo = event.info as TaskLaunchForSplitEventInfo
                    cancelAll(event.type.toString() + " cancel.")
                    createWindowElement()
                    windowElement?.launchTaskForSplitMode(taskLaunchForSplitEventInfo)
                    gotoState(appState)
                }
                // initWindowElement reuses the current element if there is one and creates one
                // only when the field is null. The task is launched on that element and the state
                // returns to idle, not app.
                7010 -> {
                    initWindowElement()
                    windowElement?.launchTask(event.info as TaskLaunchEventInfo)
                    gotoState(idleState)
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                1001 -> {
                    cancelAll(event.type.toString() + " cancel.")
                    gotoState(IdleState())
                }
                // Pair launch, with the same element rule as 7010: reuse or create, launch, then
                // idle.
                7018 -> {
                    initWindowElement()
                    windowElement?.launchPairTask(event.info as PairTaskLaunchEventInfo)
                    gotoState(idleState)
                }
                // Event 7007 is mapped to recentState, so from HomeState it arrives here first. It
                // then cancels everything and ends in HomeState.
                7007 -> {
                    cancelAll(event.type.toString() + " cancel.")
                    gotoState(homeState)
                }
                // These only cancel what is running and keep the current state.
                7008, 7009, 7016, 7017, 7019 -> {
                    cancelAll(event.type.toString() + " cancel.")
                }
                else -> {
                }
            }
        }

        override val stateName: String
            get() = "RecentState"
    }

    /**
     * Handles home-screen gestures, icon and widget clicks, and scroll events that may have to
     * stop a running window animation.
     */
    inner class HomeState : State() {

        /**
         * The move mode chooses the targets, with per as the progress. Mode 2 applies hold params
         * only when the builder returns non-null and moves task views to target 2. Mode 3 enters
         * the hold look and mode 4 leaves it, each also setting blur and wallpaper. Any other mode
         * does nothing.
         */
        private fun onGestureHomeMove(event: Event) {
            val homeMoveEventInfo = event.info as GestureHomeMoveEventInfo
            when (homeMoveEventInfo.mode) {
                2 -> {
                    val homeHoldStateParams: ShortcutMenuLayerParams? = ShortcutMenuLayerParams.getHomeHoldStateParams(homeMoveEventInfo.per)
                    if (homeHoldStateParams != null) {
                        shortcutMenuLayerElement.animTo(homeHoldStateParams)
                    }
                    taskViewsElement.animTo(TaskViewsParams(2, homeMoveEventInfo.params))
                }

                1 -> shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeDragStateParams(homeMoveEventInfo.per))
                3 -> {
                    taskViewsElement.animTo(TaskViewsParams(7, homeMoveEventInfo.params))
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeEnterHoldStateParams(homeMoveEventInfo.per))
                    recentBlurViewElement.animTo(RecentBlurParams.homeHoldParams)
                    wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                }

                4 -> {
                    taskViewsElement.animTo(TaskViewsParams(8, homeMoveEventInfo.params))
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeExitHoldStateParams(homeMoveEventInfo.per))
                    recentBlurViewElement.animTo(RecentBlurParams.homeExitHoldParams)
                    wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                }
            }
        }

        /**
         * Icon click on home. It returns early with the state unchanged while a pair close-to-home
         * animation runs. Otherwise overlay scrolling is stopped first, and the click reuses a
         * running reusable animation for the same view or starts a fresh launch. The state ends as
         * AppState.
         */
        private fun onIconClick(event: Event) {
            if (windowElement?.isPairCloseToHomeAnimRunning == true) {
                Log.d("AnimStateManager", "onIconClick: isPairCloseToHomeAnimRunning")
                return
            }

            // Without a launcher there is no launcher state manager, and the overlay-scrolling
            // reset is skipped.
            val getLauncher = Application.getLauncher()
            val stateManager: LauncherStateManager? = if ((getLauncher != null)) getLauncher.getStateManager() else null
            stateManager?.setOverlayScrolling(false)

            val iconClickEventInfo = event.info as IconClickEventInfo
            val isSameElement = windowElement?.isSameElement(iconClickEventInfo.view)
            Log.d(
                "AnimStateManager",
                "onIconClick windowElement?.isReusefulAnimRunning()=" + windowElement?.isReusefulAnimRunning +
                        ", windowElement?.isSameElement(info.view)=" + isSameElement
            )
            // The same view reuses the running animation. A different view first notifies the
            // window manager by reflection and then launches. With no reusable animation running,
            // the click always launches.
            if (windowElement?.isReusefulAnimRunning == true) {
                if (isSameElement == true) {
                    animToFullScreen(iconClickEventInfo.view)
                } else {
                    notifyActivityWillStartFromHome()
                    launchIconView(iconClickEventInfo, "Icon click another App.")
                }
            } else {
                launchIconView(iconClickEventInfo, "Icon click without recent.")
            }
            this@StateManager.gotoState(this@StateManager.appState)
        }

        /**
         * Widget click, following the same three cases as onIconClick. The view comes from a weak
         * reference; if it has been cleared, the click is treated as having no reusable animation
         * and launches fresh. Returns with the state unchanged while a pair close-to-home
         * animation runs.
         */
        private fun onWidgetClick(widgetClickEventInfoEvent: Event) {
            if (windowElement?.isPairCloseToHomeAnimRunning == true) {
                return
            }
            val info: WidgetClickEventInfo =
                widgetClickEventInfoEvent.info as WidgetClickEventInfo
            // The weak reference itself can be null, as can its referent, and both count as no
            // view.
            val widgetClickEventInfoView: View? = info.viewRef?.get()
            if (widgetClickEventInfoView == null ||
                windowElement?.isReusefulAnimRunning != true
            ) {
                launchWidgetView(info, "Widget click without recent.")
            } else if (windowElement?.isSameElement(widgetClickEventInfoView) == true) {
                animToFullScreen(widgetClickEventInfoView)
            } else {
                notifyActivityWillStartFromHome()
                launchWidgetView(info, "Widget click another Widget.")
            }
            gotoState(appState)
        }

        /**
         * Starts an icon launch. With no window element the activity starts at once. Otherwise the
         * launch is stored in launchIconRunnable, the current element is cancelled with
         * isFinishing true, and the callback passes LaunchIconTask to the main-thread executor,
         * which runs whatever runnable is stored by then.
         */
        private fun launchIconView(info: IconClickEventInfo, reason: String) {
            // Reports scenario 296 as active with the component's package, or with null when the
            // intent has no component.
            ScenarioRecognitionUtil.setScenarioState(
                296L,
                true,
                (info.intent.getComponent()?.getPackageName())
            )
            Application.getInstance().startOpenBlock()
            pendingIconViewWeakRef = WeakReference(info.view)
            Log.i(
                "AnimStateManager",
                "launchIconView currentWindowElement=" + windowElement + ", pendingIconView: " + pendingIconViewWeakRef
            )
            if (windowElement == null) {
                onLauncherStartActivity(info.intent, info.tag, info.view)
            } else {
                val currentLauncherTargetView = windowElement?.launcherTargetView
                val clickView = info.view
                MiuiHomeLog.debug(
                    "AnimStateManager",
                    "launchIconView current= $currentLauncherTargetView, click= $clickView"
                )
                launchIconRunnable = LaunchIconClickRunnable(info, this@StateManager)
                // keepAnim is true for the same view, or when the element's target is a status bar
                // icon. That makes cancelAnim cancel directly instead of first switching floating
                // icon surfaces.
                val isSameElement =
                    (windowElement?.isSameElement(info.view) == true) ||
                            (windowElement?.launcherTargetView is StatusBarIconTypeAnimTarget)
                this@StateManager.cancelAnim(
                    reason,
                    isSameElement,
                    true
                ) {
                    Log.d("AnimStateManager", "launchIconView: managerTransitionCallback")
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(LaunchIconTask(this@StateManager))
                }
            }
        }

        /**
         * Starts a widget launch. The package reported for scenario 296 comes from fillInIntent's
         * component, or else from the widget's intent creator package. An empty or missing package
         * is not reported. Back-break open animation is enabled before the launch.
         */
        private fun launchWidgetView(
            widgetClickEventInfo: WidgetClickEventInfo,
            reason: String
        ) {
            var creatorPackage: String? =
                widgetClickEventInfo.fillInIntent.getComponent()?.getPackageName()
            if (creatorPackage == null) {
                creatorPackage = widgetClickEventInfo.intent?.getCreatorPackage()
            }
            if (!(creatorPackage == null || creatorPackage.length == 0)) {
                ScenarioRecognitionUtil.setScenarioState(
                    296L,
                    true,
                    creatorPackage
                )
            }
            // The helper is told which widget view is launching, so it has that info once the
            // launch starts.
            val getLauncher = Application.getLauncher()
            if (getLauncher != null) {
                val widgetTypeIconAnimHelper: WidgetTypeIconAnimHelper? =
                    getLauncher.getWidgetTypeIconAnimHelper()
                widgetTypeIconAnimHelper?.setLaunchAppWidgetViewInfo(widgetClickEventInfo.launchAppWidgetViewInfo)
            }
            Application.getInstance().startOpenBlock()
            pendingIconViewWeakRef = widgetClickEventInfo.viewRef
            val instance: Application? = Application.getInstance()
            if (instance != null) {
                val mRecentsImpl: BaseRecentsImpl? = instance.getRecentsImpl()
                if (mRecentsImpl != null) {
                    val backGestureBreakController: IBackGestureBreakController? =
                        mRecentsImpl.getBackGestureBreakController()
                    backGestureBreakController?.enableBackBreakOpenAnim()
                }
            }
            // When the main animation has no finish-clear, the home-click flag is set for a short
            // window and the launch waits for the cancel callback through LaunchWidgetRunnable.
            // Otherwise the current element is cancelled, the state is reset and the launch starts
            // right away. onWidgetClick then sets AppState.
            if (windowElement?.mainAnimNoFinishClear() == true) {
                homeClickStart()
                this@StateManager.cancelAnim(
                    reason,
                    false,
                    true
                ) {
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                        LaunchWidgetRunnable(
                            widgetClickEventInfo
                        )
                    )
                }
            } else {
                windowElement?.cancelAnim(reason)
                resetState()
                onLauncherStartActivity(null, null, null, widgetClickEventInfo)
            }
        }

        override val stateName: String
            get() {
                return "HomeState"
            }

        /**
         * Handles home events. Types 1001 and 1002 reach here from any non-idle state, because
         * handleEventActually switches to HomeState for them first.
         */
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                // EVENT_TASK_LAUNCH
                7010 -> {
                    // Launches only when there is no window element: it creates one, launches and
                    // goes idle. With an element present, 7010 in HomeState is logged nowhere and
                    // does nothing.
                    if (windowElement == null) {
                        Log.w(TAG, "handle EVENT_TASK_LAUNCH in HomeState when windowElement is null")
                        initWindowElement()
                        windowElement?.launchTask(event.info as TaskLaunchEventInfo)
                        gotoState(idleState)
                    }
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                // For these types, cancelWindowElementAnimIfRunning cancels everything when the
                // current element is running, and otherwise only the parked elements.
                2004, 2006, 2007, 2008, 2009, 2010, 2012, 2015, 2016 -> {
                    cancelWindowElementAnimIfRunning(event)
                }
                // Same cancel rule, and the shortcut menu layer also jumps to the end of its
                // running animation.
                2002 -> {
                    cancelWindowElementAnimIfRunning(event)
                    shortcutMenuLayerElement.skipAnimToEnd()
                }
                // EVENT_DRAWER_SCROLL
                2003 -> {
                    // Cancels everything only while the element runs and either forceStop is set
                    // or the target view extends past the drawer's top or bottom. Otherwise only
                    // parked elements are cancelled.
                    val scrollInfo = event.info as DrawerScrollInfo
                    if (windowElement?.isRunning == true && (scrollInfo.forceStop || isViewShowComplete(scrollInfo.top, scrollInfo.bottom))) {
                        cancelAll("${event.type} outside cancel.")
                    } else {
                        cancelOldList("${event.type} EVENT_DRAWER_SCROLL.")
                    }
                }
                // EVENT_FOLDER_SCROLL
                2011 -> {
                    // 如果界面出现了Folder 则取消动画
                    val launcher: BaseLauncher? = Application.getLauncher()
                    val folderScrollInfo = event.info as FolderScrollEventInfo
                    // All four conditions must hold: the element is running, the target view
                    // extends past the folder grid's bounds, a launcher exists, and the target
                    // view is inside a folder. Otherwise only the old list is cancelled.
                    if (windowElement?.isRunning == true && isViewShowComplete(folderScrollInfo.folderGridViewTop, folderScrollInfo.folderGridViewBottom) && launcher != null && launcher.isViewInFolder(windowElement?.launcherTargetView)) {
                        cancelAll("${event.type} outside cancel.")
                    } else {
                        cancelOldList("${event.type} EVENT_FOLDER_SCROLL.")
                    }
                }
                // Shortcut menu back to home targets, then idle.
                2013 -> {
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                    gotoState(idleState)
                }
                // Gesture down on home: running animations are cancelled the usual way, task views
                // get their down signal, and the shortcut menu's exit-overview end listener is
                // removed.
                6101 -> {
                    cancelWindowElementAnimIfRunning(event)
                    taskViewsElement.onGestureHomeDown()
                    shortcutMenuLayerElement.removeExitOverviewEndListener()
                }
                6102 -> {
                    onGestureHomeMove(event)
                }
                // The exit-overview end listener is added before the shortcut menu animates to
                // home targets. Task views animate only when the event carries taskViewInfo.
                6103 -> {
                    val eventInfo = event.info as GestureHomeToHomeEventInfo
                    // Added before animTo, so the listener is in place when this animation ends.
                    shortcutMenuLayerElement.addExitOverviewEndListener()
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                    recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                    val taskViewInfo = eventInfo.taskViewInfo
                    if (taskViewInfo != null) {
                        taskViewsElement.animTo(TaskViewsParams(1, taskViewInfo))
                    }
                    gotoState(idleState)
                }
                6104 -> {
                    taskViewsElement.animTo(TaskViewsParams(5))
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getRecentStateParams())
                    wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                    gotoState(idleState)
                }
                // Event 6105 replaces the current element: task view params are set, the old
                // element is cancelled, and a new element animates to the event's rectFParams. The
                // state becomes AppState.
                6105 -> {
                    taskViewsElement.setTaskViewParamsInfo((event as GestureHomeStartTaskEvent).taskViewParamsInfo)
                    windowElement?.cancelAnim("start task")
                    createWindowElement()
                    // The cast two lines up smart-casts event, so rectFParams is read from
                    // GestureHomeStartTaskEvent.
                    windowElement?.animTo(event.rectFParams)
                    gotoState(appState)
                }
                1001 -> {
                    onIconClick(event)
                }
                1002 -> {
                    onWidgetClick(event)
                }
            }
        }

        /**
         * A running current element means cancel all, parked and current. An idle or missing
         * element means only parked elements are cancelled, and the current element is left as it
         * is.
         */
        private fun cancelWindowElementAnimIfRunning(event: Event) {
            if (windowElement?.isRunning == true) {
                cancelAll("$stateName ${event.type} need cancel.")
            } else {
                cancelOldList("$stateName ${event.type} need cancel.")
            }
        }

        // True when the launcher target view reaches outside the given vertical bounds
        private fun isViewShowComplete(top: Int, bottom: Int): Boolean {
            // Example: target top 100 and bottom 300 against bounds 150 to 1000 gives 100 < 150,
            // so true. A missing element or target view gives false.
            val launcherTargetView = windowElement?.launcherTargetView
            return launcherTargetView != null && (launcherTargetView.top < top || launcherTargetView.bottom > bottom)
        }
    }

    /**
     * Runs for every event after the current state. It holds work that applies in any state: layer
     * resets, remote and recent transitions, dynamic island events, force stop, overview enter and
     * exit, and activity starts.
     */
    private inner class CommonState : State() {
        override val stateName: String
            get() = "CommonState"

        private fun onDynamicIslandContinueStartActivity(
            pkg: String,
            rotation: Int,
        ) {
            val runnable = Runnable {
            }
            // With no element, the runnable goes straight to the main-thread executor. Otherwise
            // it is handed over only when cancelAnim calls back.
            if (windowElement == null) {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    runnable.run()
                }
                return
            }
            cancelAnim("click dynamic island.") {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    runnable.run()
                }
            }
        }

        /**
         * Acts only when the current element launched from the same package and is in its
         * CLOSE_TO_ELEMENT animation. The helper's target rect is updated, and its current params,
         * when non-null, retarget the window.
         */
        private fun onDynamicIslandPositionChange(event: Event) {
            val eventInfo: EventInfo? = event.info
            if (eventInfo is DynamicIslandPositionChangeEventInfo) {
                // A null element makes the left side null, which matches only a null pkg.
                if ((windowElement?.clickIconPackage == eventInfo.pkg)) {
                    if (windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT) {
                        Log.d(
                            "AnimStateManager",
                            "onDynamicIslandPositionChange: ${eventInfo.rect}"
                        )
                        DynamicIslandAnimInterruptHelper.updateTargetRectF(RectF(eventInfo.rect))
                        DynamicIslandAnimInterruptHelper.currentRectFParams?.let { params ->
                            windowElement?.animTo(params)
                        }
                    }
                }
            }
        }

        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                // The event info is itself the ShortcutMenuLayerParams. Its anim flag chooses an
                // animated move or an instant set.
                2014 -> {
                    val homeLayerEventInfo = event.info as ShortcutMenuLayerParams
                    if (homeLayerEventInfo.anim) {
                        shortcutMenuLayerElement.animTo(homeLayerEventInfo)
                    } else {
                        shortcutMenuLayerElement.setTo(homeLayerEventInfo)
                    }
                }
                2020 -> {
                    wallpaperElement.setTo(WallpaperParam.getHomeStateParams())
                }
                // Sets all three layers to home targets instantly, without animation.
                8001 -> {
                    shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getHomeStateParams())
                    wallpaperElement.setTo(WallpaperParam.getHomeStateParams())
                    recentBlurViewElement.setTo(RecentBlurParams.homeStateParams)
                }
                // A recent transition is finished at once through its controller when there is no
                // element, the element did not request one, or finish was already called.
                // Otherwise the home leash, when present, is bound, the transition goes into the
                // element, and the state becomes AppState unless the element uses fast launch.
                9002 -> {
                    val recentTransitionInfo = event.info as RecentTransitionInfo
                    var iRecentCallback = recentTransitionInfo.controller
                    if (windowElement == null || windowElement?.isRecentTransitionRequested() == false || windowElement?.isFinishCalled() == true) {
                        iRecentCallback.finish(false, true, null)
                        Log.d(
                            "AnimStateManager_FW_FINISH",
                            "handleEvent: EVENT_RECENT_TRANSITION_RECEIVED, finish"
                        )
                    } else {
                        // The let and null check bind the leash only when the target set has a
                        // home surface.
                        recentTransitionInfo.targetSet.homeSurfaceControlCompat.let {
                            if (it != null) {
                                HomeLayerElement.instance.bindHomeLeash(it)
                            }
                        }
                        windowElement?.injectRecentTransition(recentTransitionInfo)
                        // useFastLaunch() == false is also false for a null element, but this
                        // branch always has an element.
                        if (windowElement?.useFastLaunch() == false)
                            gotoState(appState)
                    }
                }
                // A new, non-merge remote transition replaces the element when the current one is
                // a fast-launch element, has called or completed finish, waits to finish its main
                // animation, or already has a main transition. Each of these cancels everything
                // and creates a fresh element. Any other case reuses the element, or creates one
                // if none exists.
                9001 -> {
                    val remoteTransitionInfo = event.info as RemoteTransitionInfo
                    // A merge transition skips replacement and goes into whatever element is
                    // current. With no element it goes nowhere.
                    if (!remoteTransitionInfo.isMerge) {
                        if (windowElement is FastLaunchWindowElement) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isFinishCalled() == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isWaitFinishMainAnim == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isFinishComplete() == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.hasMainTransition() == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else {
                            // Reached when the element is null, or alive with none of the
                            // conditions above, so a null element is created here.
                            initWindowElement()
                        }
                    }
                    // Runs after the choice above, so the transition lands in the new element when
                    // one was just created.
                    windowElement?.injectRemoteTransition(remoteTransitionInfo)
                }
                2021 -> onClickClosingDynamicIsland(event)
                2022 -> onClickOpeningDynamicIsland(event)
                2023 -> onFinishDynamicIslandInterruptAnim(event)
                2019 -> onFocusNotifyIconClick(event)
                // Cancels only while a closing animation runs.
                2017 -> if (windowElement != null && windowElement?.isClosingAnimRunning == true) {
                    cancelAll("$stateName ${event.type} need cancel.")
                }
                2018 -> {
                    cancelAll("$stateName ${event.type} need cancel.")
                }
                2025 -> onDynamicIslandClick(event)
                2024 -> onDynamicIslandPositionChange(event)
                // Force stop. Without stopIfHasMerge it always stops the current element. With it,
                // the element is stopped only if it holds a merge callback.
                9999 -> {
                    val forceStopTransitionEventInfo = event.info as ForceStopTransitionEventInfo
                    // Both branches pass the same reason, toHome flag and finish callback.
                    if (!forceStopTransitionEventInfo.stopIfHasMerge) {
                        windowElement?.forceStop(
                            forceStopTransitionEventInfo.reason,
                            forceStopTransitionEventInfo.toHome,
                            forceStopTransitionEventInfo.finishCallBack
                        )
                    } else if (windowElement?.hasMergeCallback() == true) {
                        windowElement?.forceStop(
                            forceStopTransitionEventInfo.reason,
                            forceStopTransitionEventInfo.toHome,
                            forceStopTransitionEventInfo.finishCallBack
                        )
                    }
                }
                7012 -> {
                    // Enter overview
                    if (currentState != appState) {
                        // Skipped in AppState, so entering overview from an app does not move the
                        // wallpaper here.
                        wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                    }
                    // With three-layer blur the blur element animates. Without it,
                    // fastBlurWhenEnterRecents is called on the launcher with the event's target
                    // launcher state.
                    if (BlurUtilities.isThreeLayerBlurSupported()) {
                        recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)
                    } else {
                        val enterOverviewStateEvent = event as EnterOverviewStateEvent
                        BlurUtils.fastBlurWhenEnterRecents(
                            Application.getLauncher(),
                            enterOverviewStateEvent.toState,
                            true
                        )
                    }
                }
                7013 -> {
                    // Exit overview
                    val exitOverviewStateEventInfo = event.info as ExitOverviewStateEventInfo
                    // An exit caused by the end of a recents launch animation leaves the wallpaper
                    // as it is.
                    if (!exitOverviewStateEventInfo.isFromRecentLaunchAnimEnd)
                        wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                    if (BlurUtilities.isThreeLayerBlurSupported()) {
                        recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    } else {
                        BlurUtils.fastBlurWhenExitRecents(
                            Application.getLauncher(),
                            exitOverviewStateEventInfo.toState,
                            true
                        )
                    }
                }
                // Start-activity request. When the main animation has no finish-clear, the start
                // waits for the cancel callback and the method returns. CLOSE_TO_HOME cancels only
                // the current element; any other type cancels all. Otherwise the start happens
                // right away, after a cancel chosen by the same rule.
                9000 -> {
                    val startActivityEventInfo = event.info as StartActivityEventInfo
                    // Computed once, before any cancel changes the element's animation type.
                    val isFromHome =
                        windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                    if (windowElement?.mainAnimNoFinishClear() == true) {
                        if (isFromHome) {
                            cancelAnim("event start activity.") {
                                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                    Log.i("AnimStateManager", "start activity onTransactionReady.")
                                    startActivity(startActivityEventInfo)
                                }
                            }
                            return
                        }
                        cancelAll("event start activity.", {
                            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                Log.i("AnimStateManager", "start activity onTransactionReady.")
                                startActivity(startActivityEventInfo)
                            }
                        })
                        return
                    }

                    // With superStart null, or with superStart but no options, something is
                    // cancelled before starting. Only a superStart carrying options starts without
                    // any cancel.
                    if (startActivityEventInfo.superStart?.options == null) {
                        if (isFromHome) {
                            windowElement?.cancelAnim("event start activity.")
                        } else {
                            cancelAll("event start activity.")
                        }
                    }
                    startActivity(startActivityEventInfo)
                }
            }
        }

        /**
         * The cancel is not done now. It is wrapped in the helper's finish-anim runnable, which
         * stops the element without its end listeners and sends the interrupt info to remote. A
         * later opening click or finish event removes that runnable.
         */
        private fun onClickClosingDynamicIsland(event: Event) {
            if (event is ClickClosingDynamicIslandEvent) {
                DynamicIslandAnimInterruptHelper.postFinishAnimRunnable(Runnable {
                    windowElement?.cancelAnimWithoutEndAndEndListener()
                    windowElement?.sendWindowInterruptInfoToRemote()
                })
            }
        }

        /**
         * Opening the island again removes any pending closing runnable first. With a recent
         * transition, the window animates back to full screen from the interrupt info and the
         * layers go to app targets. Without one, and with a launcher, the start continues through
         * onDynamicIslandContinueStartActivity. The current state is not changed here.
         */
        private fun onClickOpeningDynamicIsland(event: Event) {
            if (event is ClickOpeningDynamicIslandEvent) {
                DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
                val interruptInfo = event.getInterruptInfo()
                val launcher: BaseLauncher? = Application.getLauncher()
                val remoteTargetSet: RemoteAnimationTargetSet? = windowElement?.remoteTargetSet
                if (windowElement?.hasRecentTransition == true) {
                    Log.d(TAG, "onDynamicIslandInterruptedByDesktop: $interruptInfo")
                    val windowParams = WindowAnimParamsProvider.getOpeningWindowParamsFromInterruptInfo(interruptInfo, remoteTargetSet)
                    windowElement?.animTo(windowParams)
                    windowElement?.onRecentAnimToFullScreen()
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                    wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                    recentBlurViewElement.animTo(RecentBlurParams.appStateParams)
                    StateNotifyUtils.sendStateToRemote(launcher, "noStartActivityAppOpen", "gesture")
                } else if (launcher != null) {
                    onDynamicIslandContinueStartActivity(interruptInfo.packageName,
                            WindowAnimParamsProvider.getUserIdFromRemoteTarget(launcher,
                                    remoteTargetSet?.firstTarget))
                }
            }
        }

        private fun onFinishDynamicIslandInterruptAnim(event: Event) {
            val eventInfo = event.info
            if (eventInfo is FinishInterruptAnimEventInfo) {
                DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
                // The element's pip animation type is set to alpha for CLOSE_TO_ELEMENT before
                // finishTransition, so that setting is in place when finishing.
                windowElement?.setPipAnimationTypeToAlpha(RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT)
                windowElement?.finishTransition(eventInfo.toHome)
            }
        }

        private fun onDynamicIslandClick(event: Event) {
            if (event is ClickDynamicIslandEvent) {
                val pendingIAnimEventInfo = event.info as ClickDynamicIslandEventInfo
                onDynamicIslandContinueStartActivity(pendingIAnimEventInfo.pkgName, pendingIAnimEventInfo.userId)
            }
        }

        /**
         * Event 2019 maps to homeState, which has no branch for it, so this common handler does
         * the work. A running reusable animation for the same notify package goes to full screen
         * from the status bar icon rect. Anything else restarts the open through
         * onContinueStartActivityAnim. The state becomes AppState either way.
         */
        private fun onFocusNotifyIconClick(event: Event) {
            val eventInfo = event.info as FocusNotifyIconClickEventInfo
            // The package match needs a live element, since a null notifyPackage never equals a
            // non-null pkgName.
            if (windowElement?.isReusefulAnimRunning == true && eventInfo.pkgName == windowElement?.notifyPackage) {
                val openingWindowParams = WindowAnimParamsProvider.getRecentOpeningWindowParams(true, null, RectF(StatusBarIconTypeAnimHelper.mRect))
                windowElement?.animTo(openingWindowParams)
                windowElement?.onRecentAnimToFullScreen()
                shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                recentBlurViewElement.animTo(RecentBlurParams.appStateParams)
                StateNotifyUtils.sendStateToRemote(Application.getLauncher(), "noStartActivityAppOpen", "gesture")
            } else {
                onContinueStartActivityAnim(eventInfo, "onFocusNotifyIconClick")
            }
            gotoState(appState)
        }


        private fun onContinueStartActivityAnim(eventInfo: FocusNotifyIconClickEventInfo, tag: String) {
            // With no window element there is nothing to cancel, so the restart is posted
            // directly.
            if (windowElement == null) {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                    resetState()
                    notifyFocusStartActivity(eventInfo.pkgName)
                })
                return
            }
            // The callback resets to idle and then calls notifyFocusStartActivity, both through
            // the main-thread executor, so the new element is created after the old one's cancel
            // has called back.
            if (windowElement?.mainAnimNoFinishClear() == true) {
                cancelAnim(tag, callback = ShellTransitionCallback {
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                        resetState()
                        notifyFocusStartActivity(eventInfo.pkgName)
                    })
                })
            } else {
                cancelAnim(tag, callback = ShellTransitionCallback {
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                        resetState()
                        notifyFocusStartActivity(eventInfo.pkgName)
                    })
                })
            }
        }

        /**
         * The new element carries pkgName as its notify package. From then on,
         * shouldCancelSurfaceAndView returns true for it, because notifyPackage is non-null.
         */
        private fun notifyFocusStartActivity(pkgName: String) {
            createWindowElement()
            windowElement?.setNotifyPackage(pkgName)
            MiuiSystemUiProxyWrapper.INSTANCE.onContinueStartActivityAnim()
        }

        /**
         * Each part of the info that is non-null is started, in order: common, launcher,
         * superStart, intentSender, applicationStart. If several are set, all of them start.
         */
        private fun startActivity(info: StartActivityEventInfo) {
            if (info.common != null) {
                info.common.context.startActivity(info.common.intent)
            }
            if (info.launcher != null) {
                onLauncherStartActivity(info.launcher.intent, info.launcher.tag, info.launcher.v)
            }
            if (info.superStart != null) {
                info.superStart.launcher?.superStartActivity(info.superStart.intent, info.superStart.options, info.superStart.isWidget)
            }
            if (info.intentSender != null) {
                info.intentSender.launcher?.superStartIntentSender(info.intentSender.intent, info.intentSender.fillInIntent, info.intentSender.flagsMask,
                        info.intentSender.flagsValues, info.intentSender.extraFlags, info.intentSender.options)
            }
            if (info.applicationStart != null) {
                Application.getInstance().superApplicationStartActivity(info.applicationStart)
            }
        }
    }
    /**
     * Handles gestures and clicks while an app is up or launching: swipe down, move and up,
     * app-to-app, app-to-recents, small window and top window moves, remote transitions and
     * aborts.
     */
    internal inner class AppState : State() {
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                // Menu click cancels everything. When the main animation has no finish-clear,
                // onMenuClick runs only in the cancel callback; otherwise it runs right after the
                // cancel.
                1003 -> if (windowElement?.mainAnimNoFinishClear() == true) {
                    cancelAll("menu click.", ShellTransitionCallback {
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                            onMenuClick(event)
                        })
                    })
                } else {
                    cancelAll("menu click.")
                    onMenuClick(event)
                }
                // Gesture down over an app. A running reusable animation keeps its element and
                // only retargets the shortcut menu. Otherwise the branches below decide whether to
                // create, replace or keep the element, in this order: half, pair, surface
                // canceled, stopped without finish, not finished or canceled, and everything else.
                6001 -> {
                    var eventInfo = event.info as GestureAppDownEventInfo
                    if (windowElement?.isReusefulAnimRunning == true) {
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
                    } else {
                        eventInfo = event.info as GestureAppDownEventInfo
                        // A half gesture replaces the element with one created in quick-switch
                        // mode and then sets its launch position from the touch range.
                        if (eventInfo.isHalf) {
                            prepareElementForAppDown("half " + event.type + " cancel.", true)
                            windowElement?.updateLaunchPosition(eventInfo.touchRange)
                        } else if (eventInfo.isPair) {
                            prepareElementForAppDown("pair " + event.type + " cancel.")
                        } else if (windowElement?.mSurfaceCanceled == true && windowElement?.isFinishCalled() == false) {
                            // The surface is gone but finish is not called yet. Any icon launch
                            // waiting for a cancel callback is dropped, and the element is
                            // replaced.
                            launchIconRunnable = null
                            windowElement?.cancelAnim("surface finish run now.")
                            createWindowElement()
                        } else if (windowElement?.isFinishCalled() == false && windowElement?.isRunning == false) {
                            // Finish not called and the element is no longer running: it is
                            // cancelled and replaced through prepareElementForAppDown, which also
                            // sets AppState.
                            prepareElementForAppDown("anim end and without finish.")
                        } else if (!(windowElement?.isFinishCalled() == true || windowElement?.mCanceled == true)) {
                            // With no element, the checks above all fail: isHalf and isPair are
                            // false, and the == true and == false comparisons on null are false.
                            // This one passes because null == true is false, so initWindowElement
                            // creates a new element. A live element that is neither finished nor
                            // canceled is kept.
                            initWindowElement()
                        } else {
                            windowElement?.clearRunningBitmap()
                            windowElement?.cancelAnim("surface finish called")
                            createWindowElement()
                        }
                        // The recent animation starts only once per element. hasRecentInit() ==
                        // false skips a null element.
                        if (windowElement?.hasRecentInit() == false) {
                            windowElement?.startRecentAnimation()
                        }
                        // Not in half split mode: a stopped element gets app targets set
                        // instantly, a running one gets them animated. In half split mode the
                        // layers are left untouched.
                        if (!GestureSoscController.getInstance().isHalfSplitMode()) {
                            if (windowElement?.isRunning == false) {
                                shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getAppStateParams(false))
                                homeLayerElement.setTo(HomeLayerParams.appStateParams)
                                wallpaperElement.setTo(WallpaperParam.getAppStateParams())
                            } else {
                                shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
                                homeLayerElement.animTo(HomeLayerParams.appStateParams)
                                wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                            }
                            recentBlurViewElement.animTo(RecentBlurParams.appStateParams)
                        }
                    }
                    // Runs on both paths, including the reusable-animation path. eventInfo holds
                    // the same info either way.
                    windowElement?.onGestureAppDown()
                    taskViewsElement.onGestureAppDown(eventInfo.runningTaskId)
                }
                // Exit-overview listener removed, layers set for app container mode when blur is
                // not three-layer, and recents shown.
                6002 -> {
                    shortcutMenuLayerElement.removeExitOverviewEndListener()
                    launcherContainerElement()
                    taskViewsElement.showRecents()
                }
                6003 -> onGestureAppMove(event)
                // Gesture up to home, skipped with only a log when the element was canceled. A
                // missing element still passes the check, since null != true. Remote is told
                // toHome, the window and task views animate home, and the state becomes HomeState.
                6004 -> {
                    if (windowElement?.mCanceled != true) {
                        val launcher = Application.getLauncher()
                        if (launcher != null) {
                            StateNotifyUtils.sendStateToRemote(launcher, "toHome", "gesture")
                        }
                        val rectFWindowParams = (event.info as GestureAppUpEventInfo).rectFParams
                        windowElement?.animTo(rectFWindowParams)
                        taskViewsElement.animTo((event.info as GestureAppUpEventInfo).taskViewParams)
                        val params = ShortcutMenuLayerParams.getHomeStateParams()
                        // Example: simple-anim device, not quick-switch, and the launcher in
                        // ASSISTANT_OVERLAY_STATE on a low-level device gives the home layer set
                        // straight to home. If not both, it is set to app and animated to home.
                        // The shortcut menu is set, not animated, in both cases.
                        if (!DeviceLevelUtils.isUseSimpleAnim() || rectFWindowParams.isQuickSwitchMode) {
                            homeLayerElement.setTo(HomeLayerParams.homeStateParams)
                            shortcutMenuLayerElement.animTo(params)
                        } else {
                            if (Application.getLauncher()?.isInState(LauncherState.ASSISTANT_OVERLAY_STATE) == true &&
                                    DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                                homeLayerElement.setTo(HomeLayerParams.homeStateParams)
                            } else {
                                homeLayerElement.setTo(HomeLayerParams.appStateParams)
                                homeLayerElement.animTo(HomeLayerParams.homeStateParams)
                            }
                            shortcutMenuLayerElement.setTo(
                                params
                            )
                        }
                        wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                        recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                        gotoState(homeState)
                    } else {
                        Log.e("AnimStateManager", event.type.toString() + " animated is cancel.")
                    }
                }
                // App-to-app switch. Ignored once a quick-switch new task has started. A non-zero
                // indexOffset shows recents and moves the shortcut menu and home layer. The state
                // stays AppState.
                6005 -> {
                    if (windowElement?.hasQuickSwitchStartNewTask() == true) {
                        Log.e("AnimStateManager", "hasLaunchedNewTask," + event.type + " cancel.")
                        return
                    }

                    val windowParams = (event.info as GestureAppUpEventInfo).rectFParams
                    if ((event as AppToAppEvent).indexOffset != 0) {
                        taskViewsElement.showRecents()
                        shortcutMenuLayerElement.setTo(
                            ShortcutMenuLayerParams.getRecentStateParams())
                        homeLayerElement.animTo(HomeLayerParams.homeStateParams)
                    }
                    taskViewsElement.animTo((event.info as GestureAppUpEventInfo).taskViewParams)
                    // With no element nothing can finish the quick switch, so the nav stub's
                    // quick-switching flag is cleared here.
                    if (windowElement == null) {
                        Log.e("AnimStateManager", "handleEvent: onTasksAppearedFinished delay reset quick mode")
                        (Application.getInstance()?.getRecentsImpl()?.getNavStubView() as NavStubView?)?.setIsQuickSwitching(false)
                    }
                    windowElement?.animTo(windowParams)
                    // Three-layer blur only. In half split mode outside overview the blur goes to
                    // home targets; otherwise to app targets.
                    if (BlurUtilities.isThreeLayerBlurSupported()) {
                        val isOverviewState = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) == true
                        if (SoscSplitScreenController.getInstance().isHalfSplitMode() && !isOverviewState) {
                            recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                        } else {
                            recentBlurViewElement.animTo(RecentBlurParams.appStateParams)
                        }
                    }
                    gotoState(appState)
                }
                // App to recents: layers go to recents targets, scenario 260 is marked active, and
                // the window animates, with the state moving to RecentState.
                6006 -> {
                    var windowParams = (event.info as GestureAppUpEventInfo).rectFParams
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getRecentStateParams())
                    wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                    taskViewsElement.animTo((event.info as GestureAppUpEventInfo).taskViewParams)
                    ScenarioRecognitionUtil.setScenarioState(260L, true)
                    windowElement?.animTo(windowParams)
                    recentBlurViewElement.animTo(RecentBlurParams.appStateParams)
                    gotoState(recentState)
                }
                // getRectFParams() must return non-null, since !! throws otherwise. The gesture is
                // forbidden through GestureSoscController before the window animates to the top
                // window.
                6007 -> {
                    val params = (event.info as GestureAppToTopWindowEventInfo).getRectFParams()!!
                    GestureSoscController.getInstance().startForbidGesture()
                    windowElement?.animTo(params)
                    windowElement?.onAppToTopWindow()
                    recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                }
                // Force-stops only if the finishing element's hashCode matches the current
                // element's, so a completion reported by an older element leaves a newer one
                // running.
                6008 -> {
                    val hashCode = (event as AppToSmallWindowAnimCompletedEvent).windowElementHashCode
                    if (getCurrentWindowElementHashCode() == hashCode) {
                        windowElement?.forceStop("startSmallWindow")
                    }
                }
                6009 -> {
                    val params = (event.info as EnterTopWindowHoldStateEventInfo).params
                    taskViewsElement.animTo(params)
                    launcherContainerElement()
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                // Launch during a quick switch. The existing element is marked as starting a new
                // task before the pair launch, which makes later 6003 and 6005 events return
                // early. Without an element nothing happens.
                7018 -> {
                    windowElement?.let {
                        it.startQuickSwitchNewTask()
                        it.launchPairTask((event.info as PairTaskLaunchEventInfo))
                    }
                }
                6010 -> {
                    taskViewsElement.setIsInGestureTopWindowHoldState(false)
                }
                6011 -> {
                    val params = (event.info as GestureAppToTopWindowAminEventInfo).rectFParams
                    windowElement?.animTo(params)
                }
                7010 -> {
                    windowElement?.let {
                        it.startQuickSwitchNewTask()
                        it.launchTask((event.info as TaskLaunchEventInfo))
                    }
                }
                // instance is this same manager, so this is cancelAnim followed by a reset to
                // idle.
                6201 -> {
                    cancelAnim("cancel for " + event.type + ".")
                    instance.resetState()
                }
                6301 -> {
                    if (windowElement?.hasRecentInit() == false) {
                        windowElement?.startRecentAnimation()
                    }
                }
                // When strokeSwitch returns false, including when there is no element, the small
                // window is finished.
                8002 -> {
                    (event.info as SmallWindowStrokeSwitchEventInfo).let {
                        if (!strokeSwitch(it.smallWindow, it.freeformLeash, it.freeformColor, it.freeformAlpha, it.freeformStroke)) {
                            Log.e("AnimStateManager", "strokeSwitch: stroke error")
                            it.smallWindow.finish()
                        }
                    }
                }
                // The as? cast lets a wrong info type do nothing. Otherwise the element is reused
                // or created and the transition injected.
                9003 -> {
                    (event.info as? RemoteTransitionInfo)?.let {
                        initWindowElement()
                        windowElement?.injectRemoteTransition(it)
                    }
                }
                // Shell abort. It is ignored unless it names the current element by hashCode. In
                // overview it only sends message 13 to the nav stub's gesture state machine.
                // Otherwise the window and layers animate home, the home leash is released, and
                // the state becomes HomeState.
                9005 -> {
                    val launcher = Application.getLauncher()
                    event as RemoteShellAbortEvent
                    if (event.info.elementHash != getCurrentWindowElementHashCode()) {
                        Log.i("AnimStateManager", "EVENT_REMOTE_SHELL_ABORT: element is not same")
                        return
                    }
                    if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
                        (Application.getInstance()?.getRecentsImpl()?.getNavStubView() as NavStubView?)
                            ?.gestureStateMachine?.sendMessage(13)
                    } else {
                        val rectFWindowParams = event.info.rectFParams
                        windowElement?.animTo(rectFWindowParams)
                        taskViewsElement.animTo(TaskViewsParams.buildAppToHomeTaskViewParams())
                        val params = ShortcutMenuLayerParams.getHomeStateParams()
                        shortcutMenuLayerElement.animTo(params)
                        homeLayerElement.releaseHomeLeash()
                        wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                        recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                        gotoState(homeState)
                    }
                }
                // Task views animate only when params are present. The window always receives its
                // rectFParams when an element exists.
                6506 -> {
                    var param = (event.info as HalfAppToRecentEventInfo).taskViewParams
                    if (param != null) {
                        taskViewsElement.animTo(param)
                    }
                    windowElement?.animTo((event.info as HalfAppToRecentEventInfo).rectFParams)
                }
                // Hands the half quick-switch launch to the current element. It does nothing
                // without an element.
                7015 -> {
                    val eventInfo = event.info as TaskLaunchForHalfQuickSwitchEventInfo
                    windowElement?.launchTaskForHalfQuickSwitch(eventInfo)
                }
            }
        }
        override val stateName: String
            get() {
                return "AppState"
            }

        /**
         * Only without three-layer blur. On simple-anim devices the shortcut menu is set instantly
         * and the home layer animates home; otherwise only the shortcut menu animates.
         */
        private fun launcherContainerElement() {
            if (!BlurUtilities.isThreeLayerBlurSupported()) {
                if (DeviceLevelUtils.isUseSimpleAnim()) {
                    shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getAppStateParams())
                    homeLayerElement.animTo(HomeLayerParams.homeStateParams)
                } else {
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                }
            }
        }

        /**
         * Always cancels the current element and creates a new one, quick-switch mode when asked,
         * then sets AppState.
         */
        private fun prepareElementForAppDown(
            reason: String,
            recreateWindowElement: Boolean = false,
        ) {
            cancelAndCreateWindowElement(reason, recreateWindowElement)
            gotoState(appState)
        }

        /**
         * Clears the old element's running bitmap before the field is replaced. The old element is
         * not cancelled here, because handleEvent's 1003 branch has already called cancelAll.
         */
        private fun onMenuClick(event: Event) {
            windowElement?.clearRunningBitmap()
            createWindowElement()
            val menuClickEventInfo = event.info as MenuClickEventInfo
            windowElement?.startRecentsActivity(
                menuClickEventInfo.context,
                menuClickEventInfo.intent
            )
        }

        /**
         * Drag of an app window. It stops after a quick-switch new task. Without a valid surface
         * and without fast launch, it goes on only for a home-gesture quick switch. The drag
         * builds CLOSE_TO_DRAG params from the event.
         */
        private fun onGestureAppMove(event: Event) {
            if (windowElement?.hasQuickSwitchStartNewTask() == true) {
                // if start new task from recent, reject gesture app move to do anything
                return
            }
            val gestureAppMoveEventInfo = event.info as GestureAppMoveEventInfo
            val isQuickSwitchMode =
                gestureAppMoveEventInfo.taskViewParamsInfo.isQuickSwitchMode
            if (windowElement?.hasValidSurface() != true && !isFastLaunch()) {
                if (windowElement?.isHomeGestureQuickSwitch(isQuickSwitchMode) != true) {
                    return
                }
            }

            // The same radii and the same alpha are passed for both slots of each pair, so no
            // interpolation between different values comes from here.
            val windowAnimParams = WindowAnimParams(
                null,
                gestureAppMoveEventInfo.taskViewParamsInfo.rectF,
                gestureAppMoveEventInfo.taskViewParamsInfo.curTaskRadii,
                gestureAppMoveEventInfo.taskViewParamsInfo.curTaskRadii,
                gestureAppMoveEventInfo.alpha,
                gestureAppMoveEventInfo.alpha
            )
            val rectFParams = RectFParams(
                null,
                windowAnimParams,
                animType = RectFSpringAnim.AnimType.CLOSE_TO_DRAG,
                showTask = gestureAppMoveEventInfo.showTask,
                isQuickSwitchMode = isQuickSwitchMode,
                targetView = (event as? GestureAppMoveEvent)?.targetView,
                currentDisplayRotation = gestureAppMoveEventInfo.currentDisplayRotation,
                homeRotation = gestureAppMoveEventInfo.homeRotation,
                gestureHomeCalculator = gestureAppMoveEventInfo.gestureHomeCalculator,
                runningTaskId = gestureAppMoveEventInfo.taskViewParamsInfo.runningTaskId,
                touchRange = gestureAppMoveEventInfo.taskViewParamsInfo.touchRegion,
                isHoldSmallWindowCropForCloseToDrag = gestureAppMoveEventInfo.isHoldSmallWindowCrop
            )
            // Quick-switch drags store the task params on the element and jump there with setTo.
            // Other drags give the params to task views and animate.
            if (rectFParams.isQuickSwitchMode) {
                windowElement?.pendingTaskViewParams = gestureAppMoveEventInfo.taskViewParamsInfo
                windowElement?.setTo(rectFParams)
            } else {
                taskViewsElement.setTaskViewParamsInfo(gestureAppMoveEventInfo.taskViewParamsInfo)
                windowElement?.animTo(rectFParams)
            }
            // Blur follows drag progress only with three-layer blur.
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                recentBlurViewElement.animTo(
                    RecentBlurParams.getAppMoveStateParams(gestureAppMoveEventInfo.per)
                )
            }
        }
    }

    /**
     * Holder object: sInstance is built when the object is first touched, which the JVM does once,
     * on the first read of instance.
     */
    private object InstanceHelper {
        val sInstance: StateManager = StateManager()
    }

    /**
     * Applies one batch of element targets. When window params are present and no element takes
     * them, windowEmptyRunnable runs, the state goes idle, and the rest of the batch and nextState
     * are skipped. Without window params, the other targets and nextState apply directly.
     */
    private fun handleAllElementParams(params: AllElementParams) {
        params.windowParams?.let {
            // A stopped element first gets the init params set instantly, so the following
            // animations start from those values.
            if (windowElement != null && !windowElement!!.isRunning) {
                params.initShortcutParams?.let {
                    shortcutMenuLayerElement.setTo(it)
                }
                params.initWallpaperParam?.let {
                    wallpaperElement.setTo(it)
                }
                params.initRecentBlurParam?.let {
                    recentBlurViewElement.setTo(it)
                }
            }
            // Taken when an element exists and either no empty runnable is given or the element's
            // mNotHandleAnimRunnable is that exact runnable. Example: an element present with a
            // different runnable means not handled, so the empty runnable runs.
            val handled = windowElement != null &&
                    (null == params.windowEmptyRunnable || (windowElement?.mNotHandleAnimRunnable == params.windowEmptyRunnable))
            if (handled) {
                windowElement?.run {
                    animTo(it)
                }
            } else {
                // runs with a null check, so a missing element and a missing runnable only reset
                // to idle.
                params.windowEmptyRunnable?.run()
                gotoState(idleState)
                return
            }
        }
        params.shortcutParams?.let {
            shortcutMenuLayerElement.animTo(it)
        }
        params.wallpaperParam?.let {
            wallpaperElement.animTo(it)
        }
        params.taskViewsParams?.let {
            taskViewsElement.animTo(it)
        }
        params.recentBlurParams?.let {
            recentBlurViewElement.animTo(it)
        }
        params.homeLeashParams?.let {
            homeLayerElement.animTo(it)
        }
        // STATE_APP, STATE_RECENTS and STATE_HOME map to their states, and any other value goes to
        // idle.
        params.nextState?.let {
            gotoState(
                when (it) {
                    StateType.STATE_APP -> appState
                    StateType.STATE_RECENTS -> recentState
                    StateType.STATE_HOME -> homeState
                    else -> idleState
                }
            )
        }
    }

    fun isInitialEvent(event: Event): Boolean {
        return initialEventMap.containsKey(event.type)
    }

    fun isMultiInitialEvent(event: Event): Boolean {
        return multiInitialEventMap.containsKey(event.type)
    }

    /**
     * Calls a method on WindowManager by name through reflection. Any exception is logged and
     * swallowed, so a missing method does not stop the launch that follows.
     */
    private fun notifyActivityWillStartFromHome() {
        try {
            Log.d(TAG, "notifyActivityWillStartFromHome: ")
            ReflectUtils.callObjectMethod(
                Application.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager,
                Void.TYPE, "notifyActivityWillStartFromHome",
                arrayOf<Class<*>>()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to notifyActivityWillStartFromHome", e)
        }
    }

    /**
     * Marks a home click as running and schedules the reset 200 ms later. The earlier reset is
     * removed first, so repeated clicks restart the 200 ms window instead of stacking resets.
     */
    private fun homeClickStart() {
        eventInterceptor.setHomeClickRunning(true)
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.apply {
            this.removeCallbacks(eventInterceptor.resetHomeClickRunningStateRunable)
            this.postDelayed(eventInterceptor.resetHomeClickRunningStateRunable, 200)
        }
    }

    /**
     * Clears the flag at once and drops the pending reset scheduled by homeClickStart.
     */
    private fun homeClickEnd() {
        eventInterceptor.setHomeClickRunning(false)
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(eventInterceptor.resetHomeClickRunningStateRunable)
    }

    /**
     * Appeared task targets are shown only when the info is a TaskLaunchedEventInfo. The element
     * is told the task launched even when it isn't.
     */
    fun handleTaskLaunched(event: Event) {
        (event.info as? TaskLaunchedEventInfo)?.let {
            TaskViewUtils.showAppearedTaskTargets(it.appearedTaskTargets)
        }
        windowElement?.onTaskLaunched()
    }


    /**
     * Sends a running reusable animation back to full screen for the clicked view. A TaskView
     * opens from its own bounds; anything else opens from the element's icon rect. The layers go
     * to app targets and the nav stub is switched from recents to app.
     */
    private fun animToFullScreen(view: View) {
        Application.getInstance()?.recentsImpl?.apply {
            navStubView?.apply {
                // With a different rotation and a recorded open rotation, that recorded rotation
                // is reset to ROTATION_0 before the params are built.
                if (isDifferentRotation()
                    && UserGestureProxyPositionHelper.getAnimOpenedRotation(true, false) != -1
                ) {
                    UserGestureProxyPositionHelper.updateAnimOpenedRotation(Surface.ROTATION_0)
                }
            }
        }

        // The first argument is true for non-task views, and they get a RectF copied from the
        // element's icon rect.
        val isTaskType = view is TaskView
        val openingWindowParams = WindowAnimParamsProvider.getRecentOpeningWindowParams(
            !isTaskType, view,
            if (isTaskType) null else RectF(windowElement?.getIconRect(view))
        )
        // Only task views send task view target 11 with the TaskView as target.
        if (isTaskType) {
            taskViewsElement.animTo(TaskViewsParams(11, targetView = view as? TaskView))
        }
        windowElement?.apply {
            animTo(openingWindowParams)
        }

        windowElement?.onRecentAnimToFullScreen()
        Application.getInstance()?.recentsImpl?.apply {
            navStubView?.setIsAnimatingToRecents(false)
            navStubView?.setIsAnimatingToApp(true)
        }

        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
        // The home layer animates to app targets only for task views on devices without simple
        // anim.
        if (isTaskType && !DeviceLevelUtils.isUseSimpleAnim()) {
            homeLayerElement.animTo(HomeLayerParams.appStateParams)
        }
        wallpaperElement.animTo(WallpaperParam.getAppStateParams())
        recentBlurViewElement.animTo(RecentBlurParams.appStateParams)

        StateNotifyUtils.sendStateToRemote(view.context, "noStartActivityAppOpen", "gesture")
        // Re-checked after retargeting. The back stub window is shown only if the element still
        // reports a reusable animation running.
        if (windowElement?.isReusefulAnimRunning == true) {
            Application.getInstance()?.recentsImpl?.showBackStubWindow(true)
        }
    }

    /**
     * Creates a window element only when the field is null; an existing element, finished or not,
     * is kept.
     */
    fun initWindowElement() {
        Log.i(TAG, "onWindowElementChanged. initWindowElement windowElement= $windowElement")
        if (windowElement == null) {
            createWindowElement()
        }
    }

    /**
     * The old element is cancelled but not added to the old list before the field is replaced.
     */
    fun cancelAndCreateWindowElement(cause: String, fromQuickSwitch: Boolean) {
        windowElement?.apply {
            cancelAnim(cause)
        }
        createWindowElement(fromQuickSwitch)
    }

    /**
     * Replaces the field without cancelling or parking the previous element, so callers cancel
     * first when needed. It also tells the gesture position helper an animation is running.
     */
    fun createWindowElement(fromQuickSwitch: Boolean = false) {
        Log.i(TAG, "createWindowElement, half=$fromQuickSwitch")
        windowElement = WindowElement<RectFParams>(windowElementAnimListener, fromQuickSwitch)
        UserGestureProxyPositionHelper.setIsAnimationRunning(true)
    }

    /**
     * Returns false only when the intent and view support fast launch and the old element is not a
     * fast-launch element. In that case the old element's cancel and its removal from the old list
     * go through the main-thread executor. In every other case, including a null element, it
     * returns true.
     */
    fun isOldElementReuseful(oldElement: WindowElement<RectFParams>?, intent: Intent?, view: View): Boolean {
        // A null oldElement is not a FastLaunchWindowElement either, so a fast-launch intent with
        // no parked element returns false. The let then skips the cancel.
        if (FastLaunchUtils.isSupportFastLaunch(intent, view)) {
            if (oldElement !is FastLaunchWindowElement<*>) {
                // A fast launch can't reuse a plain window element, so drop it on the main thread.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    oldElement?.let { windowElement ->
                        windowElement.cancelAnim("cannot reuse", false, null, true)
                        windowElementOldList.remove(windowElement)
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Starts a launcher activity animation. The view comes from the widget info's weak reference,
     * or else from view, and the call aborts if both are null. A matching parked element that can
     * be reused becomes current again without a new remote transition. Otherwise a new element,
     * fast launch or plain, requests one.
     */
    fun onLauncherStartActivity(
        intent: Intent?, user: Any?, view: View?, eventInfo: WidgetClickEventInfo? = null
    ) {
        val currentView = eventInfo?.viewRef?.get() as? View ?: view
        if (currentView == null) {
            Log.w(TAG, "onLauncherStartActivity: currentView is null, aborting")
            return
        }
        // Always null when ENABLE_MUTI_WINDOWELEMENT is false, so that setting always takes the
        // new-element path.
        val sameOldElement = hasSameElementInOldList(currentView)
        val isOldElementReuseful = isOldElementReuseful(sameOldElement, intent, currentView)
        Log.i(TAG, "onLauncherStartActivity sameOldElement=$sameOldElement, click View=$currentView, isOldElementReuseful=$isOldElementReuseful")
        // Reuse goes through the main-thread executor. The element is reset, removed from the old
        // list, flagged for a layer change, and made current.
        if (sameOldElement != null && isOldElementReuseful(sameOldElement, intent, currentView)) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                sameOldElement.resetWindowElement()
                windowElementOldList.remove(sameOldElement)
                readyToChangeLayer = true
                windowElement = sameOldElement
            }
        } else {
            // Back-break open animation is enabled only on the new-element path.
            Application.getInstance()?.recentsImpl?.backGestureBreakController?.enableBackBreakOpenAnim()

            // The previous element's multi-fly icon view is read before the field is replaced and
            // handed to the new element's helper.
            val lastFloatingMultiFlyIconView =
                windowElement?.multiFlyHelper?.floatingMultiFlyIconView
            if (FastLaunchUtils.isSupportFastLaunch(intent, currentView)) {
                windowElement = FastLaunchWindowElement<RectFParams>(windowElementAnimListener)
                windowElement?.earlyInitFloatingIconLayer(intent, currentView)
            } else {
                createWindowElement()
            }
            windowElement?.multiFlyHelper?.lastFloatingMultiFlyIconView =
                lastFloatingMultiFlyIconView
            doRequestRemoteTransition(intent, user, currentView, eventInfo)
        }
        // Runs on both paths. The notify package is taken from the intent's component and set on
        // whichever element is current at this point.
        UserGestureProxyPositionHelper.setIsAnimationRunning(true)
        windowElement?.let {
            it.setNotifyPackage(intent?.component?.packageName ?: "")
        }
        Log.i(TAG, "onLauncherStartActivity create windowElement=$windowElement")
    }

    /**
     * Widget info takes precedence over the intent. With neither, nothing is requested.
     */
    private fun doRequestRemoteTransition(intent: Intent?, user: Any?, view: View?, eventInfo: WidgetClickEventInfo?) {
        if (eventInfo != null) {
            windowElement?.requestRemoteTransition(eventInfo)
        } else if (intent != null) {
            windowElement?.requestRemoteTransition(intent, user, view)
        }
    }

    fun getNotifyPackage(): String? {
        return windowElement?.notifyPackage
    }

    fun hasRecentInit(): Boolean {
        return windowElement?.hasRecentInit() == true
    }

    /**
     * The as? cast gives null for a plain element, and null == true is false.
     */
    fun isFastLaunch(): Boolean {
        return (windowElement as? FastLaunchWindowElement<RectFParams>)?.useFastLaunch() == true
    }

    fun isAnimInterrupted(): Boolean {
        return windowElement?.isAnimInterrupted() == true
    }

    fun isBlockForSplitScreen(): Boolean {
        return windowElement?.isSplitScreenRunning() == true
    }

    fun setAnimEndEnable() {
        windowElement?.setAnimEndEnable()
    }

    /**
     * The return type is nullable, but the == true comparison means the value is always true or
     * false.
     */
    fun hasValidSurface(): Boolean? {
        return windowElement?.hasValidSurface() == true
    }

    fun isOpenFromHome(): Boolean {
        return windowElement?.currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
    }

    fun isOpenFromElement(): Boolean {
        return windowElement?.currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT
    }

    fun isCloseToElement(): Boolean {
        return windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
    }

    /**
     * && binds tighter than ||, so this is open-from-element, or close-to-element with sf anim. An
     * open-from-element animation counts whatever useSfAnim is.
     */
    fun shouldCancelElementAnim(): Boolean {
        return isOpenFromElement() || isCloseToElement() && DynamicIslandAnimInterruptHelper.useSfAnim
    }

    fun isWindowElementEmpty(): Boolean {
        return windowElement == null
    }

    /**
     * Fast-launch elements answer from their own getSourceStackBounds. Any other element answers
     * through the base method, and null comes back when there is no element.
     */
    fun getSourceStackBounds(): Rect? {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).getSourceStackBounds()
        }
        return windowElement?.getSourceStackBounds()
    }

    /**
     * -1 when the current element is not a fast-launch one; getRunningTaskId uses the same rule.
     */
    fun getCurRemoteSyncId(): Int {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).mCurRemoteSyncId
        }
        return -1
    }

    fun getRunningTaskId(): Int {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).getRunningTaskId()
        }
        return -1
    }

    fun getFastLaunchRunningTaskPkgName(): String? {
        return if (isFastLaunch()) {
            (windowElement as FastLaunchWindowElement<RectFParams>).getFastLaunchRunningTaskPkgName()
        } else {
            null
        }
    }

    /**
     * 将Element放入旧的列表中。
     *
     * @param element Element。
     */
    fun setToOld(element: WindowElement<RectFParams>?) {
        // With the multi-element setting off, elements are never parked. Null and already parked
        // elements are skipped inside the executor block.
        if (!ENABLE_MUTI_WINDOWELEMENT) {
            return
        }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (element != null && !windowElementOldList.contains(
                    element
                )
            ) {
                windowElementOldList.add(element)
            }
        }
    }

    /**
     * 是否能够取消Anim与View
     *
     * @param fromCallOtherAppAnim 是否为启动别的应用而调用cancel。
     */
    fun shouldCancelSurfaceAndView(fromCallOtherAppAnim: Boolean): Boolean {
        // A true result lets cancelAnim cancel without switching floating icon surfaces. The
        // checks run in order: any listed property returns true, then a non-fast-launch element
        // without a valid surface returns true, then the final expression. With no element, every
        // check here is false, so it returns false.
        val isPairShortcut = windowElement?.launcherTargetView?.tag is PairShortcutInfo
        val isWidget = windowElement?.launcherTargetView?.tag is MIUIWidgetBasicInfo
        val isHalf = windowElement?.isHalf == true
        Log.d(
            TAG,
            "cancelAnim: ENABLE_MUTI_WINDOWELEMENT = " + ENABLE_MUTI_WINDOWELEMENT +
                    ", isPairShortcut = " + isPairShortcut +
                    ", mDisableStateManagerListener=" + (windowElement?.mDisableStateManagerListener == true) +
                    ", windowElement?.getNotifyPackage() != null =" + (windowElement?.notifyPackage != null) +
                    ", CLOSE_TO_DRAG=" + (windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) +
                    ", isWidget= " + isWidget + ", isHalf=" + isHalf
        )
        if (!ENABLE_MUTI_WINDOWELEMENT // 不支持多个Element同时存在
            || isPairShortcut // 分屏快捷方式
            || windowElement?.mDisableStateManagerListener == true
            || windowElement?.notifyPackage != null
            || windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG // 关闭到拖动的动画
            || windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS // 关闭到最近任务的动画
            || isWidget // 来自微件
            || isHalf // 半覆盖动画
        ) {
            return true
        }
        // 非fastlaunch的Element在surface无效时直接返回true
        if (windowElement !is FastLaunchWindowElement<*> && windowElement?.hasValidSurface() == false) {
            return true
        }

        // Example: fromCallOtherAppAnim true, a CLOSE_TO_HOME animation almost ended and still
        // running gives true. The same case with fromCallOtherAppAnim false gives false.
        return (windowElement?.isAnimRunning == false // 动画未在运行
                || (fromCallOtherAppAnim // 启动别的应用且回桌面的anim已经快播完
                && windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                && windowElement?.isAnimAlmostEnded() == true))
    }

    /**
     * Fast launch counts either its fast opening animation or the reusable opening animation.
     * Other elements count only the reusable opening animation.
     */
    val isRecentOrFastLaunchOpenAnimRunning: Boolean
        /**
         * 从最近任务或fastlaunch打开应用的动画是否正在运行
         */
        get() {
            if (isFastLaunch()) {
                return if (windowElement?.isFastOpeningAnimRunning() == true) {
                    true
                } else {
                    windowElement?.isReusefulOpeningAnimRunning == true
                }
            }
            return windowElement?.isReusefulOpeningAnimRunning == true
        }

    /**
     * Returns the first parked element whose launcher target view equals view. Null when none
     * match or the multi-element setting is off.
     */
    fun hasSameElementInOldList(view: View): WindowElement<RectFParams>? {
        if (!ENABLE_MUTI_WINDOWELEMENT) {
            return null
        }
        for (element in windowElementOldList) {
            if (element?.launcherTargetView == view) {
                return element
            }
        }
        return null
    }

    /**
     * 更改各个WindowElement在BlurView中的层级
     */
    fun changeWindowElementLayers() {
        // Only the most recently parked element moves below the blur view, and the current one
        // moves above it. Then readyToChangeLayer is cleared.
        val oldElement: WindowElement<RectFParams>? = windowElementOldList.lastOrNull()
        oldElement?.changeToBelowBlurView()
        windowElement?.changeToAboveBlurView()
        readyToChangeLayer = false
    }

    val isReusefulOpeningAnimRunning: Boolean
        /**
         * @see WindowElement.isReusefulOpeningAnimRunning
         */
        get() = windowElement?.isReusefulOpeningAnimRunning == true

    val isRecentOpeningAnimRunning: Boolean
        get() = windowElement?.isRecentOpenAnimRunning == true

    val isWaitViewDrawCommitWhenAppToRecentAnimEnd: Boolean
        get() = windowElement?.isWaitViewDrawCommitWhenAppToRecentAnimEnd ?: false

    val isWaitFinishMainAnim: Boolean
        get() = windowElement?.isWaitFinishMainAnim ?: false

    /**
     * 关闭动画是否正在运行
     */
    override fun isClosingAnimRunning(): Boolean {
        return windowElement?.isClosingAnimRunning == true
    }

    val isOpenAnimRunning: Boolean
        /**
         * Open anim是否正在运行
         */
        get() = windowElement?.isOpenAnimRunning == true

    val isWindowElementRunning: Boolean
        get() = windowElement?.isRunning ?: false

    /** Whether the current window element's animation is running. */
    val isWindowAnimRunning: Boolean
        get() = windowElement?.isRunning == true

    fun hasRecentTransition(): Boolean {
        return windowElement?.hasRecentTransition() == true
    }

    /**
     * Whether an app is being opened from recents or by fast launch, so home is not the task to
     * take for a gesture.
     */
    fun notHasHome(): Boolean {
        return isRecentOrFastLaunchOpenAnimRunning
    }

    /** Whether the app dock's show or hide animation is running. */
    fun isAppDockAnim(): Boolean {
        return DockAnimManager.getInstance().isDockFolmeAnimRunning()
    }

    /** Whether the task switcher that the keyboard (Alt+Tab) opened is up. */
    fun isKeyBoardWindowRunning(): Boolean {
        return RecentsKeyBoardController.getInstance().enterByAltTab
    }

    /**
     * fastlaunch时返回其用户id，否则返回-1
     */
    fun getFastUserId(): Int {
        // Returns the fast-launch element's user id, or -1 for any other element or none.
        return if (isFastLaunch()) {
            (windowElement as FastLaunchWindowElement<RectFParams>).getUserId()
        } else {
            -1
        }
    }

    val isOpenFromHomeAnimRunning: Boolean
        get() = windowElement?.isOpenFromHomeAnimRunning == true

    val isClosingToRecentsAnimRunning: Boolean
        get() = windowElement?.isClosingToRecentsAnimRunning == true

    val isOpenAnimBelowBackBreakThreshold: Boolean
        get() = windowElement?.isOpenAnimBelowBackBreakThreshold() == true

    /**
     * 取消所有
     *
     * @param reason 取消动画的理由
     */
    fun cancelAll(
        reason: String,
        reParentSurfaceWhenFastLaunch: ShellTransitionCallback? = null,
        finishCallback: ShellTransitionCallback? = null
    ) {
        // Parked elements are cancelled first, then the current element with both callbacks. The
        // current element stays in the field after its cancel.
        Log.i(TAG, "cancel ALl")
        cancelOldList(reason)
        // reParentSurfaceWhenFastLaunch is the callback RecentState and CommonState pass for
        // deferred starts, so their new element waits on this cancel.
        windowElement?.cancelAnim(reason, false, reParentSurfaceWhenFastLaunch, null, finishCallback)
    }

    /**
     * 取消旧列表中的所有元素
     *
     * @param reason 取消anim的原因
     */
    fun cancelOldList(reason: String) {
        // An empty list returns before touching the executor.
        if (windowElementOldList.isEmpty()) {
            return
        }
        // The list is copied and cleared before any cancel runs. Each cancel then iterates the
        // copy, so changes to the field during a cancel do not affect the loop.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            val list = ArrayList(
                windowElementOldList
            )
            windowElementOldList.clear()
            //取消全部在列表中的anim
            for (element in list) {
                if (element != null) {
                    element.cancelAnim(reason)
                }
            }
        }
    }

    fun hasWindowElement(): Boolean {
        return windowElement != null
    }

    fun getCurrentWindowElement(): WindowElement<RectFParams>? {
        return windowElement
    }

    fun getCurrentWindowElementHashCode(): Int {
        return windowElement?.hashCode() ?: 0
    }

    fun getClickedLaunchAppAndBackHomeAnimTarget(): LaunchAppAndBackHomeAnimTarget? {
        return getCurrentWindowElement()?.getClickedLaunchAppAndBackHomeAnimTarget()
    }

    /**
     * Initializes each floating icon layer from the clicked target's drawable, with gradient
     * enabled only when sf anim is not used. Layers run in array order, so with [BACKGROUND,
     * FOREGROUND] the background step turns off needTransformOriginIconMask before the foreground
     * layer reads it.
     */
    private fun initFloatingIconLayers(
        launcher: BaseLauncher?, clickedTarget: LaunchAppAndBackHomeAnimTarget,
        leash: SurfaceControlCompat?, changeUsage: Boolean, layers: Array<Pair<FloatingIconLayer2, IconLayerType>>
    ) {
        // Computed once and used for every layer.
        val enableGradient = !SfAnimCapability.shouldUseSfAnim
        // 出现背景层之后，前景层不再变换原图标遮罩
        var needTransformOriginIconMask = true
        val icon: Drawable? = clickedTarget.contentDrawable
        Log.d(TAG, "waiting for icon layer draw finish. $icon")
        // Example: foreground layers only gives [FOREGROUND], which runs with the mask flag still
        // true. Background plus foreground gives the foreground layer false.
        for (i in layers) {
            when (i.second) {
                IconLayerType.FOREGROUND -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        IconLayerType.FOREGROUND,
                        true,
                        needTransformOriginIconMask
                    )
                }
                // The tenth argument is true when the icon has no foreground layers or is not a
                // LayerAdaptiveIconDrawable. Example: an adaptive icon with two foreground layers
                // gives false.
                IconLayerType.BACKGROUND -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        IconLayerType.BACKGROUND,
                        (icon as? LayerAdaptiveIconDrawable)?.foregroundLayers?.isEmpty() ?: true,
                        true
                    )
                    // Set after the background layer's init, so only layers after it in the array
                    // see false.
                    needTransformOriginIconMask = false
                }
                else -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        i.second,
                        true,
                        true
                    )
                }
            }
        }
    }

    init {
        windowElement = null
    }

    /**
     * Runs when the cancel started by launchIconView calls back. It runs the launch stored at that
     * moment, if any, and then calls triggerSecureActivityStart(false) even when nothing was
     * stored.
     */
    private inner class LaunchIconTask(private val manager: StateManager) : Runnable {

        override fun run() {
            // Reads the field, not a copy made when the task was created, so a newer click stored
            // meanwhile is the one launched.
            if (launchIconRunnable != null) {
                launchIconRunnable!!.run()
            }
            Log.i("AnimStateManager", "launchBySystem")
            Application.getInstance().triggerSecureActivityStart(false)
        }
    }

    /**
     * Performs the deferred icon launch. pendingIconViewWeakRef is set again for this click. With
     * the multi-element setting on, the state is reset to idle. The launch is wrapped in
     * homeClickStart and homeClickEnd.
     */
    internal inner class LaunchIconClickRunnable(
        private val mIconClickEventInfo: IconClickEventInfo,
        private val manager: StateManager
    ) : Runnable {


        override fun run() {
            Log.i("AnimStateManager", "launchApp,mIconClickEventInfo=$mIconClickEventInfo")
            pendingIconViewWeakRef = WeakReference(mIconClickEventInfo.view)
            // With the multi-element setting off, the state set by onIconClick is left as it is.
            if (ENABLE_MUTI_WINDOWELEMENT) {
                resetState()
            }
            homeClickStart()
            val launcher = Application.getLauncher()
            val launcherStateManager = launcher?.getStateManager()
            // In multi-window mode the launcher is sent to LauncherState.NORMAL through its state
            // manager, with false as the second argument, before starting.
            if (launcher != null && launcher!!.isInMultiWindowMode()) {
                if (LauncherStateManager.DEBUG) {
                    Log.d(
                        "AnimStateManager",
                        "launchApp: homeClickEnd in multiwindow mode, use launchbysystem"
                    )
                }
                launcherStateManager?.goToState(LauncherState.NORMAL, false)
            }
            // Passes null widget info, so onLauncherStartActivity uses the icon view and intent.
            onLauncherStartActivity(
                mIconClickEventInfo.intent,
                mIconClickEventInfo.tag,
                mIconClickEventInfo.view,
                null
            )
            homeClickEnd()
        }
    }

    /**
     * Performs the deferred widget launch from launchWidgetView. It resets to idle, starts through
     * the widget path, moves to AppState, and ends the home-click window that launchWidgetView
     * opened.
     */
    inner class LaunchWidgetRunnable(private val widgetClickEventInfo: WidgetClickEventInfo) :
        Runnable {

        /**
         * resetState comes before the start and gotoState(appState) after it, so the state after
         * this runnable is AppState.
         */
        override fun run() {
            resetState()
            onLauncherStartActivity(null, null, null, widgetClickEventInfo)
            gotoState(appState)
            homeClickEnd()
        }
    }

}
