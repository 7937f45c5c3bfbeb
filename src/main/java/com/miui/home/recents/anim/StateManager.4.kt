package com.miui.home.recents.anim

import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.common.recents.event.Event
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.NavStubView
import com.miui.home.recents.TouchInteractionService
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
import com.miui.home.recents.util.StateNotifyUtils

class StateManager : IStateManager {
    @Volatile internal var windowElement: WindowElement<RectFParams> ?= null
    private val homeState: HomeState = HomeState()
    internal inner class AppState : State() {
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.getType()) {
                // When the main animation is still running without its finish clear, the menu
                // click is deferred to the cancel callback and re-posted to the main thread, so it
                // never runs before the window element has been torn down.
                1003 -> if (windowElement?.mainAnimNoFinishClear() == true) {
                    cancelAll("menu click.", ShellTransitionCallback {
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
                            onMenuClick(event)
                        })
                    })
                } else {
                    // Nothing is pending here, so cancelling and handling the click can happen
                    // back to back on the current thread.
                    cancelAll("menu click.")
                    onMenuClick(event)
                }
                6001 -> {
                    var eventInfo = event.getInfo() as GestureAppDownEventInfo
                    if (windowElement?.isReusefulAnimRunning() == true) {
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
                    } else {
                        eventInfo = event.getInfo() as GestureAppDownEventInfo
                        if (eventInfo.isHalf()) {
                            prepareElementForAppDown("half " + event.getType() + " cancel.", true)
                            windowElement?.updateLaunchPosition(eventInfo.touchRange)
                        } else if (eventInfo.isPair()) {
                            prepareElementForAppDown("pair " + event.getType() + " cancel.")
                        } else if (windowElement?.getMSurfaceCanceled() == true && windowElement?.isFinishCalled() == false) {
                            setLaunchIconRunnable(null)
                            windowElement?.cancelAnim("surface finish run now.")
                            createWindowElement()
                        } else if (windowElement?.isFinishCalled() == false && windowElement?.isRunning() == false) {
                            prepareElementForAppDown("anim end and without finish.")
                        } else if (!(windowElement?.isFinishCalled() == true || windowElement?.getMCanceled() == true)) {
                            initWindowElement()
                        } else {
                            windowElement?.clearRunningBitmap()
                            windowElement?.cancelAnim("surface finish called")
                            createWindowElement()
                        }
                        // Recent animation is started at most once per element; a newly created
                        // element reports false here and gets it started.
                        if (windowElement?.hasRecentInit() == false) {
                            windowElement?.startRecentAnimation()
                        }
                        // In half split mode the layer, wallpaper and blur elements are left
                        // untouched on app down.
                        if (!GestureSoscController.getInstance().isHalfSplitMode()) {
                            // Snap to app state when the window is idle; animate when an animation
                            // is already running so the layers do not jump mid-motion.
                            if (windowElement?.isRunning() == false) {
                                shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getAppStateParams(false))
                                homeLayerElement.setTo(HomeLayerParams.getAppStateParams())
                                wallpaperElement.setTo(WallpaperParam.getAppStateParams())
                            } else {
                                shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams(true))
                                homeLayerElement.animTo(HomeLayerParams.getAppStateParams())
                                wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                            }
                            recentBlurViewElement.animTo(RecentBlurParams.getAppStateParams())
                        }
                    }
                    // Runs on every app-down path, including the reuseful-anim branch that skipped
                    // element preparation.
                    windowElement?.onGestureAppDown()
                    taskViewsElement.onGestureAppDown(eventInfo.getRunningTaskId())
                }
                6002 -> {
                    shortcutMenuLayerElement.removeExitOverviewEndListener()
                    launcherContainerElement()
                    taskViewsElement.showRecents()
                }
                6003 -> onGestureAppMove(event)
                6004 -> {
                    // A cancelled window animation must not drive the home transition; the event
                    // is only logged.
                    if (windowElement?.getMCanceled() != true) {
                        val launcher = Application.getLauncher()
                        if (launcher != null) {
                            StateNotifyUtils.sendStateToRemote(launcher, "toHome", "gesture")
                        }
                        val rectFWindowParams = (event.getInfo() as GestureAppUpEventInfo).getRectFParams()
                        windowElement?.animTo(rectFWindowParams)
                        taskViewsElement.animTo((event.getInfo() as GestureAppUpEventInfo).getTaskViewParams())
                        val params = ShortcutMenuLayerParams.getHomeStateParams()
                        // The full animation path is used unless the device uses simple
                        // animations, and quick switch mode always takes it.
                        if (!DeviceLevelUtils.isUseSimpleAnim() || rectFWindowParams.isQuickSwitchMode()) {
                            homeLayerElement.setTo(HomeLayerParams.getHomeStateParams())
                            shortcutMenuLayerElement.animTo(params)
                        } else {
                            // On low-level or lite devices in the assistant overlay state the home
                            // layer snaps directly to home instead of animating from app state.
                            if (Application.getLauncher()?.isInState(LauncherState.ASSISTANT_OVERLAY_STATE) == true &&
                                    DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                                homeLayerElement.setTo(HomeLayerParams.getHomeStateParams())
                            } else {
                                homeLayerElement.setTo(HomeLayerParams.getAppStateParams())
                                homeLayerElement.animTo(HomeLayerParams.getHomeStateParams())
                            }
                            shortcutMenuLayerElement.setTo(
                                params
                            )
                        }
                        wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                        recentBlurViewElement.animTo(RecentBlurParams.getHomeStateParams())
                        // The state switch happens after all home animations are started so each
                        // element targets home params.
                        gotoState(homeState)
                    } else {
                        Log.e("AnimStateManager", event.getType().toString() + " animated is cancel.")
                    }
                }
                6005 -> {
                    // A new task already launched by quick switch owns the window, so this event
                    // is dropped.
                    if (windowElement?.hasQuickSwitchStartNewTask() == true) {
                        Log.e("AnimStateManager", "hasLaunchedNewTask," + event.getType() + " cancel.")
                        return
                    }

                    val windowParams = (event.getInfo() as GestureAppUpEventInfo).getRectFParams()
                    // A non-zero index offset means switching to another task, so recents and home
                    // layers are shown; zero means returning to the same app.
                    if ((event as AppToAppEvent).getIndexOffset() != 0) {
                        taskViewsElement.showRecents()
                        shortcutMenuLayerElement.setTo(
                            ShortcutMenuLayerParams.getRecentStateParams())
                        homeLayerElement.animTo(HomeLayerParams.getHomeStateParams())
                    }
                    taskViewsElement.animTo((event.getInfo() as GestureAppUpEventInfo).getTaskViewParams())
                    // Without a window element the quick switching flag on the nav stub would stay
                    // set, so it is cleared here.
                    if (windowElement == null) {
                        Log.e("AnimStateManager", "handleEvent: onTasksAppearedFinished delay reset quick mode")
                        (Application.getInstance()?.getRecentsImpl()?.getNavStubView() as NavStubView?)?.setIsQuickSwitching(false)
                    }
                    windowElement?.animTo(windowParams)
                    if (BlurUtilities.isThreeLayerBlurSupported()) {
                        val isOverviewState = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) == true
                        // In half split mode outside overview the blur fades to home params;
                        // otherwise it stays at app params.
                        if (SoscSplitScreenController.getInstance().isHalfSplitMode() && !isOverviewState) {
                            recentBlurViewElement.animTo(RecentBlurParams.getHomeStateParams())
                        } else {
                            recentBlurViewElement.animTo(RecentBlurParams.getAppStateParams())
                        }
                    }
                    gotoState(appState)
                }
                6006 -> {
                    var windowParams = (event.getInfo() as GestureAppUpEventInfo).getRectFParams()
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getRecentStateParams())
                    wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                    taskViewsElement.animTo((event.getInfo() as GestureAppUpEventInfo).getTaskViewParams())
                    // The scenario id is passed as given to mark entry to recents.
                    ScenarioRecognitionUtil.setScenarioState(260L, true)
                    windowElement?.animTo(windowParams)
                    recentBlurViewElement.animTo(RecentBlurParams.getAppStateParams())
                    gotoState(recentState)
                }
                6007 -> {
                    val params = (event.getInfo() as GestureAppToTopWindowEventInfo).getRectFParams()
                    GestureSoscController.getInstance().startForbidGesture()
                    windowElement?.animTo(params)
                    windowElement?.onAppToTopWindow()
                    recentBlurViewElement.animTo(RecentBlurParams.getHomeStateParams())
                }
                6008 -> {
                    val hashCode = (event as AppToSmallWindowAnimCompletedEvent).getWindowElementHashCode()
                    // The completion event carries the hash of the element that started it; an
                    // element created since then must not be force-stopped by a stale event.
                    if (getCurrentWindowElementHashCode() == hashCode) {
                        windowElement?.forceStop("startSmallWindow")
                    }
                }
                6009 -> {
                    val params = (event.getInfo() as EnterTopWindowHoldStateEventInfo).getParams()
                    taskViewsElement.animTo(params)
                    launcherContainerElement()
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                7018 -> {
                    windowElement?.let {
                        it.startQuickSwitchNewTask()
                        it.launchPairTask((event.getInfo() as PairTaskLaunchEventInfo))
                    }
                }
                6010 -> {
                    taskViewsElement.setIsInGestureTopWindowHoldState(false)
                }
                6011 -> {
                    val params = (event.getInfo() as GestureAppToTopWindowAminEventInfo).getRectFParams()
                    windowElement?.animTo(params)
                }
                7010 -> {
                    windowElement?.let {
                        it.startQuickSwitchNewTask()
                        it.launchTask((event.getInfo() as TaskLaunchEventInfo))
                    }
                }
                6201 -> {
                    cancelAnim("cancel for " + event.getType() + ".")
                    getInstance().resetState()
                }
                6301 -> {
                    if (windowElement?.hasRecentInit() == false) {
                        windowElement?.startRecentAnimation()
                    }
                }
                8002 -> {
                    (event.getInfo() as SmallWindowStrokeSwitchEventInfo).let {
                        // If the stroke switch fails the small window is finished so it is not
                        // left half-switched.
                        if (!strokeSwitch(it.getSmallWindow(), it.getFreeformLeash(), it.getFreeformColor(), it.getFreeformAlpha(), it.getFreeformStroke())) {
                            Log.e("AnimStateManager", "strokeSwitch: stroke error")
                            it.getSmallWindow().finish()
                        }
                    }
                }
                9003 -> {
                    (event.getInfo() as? RemoteTransitionInfo)?.let {
                        initWindowElement()
                        windowElement?.injectRemoteTransition(it)
                    }
                }
                9005 -> {
                    val launcher = Application.getLauncher()
                    event as RemoteShellAbortEvent
                    // An abort raised for an earlier window element is ignored so it cannot
                    // disturb the current animation.
                    if (event.getInfo().getElementHash() != getCurrentWindowElementHashCode()) {
                        Log.i("AnimStateManager", "EVENT_REMOTE_SHELL_ABORT: element is not same")
                        return
                    }
                    // In overview the gesture state machine handles the abort; otherwise the same
                    // home animation as a normal gesture up is replayed.
                    if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
                        (Application.getInstance()?.getRecentsImpl()?.getNavStubView() as NavStubView?)
                            ?.gestureStateMachine?.sendMessage(13)
                    } else {
                        val rectFWindowParams = event.getInfo().getRectFParams()
                        windowElement?.animTo(rectFWindowParams)
                        taskViewsElement.animTo(TaskViewsParams.buildAppToHomeTaskViewParams())
                        val params = ShortcutMenuLayerParams.getHomeStateParams()
                        shortcutMenuLayerElement.animTo(params)
                        // The home leash is released here, unlike the gesture-up path, because the
                        // shell transition was aborted.
                        homeLayerElement.releaseHomeLeash()
                        wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                        recentBlurViewElement.animTo(RecentBlurParams.getHomeStateParams())
                        gotoState(homeState)
                    }
                }
                6506 -> {
                    var param = (event.getInfo() as HalfAppToRecentEventInfo).getTaskViewParams()
                    // Task view params may be absent; only the window is animated then.
                    if (param != null) {
                        taskViewsElement.animTo(param)
                    }
                    windowElement?.animTo((event.getInfo() as HalfAppToRecentEventInfo).getRectFParams())
                }
                7015 -> {
                    val eventInfo = event.getInfo() as TaskLaunchForHalfQuickSwitchEventInfo
                    windowElement?.launchTaskForHalfQuickSwitch(eventInfo)
                }
            }
        }
    }

    /**
     * Declared after the inner class; state objects and element singletons are created once per
     * manager and shared by all states.
     */
    internal val appState: AppState = AppState()
    private val recentState: RecentState = RecentState()
    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> = BaseWallpaperElement.getInstance() as BaseWallpaperElement<WallpaperParam>
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> = ShortcutMenuLayerElement.getInstance()
    private val homeLayerElement: HomeLayerElement<HomeLayerParams> = HomeLayerElement.getInstance()
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> = RecentBlurViewElement.getInstance()
    private val taskViewsElement: TaskViewsElement<TaskViewsParams> = TaskViewsElement.getInstance()

    companion object {
        // Returns the single shared instance held by InstanceHelper.
        fun getInstance() : StateManager {
            return InstanceHelper.sInstance
        }
    }
}
