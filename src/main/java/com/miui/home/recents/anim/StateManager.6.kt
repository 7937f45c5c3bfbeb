package com.miui.home.recents.anim

import android.graphics.RectF
import android.util.Log
import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.FolderScrollEventInfo
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.event.ClickClosingDynamicIslandEvent
import com.miui.home.recents.event.ClickDynamicIslandEvent
import com.miui.home.recents.event.ClickDynamicIslandEventInfo
import com.miui.home.recents.event.ClickOpeningDynamicIslandEvent
import com.miui.home.recents.event.DrawerScrollInfo
import com.miui.home.recents.event.FinishInterruptAnimEventInfo
import com.miui.home.recents.event.FocusNotifyIconClickEventInfo
import com.miui.home.recents.event.GestureHomeStartTaskEvent
import com.miui.home.recents.event.GestureHomeToHomeEventInfo
import com.miui.home.recents.event.StartActivityEventInfo
import com.miui.home.recents.event.TaskLaunchEventInfo
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.StateNotifyUtils

class StateManager private constructor() : IStateManager {
    companion object {
        private const val TAG = "AnimStateManager"
        var ENABLE_MUTI_WINDOWELEMENT: Boolean = !DeviceLevelUtils.isUseSimpleAnim() && !DeviceLevelUtils.isLowLevelOrLiteDevice()
            private set
        val instance: StateManager
            get() = InstanceHelper.sInstance
    }

    /**
     * Volatile because dynamic island runnables and shell transition callbacks read and replace
     * this element outside the event handler; each use goes through ?. so a null element turns the
     * call into a no-op.
     */
    @Volatile private var windowElement: WindowElement<RectFParams>? = null
    private val idleState: IdleState = IdleState()
    private val appState: AppState = AppState()
    private val wallpaperElement: BaseWallpaperElement<WallpaperParam> = BaseWallpaperElement.getInstance()
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams> = ShortcutMenuLayerElement.getInstance()
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams> = RecentBlurViewElement.getInstance()
    private val taskViewsElement: TaskViewsElement<TaskViewsParams> = TaskViewsElement.getInstance()

    private inner class IdleState : State() {
        override val stateName: String
            get() {
                return "IdleState"
            }
    }

    private inner class AppState : State() {
        override val stateName: String
            get() {
                return "AppState"
            }
    }

    private inner class HomeState : State() {
        override val stateName: String
            get() {
                return "HomeState"
            }

        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            when (event.type) {
                // EVENT_TASK_LAUNCH
                7010 -> {
                    // Only acts when no element exists yet; if one is already present, the launch
                    // is left to it and the state stays HomeState.
                    if (windowElement == null) {
                        Log.w(TAG, "handle EVENT_TASK_LAUNCH in HomeState when windowElement is null")
                        // The element must exist before launchTask, otherwise the ?. call below
                        // would silently do nothing.
                        initWindowElement()
                        windowElement?.launchTask(event.info as TaskLaunchEventInfo)
                        gotoState(idleState)
                    }
                }
                7011 -> {
                    handleTaskLaunched(event)
                }
                2004, 2006, 2007, 2008, 2009, 2010, 2012, 2015, 2016 -> {
                    cancelWindowElementAnimIfRunning(event)
                }
                2002 -> {
                    cancelWindowElementAnimIfRunning(event)
                    shortcutMenuLayerElement.skipAnimToEnd()
                }
                // EVENT_DRAWER_SCROLL
                2003 -> {
                    val scrollInfo = event.info as DrawerScrollInfo
                    // Cancels everything only while the window animation runs and the drawer was
                    // force-stopped or the target view no longer fits inside it; in every other
                    // case only the old list is cancelled.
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
                    // Cancels everything only when the animation runs, the target view lies
                    // outside the folder grid bounds, and the launcher reports that view as inside
                    // a folder; a null launcher falls through to cancelOldList.
                    if (windowElement?.isRunning == true && isViewShowComplete(folderScrollInfo.folderGridViewTop, folderScrollInfo.folderGridViewBottom) && launcher != null && launcher.isViewInFolder(windowElement?.launcherTargetView)) {
                        cancelAll("${event.type} outside cancel.")
                    } else {
                        cancelOldList("${event.type} EVENT_FOLDER_SCROLL.")
                    }
                }
                2013 -> {
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                    gotoState(idleState)
                }
                6101 -> {
                    cancelWindowElementAnimIfRunning(event)
                    taskViewsElement.onGestureHomeDown()
                    shortcutMenuLayerElement.removeExitOverviewEndListener()
                }
                6102 -> {
                    onGestureHomeMove(event)
                }
                6103 -> {
                    val eventInfo = event.info as GestureHomeToHomeEventInfo
                    shortcutMenuLayerElement.addExitOverviewEndListener()
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeStateParams())
                    recentBlurViewElement.animTo(RecentBlurParams.getHomeStateParams())
                    wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                    val taskViewInfo = eventInfo.taskViewInfo
                    // Task views are animated only when the gesture carries task view info; the
                    // shortcut menu, blur and wallpaper go to home values either way.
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
                6105 -> {
                    taskViewsElement.setTaskViewParamsInfo((event as GestureHomeStartTaskEvent).taskViewParamsInfo)
                    // The previous animation is cancelled before createWindowElement, so the old
                    // element is stopped before the new one is animated to the event's rect.
                    windowElement?.cancelAnim("start task")
                    createWindowElement()
                    windowElement?.animTo(event.rectFParams)
                    // After a start task gesture, later events are handled in AppState, not
                    // HomeState.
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
         * A running window animation cancels everything; otherwise only the old list is cancelled.
         * The reason string carries the state name and event type for the log.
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
            val launcherTargetView = windowElement?.launcherTargetView
            // Example: with bounds top=100, bottom=800, a view spanning 50..300 gives true because
            // 50 < 100, and a view spanning 150..700 gives false. A null element or view gives
            // false.
            return launcherTargetView != null && (launcherTargetView.top < top || launcherTargetView.bottom > bottom)
        }
    }

    private inner class CommonState : State() {

        private fun onClickClosingDynamicIsland(event: Event) {
            if (event is ClickClosingDynamicIslandEvent) {
                // The interrupt is deferred through the helper, so an opening click that runs
                // removeFinishAnimRunnable before it fires drops this cancel.
                DynamicIslandAnimInterruptHelper.postFinishAnimRunnable(Runnable {
                    windowElement?.cancelAnimWithoutEndAndEndListener()
                    windowElement?.sendWindowInterruptInfoToRemote()
                })
            }
        }

        private fun onClickOpeningDynamicIsland(event: Event) {
            if (event is ClickOpeningDynamicIslandEvent) {
                // Drops any pending closing runnable so it cannot cancel the animation this
                // opening click restarts.
                DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
                val interruptInfo = event.interruptInfo
                val launcher: BaseLauncher? = Application.getLauncher()
                val remoteTargetSet: RemoteAnimationTargetSet? = windowElement?.getRemoteTargetSet()
                // With a recents transition still alive, the existing window is re-targeted to
                // full screen; otherwise, given a launcher, a fresh activity start continues using
                // the user id taken from the first remote target.
                if (windowElement?.getHasRecentTransition() == true) {
                    Log.d(TAG, "onDynamicIslandInterruptedByDesktop: $interruptInfo")
                    val windowParams = WindowAnimParamsProvider.getOpeningWindowParamsFromInterruptInfo(interruptInfo, remoteTargetSet)
                    windowElement?.animTo(windowParams)
                    windowElement?.onRecentAnimToFullScreen()
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                    wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                    recentBlurViewElement.animTo(RecentBlurParams.getAppStateParams())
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
                // Drops any pending closing runnable first so it cannot fire after the transition
                // is finished here.
                DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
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

        private fun onFocusNotifyIconClick(event: Event) {
            val eventInfo = event.info as FocusNotifyIconClickEventInfo
            // Reuses the running animation only when it belongs to the same notification package;
            // any other click cancels and restarts through onContinueStartActivityAnim.
            if (windowElement?.isReusefulAnimRunning == true && eventInfo.pkgName == windowElement?.notifyPackage) {
                val openingWindowParams = WindowAnimParamsProvider.getRecentOpeningWindowParams(true, null, RectF(StatusBarIconTypeAnimHelper.mRect))
                windowElement?.animTo(openingWindowParams)
                windowElement?.onRecentAnimToFullScreen()
                shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getAppStateParams())
                wallpaperElement.animTo(WallpaperParam.getAppStateParams())
                recentBlurViewElement.animTo(RecentBlurParams.getAppStateParams())
                StateNotifyUtils.sendStateToRemote(Application.getLauncher(), "noStartActivityAppOpen", "gesture")
            } else {
                onContinueStartActivityAnim(eventInfo, "onFocusNotifyIconClick")
            }
            // Both branches end in AppState, even when the restart is still waiting on the shell
            // callback.
            gotoState(appState)
        }


        private fun onContinueStartActivityAnim(eventInfo: FocusNotifyIconClickEventInfo, tag: String) {
            if (windowElement?.mainAnimNoFinishClear() == true) {
                cancelAnim(tag, callback = ShellTransitionCallback {
                    // The callback may arrive off the main thread, so the reset and restart are
                    // posted to the main executor; resetState runs before notifyFocusStartActivity
                    // creates the new element.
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

        private fun notifyFocusStartActivity(pkgName: String) {
            createWindowElement()
            windowElement?.setNotifyPackage(pkgName)
            MiuiSystemUiProxyWrapper.onContinueStartActivityAnim()
        }

        /**
         * Each non-null field of info starts its own launch path, so one event can start more than
         * one activity.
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

    private object InstanceHelper {
        /**
         * Created once, on first read of instance; the JVM initializes the holder object lazily
         * and thread-safely, so every caller shares this one StateManager.
         */
        val sInstance: StateManager = StateManager()
    }

}
