package com.miui.home.recents.anim

import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper
import com.miui.home.common.recents.event.Event
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.event.TaskLaunchedEventInfo
import com.miui.home.recents.event.WidgetClickEventInfo
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.StateNotifyUtils
import com.miui.home.recents.views.TaskView
import com.miui.launcher.utils.ReflectUtils

class StateManager : IStateManager {

    companion object {
        private const val TAG = "AnimStateManager"

        val instance: StateManager
            get() = InstanceHelper.sInstance

        var ENABLE_MUTI_WINDOWELEMENT = false
            private set
    }

    private var readyToChangeLayer = false

    @Volatile
    private var windowElement: WindowElement<RectFParams>? = null

    private val idleState = IdleState()
    private val homeState = HomeState()
    val appState = AppState()
    private val recentState = RecentState()

    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> = BaseWallpaperElement.getInstance()
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> =
        ShortcutMenuLayerElement.getInstance()
    private val homeLayerElement: HomeLayerElement<HomeLayerParams> = HomeLayerElement.getInstance()
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> =
        RecentBlurViewElement.getInstance()
    private val taskViewsElement: TaskViewsElement<TaskViewsParams> = TaskViewsElement.getInstance()

    private val eventInterceptor: StateManagerEventInterceptor = StateManagerEventInterceptor()

    private var windowElementOldList: ArrayList<WindowElement<RectFParams>> =
        ArrayList<WindowElement<RectFParams>>()

    private val initialEventMap: HashMap<Int, State>
    private val multiInitialEventMap: HashMap<Int, State>

    val windowElementAnimListener: WindowElementAnimListener

    private fun handleAllElementParams(params: AllElementParams) {
        params.windowParams?.let {
            // Initial shortcut, wallpaper and blur values are applied only while the window
            // element is idle, so a running animation is not snapped to a new start point.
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
            // The window part counts as handled only when an element exists and either no empty
            // runnable was given or it matches the element's mNotHandleAnimRunnable. Otherwise the
            // runnable runs, the manager drops to the idle state and the rest of the params are
            // skipped.
            val handled = windowElement != null &&
                    (null == params.windowEmptyRunnable || (windowElement?.mNotHandleAnimRunnable == params.windowEmptyRunnable))
            if (handled) {
                windowElement?.run {
                    animTo(it)
                }
            } else {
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
        // The state switch runs last, after every element has been given its target. Any StateType
        // not listed maps to the idle state.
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

    override fun isInitialEvent(event: Event): Boolean {
        return initialEventMap.containsKey(event.type)
    }

    override fun isMultiInitialEvent(event: Event): Boolean {
        return multiInitialEventMap.containsKey(event.type)
    }

    private fun notifyActivityWillStartFromHome() {
        try {
            Log.d(TAG, "notifyActivityWillStartFromHome: ")
            ReflectUtils.callObjectMethod(
                Application.getInstance().getSystemService("window") as WindowManager,
                Void.TYPE, "notifyActivityWillStartFromHome",
                arrayOf<Class<*>>()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to notifyActivityWillStartFromHome", e)
        }
    }

    /**
     * Marks a home click as running and arms a 200 ms reset, so the flag clears even if
     * homeClickEnd never comes. Removing the pending reset first means repeated clicks restart the
     * 200 ms window rather than stacking resets.
     */
    private fun homeClickStart() {
        eventInterceptor.homeClickRunning = true
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.apply {
            this.removeCallbacks(eventInterceptor.resetHomeClickRunningStateRunable)
            this.postDelayed(eventInterceptor.resetHomeClickRunningStateRunable, 200)
        }
    }

    private fun homeClickEnd() {
        eventInterceptor.homeClickRunning = false
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(eventInterceptor.resetHomeClickRunningStateRunable)
    }

    override fun handleTaskLaunched(event: Event) {
        (event.info as? TaskLaunchedEventInfo)?.let {
            TaskViewUtils.showAppearedTaskTargets(it.appearedTaskTargets)
        }
        windowElement?.onTaskLaunched()
    }


    private fun animToFullScreen(view: View) {
        Application.getInstance()?.recentsImpl?.apply {
            navStubView?.apply {
                // When the nav stub reports a different rotation and an opened rotation is
                // recorded (not -1), the recorded rotation is reset to ROTATION_0 before the
                // full-screen animation starts.
                if (isDifferentRotation()
                    && UserGestureProxyPositionHelper.getAnimOpenedRotation(true, false) != -1
                ) {
                    UserGestureProxyPositionHelper.updateAnimOpenedRotation(Surface.ROTATION_0)
                }
            }
        }

        // A TaskView opens from its own bounds, so no icon rect is passed. Any other view passes
        // the window element's icon rect for it as the start rectangle.
        val isTaskType = view is TaskView
        val param2 = WindowAnimParamsProvider.getRecentOpeningWindowParams(
            !isTaskType, view,
            if (isTaskType) null else RectF(windowElement?.getIconRect(view))
        )
        if (isTaskType) {
            taskViewsElement.animTo(TaskViewsParams(11, taskView = view as? TaskView))
        }
        windowElement?.apply {
            animTo(param2)
        }

        windowElement?.onRecentAnimToFullScreen()
        Application.getInstance()?.recentsImpl?.apply {
            navStubView?.setIsAnimatingToRecents(false)
            navStubView?.setIsAnimatingToApp(true)
        }

        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
        // The home layer is animated only for task views, and not when the device uses the simple
        // animation.
        if (isTaskType && !DeviceLevelUtils.isUseSimpleAnim()) {
            homeLayerElement.animTo(HomeLayerParams.appStateParams)
        }
        wallpaperElement.animTo(WallpaperParam.appStateParams)
        recentBlurViewElement.animTo(RecentBlurParams.appStateParams)

        StateNotifyUtils.sendStateToRemote(view.context, "noStartActivityAppOpen", "gesture")
        // The back stub window is shown only while a reused animation is still running.
        if (windowElement?.isReusefulAnimRunning == true) {
            Application.getInstance()?.recentsImpl?.showBackStubWindow(true)
        }
    }

    override fun initWindowElement() {
        Log.i(TAG, "onWindowElementChanged. initWindowElement windowElement= $windowElement")
        if (windowElement == null) {
            createWindowElement()
        }
    }

    /**
     * The old element's animation is cancelled before it is replaced, so two elements never drive
     * the window at once.
     */
    override fun cancelAndCreateWindowElement(cause: String, fromQuickSwitch: Boolean) {
        windowElement?.apply {
            cancelAnim(cause)
        }
        createWindowElement(fromQuickSwitch)
    }

    fun createWindowElement(fromQuickSwitch: Boolean = false) {
        Log.i(TAG, "createWindowElement, half=$fromQuickSwitch")
        // Each new element also marks the gesture proxy as animating. Callers do not need to set
        // that flag themselves.
        windowElement = WindowElement<RectFParams>(windowElementAnimListener, fromQuickSwitch)
        UserGestureProxyPositionHelper.setIsAnimationRunning(true)
    }

    fun isOldElementReuseful(oldElement: WindowElement<RectFParams>?, intent: Intent?, view: View): Boolean {
        // Only a fast launch is picky: any old element, or none, counts as reusable for a normal
        // launch.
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

    fun onLauncherStartActivity(
        intent: Intent?, user: Any?, view: View?, eventInfo: WidgetClickEventInfo? = null
    ) {
        // A widget click's view reference wins over the view argument. If both are missing there
        // is nothing to animate from, so the launch animation is skipped.
        val currentView = eventInfo?.viewRef?.get() as? View ?: view
        if (currentView == null) {
            Log.w(TAG, "onLauncherStartActivity: currentView is null, aborting")
            return
        }
        val sameOldElement = hasSameElementInOldList(currentView)
        val isOldElementReuseful = isOldElementReuseful(sameOldElement, intent, currentView)
        Log.i(TAG, "onLauncherStartActivity sameOldElement=$sameOldElement, click View=$currentView, isOldElementReuseful=$isOldElementReuseful")
        // isOldElementReuseful is called a second time here, so with a fast launch and a
        // non-fast-launch old element it queues a second cancel-and-remove of the same element on
        // the main thread.
        if (sameOldElement != null && isOldElementReuseful(sameOldElement, intent, currentView)) {
            // Reuse is applied on the main thread, so windowElement still points at the previous
            // element when this method returns and when the notify package is set below.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                sameOldElement.resetWindowElement()
                windowElementOldList.remove(sameOldElement)
                readyToChangeLayer = true
                windowElement = sameOldElement
            }
        } else {
            Application.getInstance()?.recentsImpl?.backGestureBreakController?.enableBackBreakOpenAnim()

            // The floating multi-fly icon is read before windowElement is replaced, then handed to
            // the new element so it carries over to the next launch.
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
        UserGestureProxyPositionHelper.setIsAnimationRunning(true)
        windowElement?.let {
            // An intent without a component stores an empty package name rather than null.
            it.setNotifyPackage(intent?.component?.packageName ?: "")
        }
        Log.i(TAG, "onLauncherStartActivity create windowElement=$windowElement")
    }

    /**
     * A widget event takes priority over an intent. With neither, no remote transition is
     * requested.
     */
    private fun doRequestRemoteTransition(intent: Intent?, user: Any?, view: View?, eventInfo: WidgetClickEventInfo?) {
        if (eventInfo != null) {
            windowElement?.requestRemoteTransition(eventInfo)
        } else if (intent != null) {
            windowElement?.requestRemoteTransition(intent, user, view)
        }
    }

    override fun getNotifyPackage(): String? {
        return windowElement?.notifyPackage
    }

    override fun hasRecentInit(): Boolean {
        return windowElement?.hasRecentInit() == true
    }

    fun isFastLaunch(): Boolean {
        return (windowElement as? FastLaunchWindowElement<RectFParams>)?.useFastLaunch() == true
    }

    override fun isAnimInterrupted(): Boolean {
        return windowElement?.isAnimInterrupted() == true
    }

    fun isBlockForSplitScreen(): Boolean {
        return windowElement?.isSplitScreenRunning() == true
    }

    fun setAnimEndEnable() {
        windowElement?.setAnimEndEnable()
    }

    /**
     * Never returns null despite the nullable type; a missing element gives false.
     */
    override fun hasValidSurface(): Boolean? {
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

    fun shouldCancelElementAnim(): Boolean {
        // && binds tighter than ||, so any open-from-element animation qualifies, while
        // close-to-element qualifies only when useSfAnim is set.
        return isOpenFromElement() || isCloseToElement() && DynamicIslandAnimInterruptHelper.useSfAnim
    }

    fun isWindowElementEmpty(): Boolean {
        return windowElement == null
    }

    fun getSourceStackBounds(): Rect? {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).sourceStackBounds
        }
        return windowElement?.sourceStackBounds
    }

    /**
     * Fast launch is the only case with a sync id. Otherwise -1 is returned.
     */
    fun getCurRemoteSyncId(): Int {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).mCurRemoteSyncId
        }
        return -1
    }

    /**
     * The running task id is only known for a fast launch. Otherwise -1 is returned.
     */
    fun getRunningTaskId(): Int {
        if (isFastLaunch()) {
            return (windowElement as FastLaunchWindowElement<RectFParams>).runningTaskId
        }
        return -1
    }

}
