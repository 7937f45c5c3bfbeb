package com.miui.home.recents.anim

import android.graphics.RectF
import android.os.SystemProperties
import android.util.Log
import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.common.BlurUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.event.DynamicIslandPositionChangeEventInfo
import com.miui.home.recents.event.EnterOverviewStateEvent
import com.miui.home.recents.event.ExitOverviewStateEventInfo
import com.miui.home.recents.event.ForceStopTransitionEventInfo
import com.miui.home.recents.event.GestureAppMoveEvent
import com.miui.home.recents.event.GestureAppMoveEventInfo
import com.miui.home.recents.event.MenuClickEventInfo
import com.miui.home.recents.event.RecentTransitionInfo
import com.miui.home.recents.event.RemoteTransitionInfo
import com.miui.home.recents.event.StartActivityEventInfo
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.WindowAnimParams

class StateManager : IStateManager {
    companion object {
        @JvmStatic
        val instance: StateManager
            get() = InstanceHelper.sInstance

        /**
         * Read once when the class loads, defaulting to true when the property is absent.
         */
        val ENABLE_MUTI_WINDOWELEMENT =
            SystemProperties.getBoolean("ro.miui.support_recent_multi_threading", true)
    }

    private val appState = AppState()

    @Volatile
    internal var windowElement: WindowElement<RectFParams>? = null
    /**
     * Starts idle; transitions happen through gotoState.
     */
    private var currentState: State = idleState

    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> =
        BaseWallpaperElement.getInstance()
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> =
        ShortcutMenuLayerElement.getInstance()
    private val homeLayerElement: HomeLayerElement<HomeLayerParams> =
        HomeLayerElement.getInstance()
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> =
        RecentBlurViewElement.getInstance()
    private val taskViewsElement: TaskViewsElement<TaskViewsParams> =
        TaskViewsElement.getInstance()

    private inner class AppState : State() {
        private fun launcherContainerElement() {
            // On three-layer blur devices these layers are not set here; simple-anim devices snap
            // the shortcut menu and animate home, others animate the shortcut menu.
            if (!BlurUtilities.isThreeLayerBlurSupported()) {
                if (DeviceLevelUtils.isUseSimpleAnim()) {
                    shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getAppStateParams())
                    homeLayerElement.animTo(HomeLayerParams.getHomeStateParams())
                } else {
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                }
            }
        }

        private fun prepareElementForAppDown(
            reason: String,
            recreateWindowElement: Boolean = false,
        ) {
            // The window element is cancelled and recreated before entering app state, so the
            // state never holds a stale element.
            cancelAndCreateWindowElement(reason, recreateWindowElement)
            gotoState(appState)
        }

        private fun onMenuClick(event: Event) {
            // The bitmap of any previous run is cleared before a new element replaces it.
            windowElement?.clearRunningBitmap()
            createWindowElement()
            val menuClickEventInfo = event.info as MenuClickEventInfo
            windowElement?.startRecentsActivity(
                menuClickEventInfo.context,
                menuClickEventInfo.intent
            )
        }

        private fun onGestureAppMove(event: Event) {
            // A quick-switch start of a new task owns the window, so gesture moves are ignored
            // until it ends.
            if (windowElement?.hasQuickSwitchStartNewTask() == true) {
                // if start new task from recent, reject gesture app move to do anything
                return
            }
            val gestureAppMoveEventInfo = event.info as GestureAppMoveEventInfo
            val isQuickSwitchMode =
                gestureAppMoveEventInfo.taskViewParamsInfo.isQuickSwitchMode
            // Without a valid surface the move is dropped, unless fast launch is on or this is a
            // home-gesture quick switch, which may drive the window before the surface arrives.
            if (windowElement?.hasValidSurface() != true && !isFastLaunch()) {
                if (windowElement?.isHomeGestureQuickSwitch(isQuickSwitchMode) != true) {
                    return
                }
            }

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
                showTaskView = gestureAppMoveEventInfo.showTask,
                isQuickSwitchMode = isQuickSwitchMode,
                targetView = (event as? GestureAppMoveEvent)?.targetView,
                currentDisplayRotation = gestureAppMoveEventInfo.currentDisplayRotation,
                homeRotation = gestureAppMoveEventInfo.homeRotation,
                gestureHomeCalculator = gestureAppMoveEventInfo.gestureHomeCalculator,
                isGesture = true,
                hasAdjacentTask = !isFastLaunch(),
                runningTaskId = gestureAppMoveEventInfo.taskViewParamsInfo.runningTaskId,
                touchRegion = gestureAppMoveEventInfo.taskViewParamsInfo.touchRegion,
                isHoldSmallWindowCrop = gestureAppMoveEventInfo.isHoldSmallWindowCrop
            )
            // In quick-switch mode the window jumps to the finger without a spring, and the task
            // view params are kept pending on the window; otherwise they go to the task views
            // element and the window springs toward the drag rect.
            if (rectFParams.isQuickSwitchMode) {
                windowElement?.setPendingTaskViewParams(gestureAppMoveEventInfo.taskViewParamsInfo)
                windowElement?.setTo(rectFParams)
            } else {
                taskViewsElement.setTaskViewParamsInfo(gestureAppMoveEventInfo.taskViewParamsInfo)
                windowElement?.animTo(rectFParams)
            }
            // The recent blur tracks gesture progress only on three-layer blur devices.
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                recentBlurViewElement.animTo(
                    RecentBlurParams.getAppMoveStateParams(gestureAppMoveEventInfo.per)
                )
            }
        }
    }

    private inner class CommonState : State() {
        override val stateName: String = "CommonState"

        private fun onDynamicIslandContinueStartActivity(
            pkg: String,
            rotation: Int,
        ) {
            // The runnable is empty, so both paths only post a no-op to the main thread, either
            // directly or after the animation is cancelled.
            val runnable = Runnable {
            }
            // With no window element there is nothing to cancel, so the callback is posted
            // directly.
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

        private fun onDynamicIslandPositionChange(event: Event) {
            val eventInfo: EventInfo? = event.info
            if (eventInfo is DynamicIslandPositionChangeEventInfo) {
                // The island rect only retargets the window when it belongs to the same package as
                // the clicked icon and the window is animating toward an element; a null window
                // element never matches a non-null package.
                if ((windowElement?.clickIconPackage == eventInfo.pkg)) {
                    if (windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT) {
                        Log.d(
                            "AnimStateManager",
                            "onDynamicIslandPositionChange: ${eventInfo.rect}"
                        )
                        // The target rect is updated before the stored params are replayed, so the
                        // animation heads to the new island position.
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
                8001 -> {
                    shortcutMenuLayerElement.setTo(ShortcutMenuLayerParams.getHomeStateParams())
                    wallpaperElement.setTo(WallpaperParam.getHomeStateParams())
                    recentBlurViewElement.setTo(RecentBlurParams.homeStateParams)
                }
                9002 -> {
                    val recentTransitionInfo = event.info as RecentTransitionInfo
                    var iRecentCallback = recentTransitionInfo.controller
                    // The transition is refused, and the controller finished at once, when no
                    // window element exists, it never asked for a recents transition, or its
                    // finish was already called; otherwise the controller would be left waiting
                    // with no animation to finish it.
                    if (windowElement == null || windowElement?.isRecentTransitionRequested() == false || windowElement?.isFinishCalled() == true) {
                        iRecentCallback.finish(false, true, null)
                        Log.d(
                            "AnimStateManager_FW_FINISH",
                            "handleEvent: EVENT_RECENT_TRANSITION_RECEIVED, finish"
                        )
                    } else {
                        // The home leash is bound only when the target set carries a home surface.
                        recentTransitionInfo.targetSet.homeSurfaceControlCompat.let {
                            if (it != null) {
                                HomeLayerElement.getInstance().bindHomeLeash(it)
                            }
                        }
                        windowElement?.injectRecentTransition(recentTransitionInfo)
                        // Fast-launch elements stay in the current state; only normal launches
                        // switch to app state.
                        if (windowElement?.useFastLaunch() == false)
                            gotoState(appState)
                    }
                }
                9001 -> {
                    val remoteTransitionInfo = event.info as RemoteTransitionInfo
                    if (!remoteTransitionInfo.isMerge) {
                        // A new non-merge remote transition cannot reuse a window element that is
                        // fast-launch, finishing, finished, or already holding a main transition,
                        // so it is cancelled and a fresh one created; only an idle element is
                        // reinitialised in place.
                        if (windowElement is FastLaunchWindowElement) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isFinishCalled() == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isWaitFinishMainAnim == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.isFinishComplete == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else if (windowElement?.hasMainTransition() == true) {
                            cancelAll("another transition start.")
                            createWindowElement()
                        } else {
                            initWindowElement()
                        }
                    }
                    // A merge transition skips the checks above and is injected into whatever
                    // window element exists, which may be null.
                    windowElement?.injectRemoteTransition(remoteTransitionInfo)
                }
                2021 -> onClickClosingDynamicIsland(event)
                2022 -> onClickOpeningDynamicIsland(event)
                2023 -> onFinishDynamicIslandInterruptAnim(event)
                2019 -> onFocusNotifyIconClick(event)
                // Only a running closing animation is cancelled; other states ignore this event.
                2017 -> if (windowElement != null && windowElement?.isClosingAnimRunning() == true) {
                    cancelAll("$stateName ${event.type} need cancel.")
                }
                2018 -> {
                    cancelAll("$stateName ${event.type} need cancel.")
                }
                2025 -> onDynamicIslandClick(event)
                2024 -> onDynamicIslandPositionChange(event)
                9999 -> {
                    val forceStopTransitionEventInfo = event.info as ForceStopTransitionEventInfo
                    // When the force stop asks to stop only if merged, it applies only to a window
                    // element with a merge callback.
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
                        wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                    }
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
                    // When the exit comes from the end of a recents launch animation, the
                    // wallpaper is not returned to home.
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
                9000 -> {
                    val startActivityEventInfo = event.info as StartActivityEventInfo
                    val isFromHome =
                        windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                    // While the main animation is still running without a finish-clear, the
                    // activity start is deferred into the cancel callback and posted to the main
                    // thread, so it runs only after the running transition is torn down; the early
                    // return keeps it from starting twice.
                    if (windowElement?.mainAnimNoFinishClear() == true) {
                        // Coming from home, only the window animation is cancelled; any other anim
                        // type cancels every element.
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

                    // With no launch options, the current animation is cancelled before starting;
                    // when options are present the running animation is left alone.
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
    }
}
