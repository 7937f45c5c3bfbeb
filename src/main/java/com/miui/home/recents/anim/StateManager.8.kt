package com.miui.home.recents.anim

import android.util.Log
import com.android.systemui.shared.recents.utilities.Utilities
import com.miui.home.common.recents.event.Event
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.event.GestureRecentMoveEvent
import com.miui.home.recents.event.GestureRecentMoveEventInfo
import com.miui.home.recents.event.GestureRecentUpEvent
import com.miui.home.recents.event.PairTaskClickEventInfo
import com.miui.home.recents.event.PairTaskLaunchEventInfo
import com.miui.home.recents.event.TaskClickEventInfo
import com.miui.home.recents.event.TaskHeaderClickEvent
import com.miui.home.recents.event.TaskLaunchEventInfo
import com.miui.home.recents.event.TaskLaunchForSplitEventInfo
import com.miui.home.recents.messages.ShowApplicationInfoEvent

// StateManager moves the recents screen between its states as events arrive.
// This file holds the idle state and the recent state's event handling.
// Members used here but declared elsewhere in the class:
//
// private State currentState
// private final HashMap<Integer, State> initialEventMap
// private final HashMap<Integer, State> multiInitialEventMap
// final void gotoState(State currentState)
// public final boolean isInitialEvent(Event event)
// public final boolean isMultiInitialEvent(Event event)
// public final void handleTaskLaunched(Event event)
// private final void animToFullScreen(View view)
// public final void initWindowElement()
// public fun createWindowElement(z: Boolean = false)
// public fun cancelAll(s: String, callback: ShellTransitionCallback? = null, callback1: ShellTransitionCallback? = null)
// final class AppState extends State
// final class HomeState extends State
// private static final class InstanceHelper
class StateManager : IStateManager {
    /**
     * Written and read from the main thread inside posted cancel callbacks as well as from the
     * event path, so it is volatile and is reread after each call instead of cached in a local.
     */
    @Volatile
    internal var windowElement: WindowElement<RectFParams>? = null
    private val idleState = IdleState()
    private val homeState = HomeState()
    internal val appState = AppState()
    private val wallpaperElement = BaseWallpaperElement.getInstance()
    private val shortcutMenuLayerElement = ShortcutMenuLayerElement.getInstance()
    private val recentBlurViewElement = RecentBlurViewElement.getInstance()
    private val taskViewsElement = TaskViewsElement.getInstance()

    private inner class IdleState : State() {
        override val stateName = "IdleState"
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            // Only events found in one of the two initial maps leave the idle state. All others
            // are ignored here.
            if (isInitialEvent(event) || isMultiInitialEvent(event)) {
                var nextState: State? = initialEventMap[event.type]

                // The single window map wins when an event type appears in both maps.
                if (nextState == null) {
                    nextState = multiInitialEventMap[event.type]
                }

                // The event is passed on to the new state so the event that caused the switch is
                // also handled by it.
                if (nextState != null) {
                    gotoState(nextState)
                    currentState.handleEvent(event)
                }
            }
        }
    }

    private inner class RecentState : State() {
        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                6202 -> {
                    val recentMoveEvent = event as GestureRecentMoveEvent
                    val recentMoveEventInfo = recentMoveEvent.info as GestureRecentMoveEventInfo
                    // Mode 1 is a drag, mode 2 enters hold and mode 3 leaves hold. Any other mode
                    // changes nothing.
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
                            // The params may be null for some progress values, and then that layer
                            // keeps its current target.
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
                            wallpaperElement.animTo(WallpaperParam.homeStateParams)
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
                            wallpaperElement.animTo(WallpaperParam.recentStateParams)
                            recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)
                        }
                    }
                }
                6203 -> {
                    val listener = event as GestureRecentUpEvent
                    // Lifting toward home, from hold, or in place each end in the idle state once
                    // their animations have been started.
                    if (listener.toHome) {
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                        // The wallpaper only follows the home state when three layer blur is
                        // supported.
                        if (BlurUtilities.isThreeLayerBlurSupported()) {
                            wallpaperElement.animTo(WallpaperParam.homeStateParams)
                        }
                        recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    } else if (listener.isFromHold) {
                        // Both task view targets are started in this order, 14 first and then 10.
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
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.recentStateParams)
                        wallpaperElement.animTo((WallpaperParam.recentStateParams))
                        recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)
                    } else {
                        taskViewsElement.animTo(
                            TaskViewsParams(
                                10
                            )
                        )
                        // Without three layer blur only the task views are animated back.
                        if (BlurUtilities.isThreeLayerBlurSupported()) {
                            shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.recentStateParams)
                            recentBlurViewElement.animTo(RecentBlurParams.recentStateParams)

                        }
                    }
                    gotoState(idleState)
                }
                6201 -> {
                    // A cancel here does not change the state.
                    cancelAll(event.type.toString() + " cancel.")
                }
                7004 -> {
                    val taskViewClickEventInfo = (event as TaskHeaderClickEvent).info
                    // The app info screen is opened through the event bus, and the recents state
                    // ends at once.
                    AsyncTaskExecutorHelper.getEventBus()
                        .post(ShowApplicationInfoEvent(taskViewClickEventInfo.task))
                    gotoState(idleState)
                }
                7001 -> {
                    cancelAll(event.type.toString() + " cancel.")
                    // The blur is sent to its home target after the cancel, so cancelAll does not
                    // stop this animation.
                    recentBlurViewElement.animTo(RecentBlurParams.homeStateParams)
                    gotoState(idleState)
                }
                7005 -> {

                    // A second click while the open-from-recents animation is still running is
                    // dropped, and the state stays Recent rather than moving to the app state.
                    if (windowElement != null && windowElement?.isRecentOpenAnimRunning() == true) {
                        Log.d("AnimStateManager", "handleEvent: launch task repeatedly")
                        return
                    }
                    var needUpdateAnim = false
                    val taskClickEventInfo = event.info as TaskClickEventInfo
                    // A running reusable animation is only redirected to full screen when the
                    // click lands on the same task view it already animates. Any other view, or no
                    // running animation, leaves needUpdateAnim false and starts a fresh launch.
                    if ((windowElement != null) && (windowElement?.isReusefulAnimRunning() == true)) {
                        needUpdateAnim = windowElement?.isSameElement(taskClickEventInfo.taskView)
                            ?: false
                    }
                    Log.d(
                        "AnimStateManager",
                        "handle event Task needUpdateAnim = " + needUpdateAnim + ", windowElement=" + windowElement + ", mainAnimNoFinishClear=" + windowElement?.mainAnimNoFinishClear(),
                    );
                    if (needUpdateAnim) {
                        animToFullScreen(taskClickEventInfo.taskView)
                    } else {
                        // The window element is only rebuilt after cancelAll has called back, and
                        // that work is posted to the main thread, so the new element cannot be
                        // replaced by the cancel that is still finishing.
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
                            // With no window element there is nothing to cancel, so the element is
                            // created and the launch starts at once.
                            createWindowElement()
                            windowElement?.startActivityFromRecents(taskClickEventInfo.taskView)
                        }
                        // These run as soon as the launch is requested, even when the window
                        // element is still waiting on a cancel callback.
                        shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                        wallpaperElement.animTo(WallpaperParam.appStateParams)

                    }
                    // Reached on every path that did not return early, including the reused full
                    // screen animation.
                    gotoState(appState)
                }
                7006 -> {

                    // Same guard against a repeated launch as for a single task click.
                    if (windowElement != null && windowElement?.isRecentOpenAnimRunning() == true) {
                        Log.d("AnimStateManager", "handleEvent: launch task repeatedly")
                        return
                    }
                    // In large screen mode a pair click is also ignored while the pair close to
                    // recent animation runs.
                    if (Utilities.sIsLargeScreenMode) {
                        if (windowElement?.isPairCloseToRecentAnimRunning() == true) {
                            Log.d("AnimStateManager", "handleEvent: PairCloseToRecentAnimRunning")
                            return
                        }
                    }
                    // This check does not depend on large screen mode.
                    if (windowElement?.isWaitingPairCloseToRecent() == true) {
                        Log.d("AnimStateManager", "handleEvent: WaitingPairCloseToRecent")
                        return
                    }

                    var needUpdateAnim = false
                    val pairTaskClickEventInfo = event.info as PairTaskClickEventInfo
                    if ((windowElement != null) && (windowElement?.isReusefulAnimRunning() == true)) {
                        needUpdateAnim = windowElement?.isSameElement(pairTaskClickEventInfo.taskView)
                            ?: false
                    }
                    Log.d("AnimStateManager", "handle event MultiTask click needUpdateAnim = $needUpdateAnim")
                    if (needUpdateAnim) {
                        // The split flag is set before the full screen animation starts, so the
                        // reused animation runs as a split one.
                        if (Utilities.sIsLargeScreenMode && windowElement != null) {
                            windowElement?.setSplitAnim(true)
                        }
                        animToFullScreen(pairTaskClickEventInfo.taskView)
                    } else {
                        // Unlike the single task path, an existing element whose main animation is
                        // already cleared is cancelled without a callback and rebuilt at once.
                        if (windowElement?.mainAnimNoFinishClear() == true) {
                            cancelAll("TaskView click another TaskView.", {
                                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                                    createWindowElement()
                                    windowElement?.clickPairTask(pairTaskClickEventInfo)
                                }
                            })
                        } else {
                            cancelAll("TaskView click another TaskView.")
                            // This rebuild is synchronous, so it may run while the cancel is still
                            // finishing.
                            createWindowElement()
                            windowElement?.clickPairTask(pairTaskClickEventInfo)
                        }
                    }
                    gotoState(appState)
                }
                7014 -> {
                    // The info is cast before cancelAll, so an event with the wrong info type
                    // fails before anything is cancelled.
                    val taskLaunchForSplitEventInfo = event.info as TaskLaunchForSplitEventInfo
                    cancelAll(event.type.toString() + " cancel.")
                    createWindowElement()
                    windowElement?.launchTaskForSplitMode(taskLaunchForSplitEventInfo)
                    gotoState(appState)
                }
                7010 -> {
                    // This uses initWindowElement rather than createWindowElement, and the state
                    // returns to idle instead of app.
                    initWindowElement()
                    windowElement?.launchTask(event.info as TaskLaunchEventInfo)
                    gotoState(idleState)
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                1001 -> {
                    cancelAll(event.type.toString() + " cancel.")
                    // A new IdleState is made here rather than reusing idleState.
                    gotoState(IdleState())
                }
                7018 -> {
                    initWindowElement()
                    windowElement?.launchPairTask(event.info as PairTaskLaunchEventInfo)
                    gotoState(idleState)
                }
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
    }

    companion object {
        /**
         * The setter is private, so only code inside the class can change this flag.
         */
        var ENABLE_MUTI_WINDOWELEMENT = true
            private set
        val instance: StateManager
            get() = InstanceHelper.sInstance
    }
}
