package com.miui.home.recents.anim

import android.util.Log
import android.view.View
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.recents.event.Event
import com.miui.home.common.temp.IStateManager
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherStateManager
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper
import com.miui.home.recents.BaseRecentsImpl
import com.miui.home.recents.IBackGestureBreakController
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.event.GestureHomeMoveEventInfo
import com.miui.home.recents.event.IconClickEventInfo
import com.miui.home.recents.event.WidgetClickEventInfo
import java.lang.ref.WeakReference
import java.util.HashMap

// Holds the home state's gesture, icon and widget click handling, the launch paths,
// the idle state, the widget launch runnable, the recent state and the shared instance holder.
// Members used here but declared elsewhere in the class:
//   private val idleState: IdleState
//   fun cancelAnim(reason: String, z: Boolean, z1: Boolean, callback: ShellTransitionCallback)
//   var pendingIconViewWeakRef: WeakReference<View>?
//   var launchIconRunnable: Runnable?
//   fun gotoState(currentState: State)
//   fun resetState()
//   fun isInitialEvent(event: Event): Boolean
//   fun isMultiInitialEvent(event: Event): Boolean
//   private fun notifyActivityWillStartFromHome()
//   private fun homeClickStart()
//   private fun homeClickEnd()
//   private fun animToFullScreen(view: View)
//   fun onLauncherStartActivity(intent: Intent?, o: Any?, view: View?, info: WidgetClickEventInfo?)
//   inner class AppState : State
class StateManager private constructor() : IStateManager {
    /**
     * Volatile because the element is read from callbacks and posted tasks, and every read here
     * copes with it being null.
     */
    @Volatile
    private var windowElement: WindowElement<RectFParams?>? = null
    private val appState = AppState()
    /**
     * Starts in IdleState, which sends initial events to the states held in the two event maps.
     */
    private var currentState: State = idleState
    private val wallpaperElement: BaseWallpaperElement<WallpaperParam?> = BaseWallpaperElement.getInstance()
    private val shortcutMenuLayerElement: ShortcutMenuLayerElement<ShortcutMenuLayerParams?> = ShortcutMenuLayerElement.getInstance()
    private val recentBlurViewElement: RecentBlurViewElement<RecentBlurParams?> = RecentBlurViewElement.getInstance()
    private val taskViewsElement: TaskViewsElement<TaskViewsParams?> = TaskViewsElement.getInstance()
    private lateinit var initialEventMap: HashMap<Int?, State>
    private lateinit var multiInitialEventMap: HashMap<Int?, State>

    private inner class RecentState : State() {
        override fun getStateName(): String = "RecentState"
    }

    inner class HomeState : State() {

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
                    recentBlurViewElement.animTo(RecentBlurParams.getHomeHoldParams())
                    wallpaperElement.animTo(WallpaperParam.getRecentStateParams())
                }

                4 -> {
                    taskViewsElement.animTo(TaskViewsParams(8, homeMoveEventInfo.params))
                    shortcutMenuLayerElement.animTo(ShortcutMenuLayerParams.getHomeExitHoldStateParams(homeMoveEventInfo.per))
                    recentBlurViewElement.animTo(RecentBlurParams.getHomeExitHoldParams())
                    wallpaperElement.animTo(WallpaperParam.getHomeStateParams())
                }
            }
        }

        private fun onIconClick(event: Event) {
            // While the pair-close-to-home animation runs, the click is dropped entirely, and the
            // state does not move to appState.
            if (windowElement?.isPairCloseToHomeAnimRunning() == true) {
                Log.d("AnimStateManager", "onIconClick: isPairCloseToHomeAnimRunning")
                return
            }

            val getLauncher = Application.getLauncher()
            val stateManager: LauncherStateManager? = if ((getLauncher != null)) getLauncher.getStateManager() else null
            stateManager?.setOverlayScrolling(false)

            // The cast fails with ClassCastException if an icon-click event carries any other info
            // type, so the event type and its info class must stay paired.
            val iconClickEventInfo = event.info as IconClickEventInfo
            val isSameElement = windowElement?.isSameElement(iconClickEventInfo.view)
            Log.d(
                "AnimStateManager",
                "onIconClick windowElement?.isReusefulAnimRunning()=" + windowElement?.isReusefulAnimRunning() +
                        ", windowElement?.isSameElement(info.view)=" + isSameElement
            )
            // Reuse is decided before launching: a running reusable animation on the same view is
            // expanded to full screen instead of starting the activity again.
            if (windowElement?.isReusefulAnimRunning() == true) {
                if (isSameElement == true) {
                    animToFullScreen(iconClickEventInfo.view)
                } else {
                    notifyActivityWillStartFromHome()
                    launchIconView(iconClickEventInfo, "Icon click another App.")
                }
            } else {
                launchIconView(iconClickEventInfo, "Icon click without recent.")
            }
            // Every path past the early return ends in appState, whether the view was reused or a
            // new launch was started.
            this@StateManager.gotoState(this@StateManager.appState)
        }

        private fun onWidgetClick(widgetClickEventInfoEvent: Event) {
            if (windowElement?.isPairCloseToHomeAnimRunning() == true) {
                return
            }
            val info: WidgetClickEventInfo =
                widgetClickEventInfoEvent.info as WidgetClickEventInfo
            val widgetClickEventInfoView: View? = info.viewRef?.get()
            // A widget whose view has already been collected cannot be matched against the running
            // animation, so it takes the plain launch path.
            if (widgetClickEventInfoView == null ||
                windowElement?.isReusefulAnimRunning() != true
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

        private fun launchIconView(info: IconClickEventInfo, reason: String) {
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
                // With no window element there is no animation to cancel, so the activity starts
                // at once.
                onLauncherStartActivity(info.intent, info.tag, info.view)
            } else {
                val currentLauncherTargetView = windowElement?.getLauncherTargetView()
                val clickView = info.view
                MiuiHomeLog.debug(
                    "AnimStateManager",
                    "launchIconView current= $currentLauncherTargetView, click= $clickView"
                )
                // Stored before cancelAnim so that LaunchIconTask, run after the transition
                // callback, finds the runnable to execute.
                launchIconRunnable = LaunchIconClickRunnable(info, this@StateManager)
                // A status-bar icon target is handled as if it were the same element, so the
                // cancel keeps the reuse behaviour for it too.
                val isSameElement =
                    (windowElement?.isSameElement(info.view) == true) ||
                            (windowElement?.getLauncherTargetView() is StatusBarIconTypeAnimTarget)
                this@StateManager.cancelAnim(
                    reason,
                    isSameElement,
                    true
                ) {
                    Log.d("AnimStateManager", "launchIconView: managerTransitionCallback")
                    // The callback may arrive off the main thread, so the launch is posted to the
                    // main executor.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(LaunchIconTask(this@StateManager))
                }
            }
        }

        private fun launchWidgetView(
            widgetClickEventInfo: WidgetClickEventInfo,
            reason: String
        ) {
            // The fill-in intent's component takes precedence, and the intent's creator package is
            // only a fallback; an empty result skips the scenario state.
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
            // Only an unfinished main animation goes through the asynchronous cancel; otherwise
            // the element is cancelled, the state reset and the widget launched synchronously.
            if (windowElement?.mainAnimNoFinishClear() == true) {
                homeClickStart()
                // homeClickStart is called here and paired with homeClickEnd in
                // LaunchWidgetRunnable, so the click window stays open until the posted launch
                // runs.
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
    }

    private inner class IdleState : State() {
        private val stateName = "IdleState"

        override fun getStateName(): String = stateName

        override fun handleEvent(event: Event) {
            super.handleEvent(event)
            // The plain map is looked up first, so when a type appears in both maps the
            // initialEventMap entry wins.
            if (isInitialEvent(event) || isMultiInitialEvent(event)) {
                var state: State? = initialEventMap.get(event.type)
                if (state == null) {
                    state = multiInitialEventMap.get(event.type)
                }
                if (state != null) {
                    // The new state is entered before the event is forwarded, so the event is
                    // handled by that state rather than by IdleState.
                    gotoState(state)
                    currentState.handleEvent(event)
                }
            }
        }
    }

    private inner class LaunchIconTask(private val manager: StateManager) : Runnable {

        override fun run() {
            // The touch context is released through the shared instance and not through manager;
            // the two are the same object only because the instance is a singleton.
            instance.releaseTouchContext()
            // If no runnable is stored the launch is skipped, but the secure activity start is
            // still triggered.
            if (launchIconRunnable != null) {
                launchIconRunnable!!.run()
            }
            Log.i("AnimStateManager", "launchBySystem")
            Application.getInstance().triggerSecureActivityStart(false)
        }
    }

    internal inner class LaunchIconClickRunnable(
        private val mIconClickEventInfo: IconClickEventInfo,
        private val manager: StateManager
    ) : Runnable {


        override fun run() {
            Log.i("AnimStateManager", "launchApp,mIconClickEventInfo=$mIconClickEventInfo")
            pendingIconViewWeakRef = WeakReference(mIconClickEventInfo.view)
            // With several window elements enabled the state is reset before the launch, so an
            // earlier element does not stay current.
            if (ENABLE_MUTI_WINDOWELEMENT) {
                resetState()
            }
            homeClickStart()
            val launcher = Application.getLauncher()
            val launcherStateManager = launcher?.getStateManager()
            // In multi-window mode the launcher state is forced to NORMAL before the system
            // launch.
            if (launcher != null && launcher!!.isInMultiWindowMode()) {
                if (LauncherStateManager.DEBUG) {
                    Log.d(
                        "AnimStateManager",
                        "launchApp: homeClickEnd in multiwindow mode, use launchbysystem"
                    )
                }
                launcherStateManager?.setState(CloseState.NORMAL)
            }
            onLauncherStartActivity(
                mIconClickEventInfo.intent,
                mIconClickEventInfo.tag,
                mIconClickEventInfo.view,
                null
            )
            // Closes the click window opened by homeClickStart above; onLauncherStartActivity runs
            // between the two calls.
            homeClickEnd()
        }
    }

    inner class LaunchWidgetRunnable(private val widgetClickEventInfo: WidgetClickEventInfo) :
        Runnable {

        override fun run() {
            // Reset, launch, then appState: gotoState comes after the launch so the reset does not
            // undo it.
            resetState()
            onLauncherStartActivity(null, null, null, widgetClickEventInfo)
            gotoState(appState)
            homeClickEnd()
        }
    }

    /**
     * The holder object is initialized on first access to instance, which gives a lazy,
     * thread-safe singleton without locking.
     */
    private object InstanceHelper {
        val sInstance: StateManager = StateManager()
    }

    companion object {
        /**
         * The setter is private and nothing shown assigns it, so this flag stays true.
         */
        var ENABLE_MUTI_WINDOWELEMENT = true
            private set

        val instance: StateManager get() = InstanceHelper.sInstance
    }
}
