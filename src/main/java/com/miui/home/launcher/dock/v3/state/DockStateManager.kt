/*
 * Turns callbacks from launcher services into events for two state charts, a main one and a
 * desktop one. The callbacks come from gestures, drawer, folder, workspace, uninstall, recents,
 * shortcut menu, control panel and split screen. The main chart is given mainStateObserver, which
 * forwards desktop-related events to the desktop chart and publishes a State into a behavior
 * subject. Callers and the split screen manager read that State. Both charts and the split screen
 * manager are handed one shared Transaction subject, whose single subscriber executes each
 * transaction. Construction starts the main chart and registers every listener; destroy() must be
 * called to unregister them and release the charts.
 */
package com.miui.home.launcher.dock.v3.state

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.home.launcher.Application
import com.miui.home.launcher.DragController
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.BeginEditFolder
import com.miui.home.launcher.dock.v3.BeginUninstall
import com.miui.home.launcher.dock.v3.ClickCreateSameWindow
import com.miui.home.launcher.dock.v3.ClickSmallWindow
import com.miui.home.launcher.dock.v3.CloseDrawer
import com.miui.home.launcher.dock.v3.CloseFolder
import com.miui.home.launcher.dock.v3.ControlPanelStatusEvent
import com.miui.home.launcher.dock.v3.DisableEdit
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.DrawerProgress
import com.miui.home.launcher.dock.v3.EnableEdit
import com.miui.home.launcher.dock.v3.EndEditFolder
import com.miui.home.launcher.dock.v3.EndUninstall
import com.miui.home.launcher.dock.v3.EnterDesktop
import com.miui.home.launcher.dock.v3.ExitDesktop
import com.miui.home.launcher.dock.v3.GestureHolding
import com.miui.home.launcher.dock.v3.GestureStart
import com.miui.home.launcher.dock.v3.GestureToApp
import com.miui.home.launcher.dock.v3.GestureToHome
import com.miui.home.launcher.dock.v3.GestureToRecent
import com.miui.home.launcher.dock.v3.HideDock
import com.miui.home.launcher.dock.v3.LaptopModeChange
import com.miui.home.launcher.dock.v3.LaunchAIAssistant
import com.miui.home.launcher.dock.v3.LaunchApp
import com.miui.home.launcher.dock.v3.LaunchGlobalSearch
import com.miui.home.launcher.dock.v3.LauncherStart
import com.miui.home.launcher.dock.v3.LauncherStop
import com.miui.home.launcher.dock.v3.OpenDrawer
import com.miui.home.launcher.dock.v3.OpenFolder
import com.miui.home.launcher.dock.v3.OrientationChanged
import com.miui.home.launcher.dock.v3.OverlayScroll
import com.miui.home.launcher.dock.v3.RecentTaskMenuChange
import com.miui.home.launcher.dock.v3.RecentViewAnimationComplete
import com.miui.home.launcher.dock.v3.RecentViewHide
import com.miui.home.launcher.dock.v3.RecentViewShow
import com.miui.home.launcher.dock.v3.SimpleLifecycleOwner
import com.miui.home.launcher.dock.v3.SoscReturnHome
import com.miui.home.launcher.dock.v3.WindowFocusChanged
import com.miui.home.launcher.dock.v3.WorkspaceScale
import com.miui.home.launcher.dock.v3.disposeOnDestroy
import com.miui.home.launcher.dock.v3.merge
import com.miui.home.launcher.dock.v3.dependencies.ControlPanelStatusListener
import com.miui.home.launcher.dock.v3.dependencies.ControlPanelStatusService
import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragService
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.DrawerStatusListener
import com.miui.home.launcher.dock.v3.dependencies.DrawerStatusService
import com.miui.home.launcher.dock.v3.dependencies.FolderStatusListener
import com.miui.home.launcher.dock.v3.dependencies.FolderStatusService
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcher
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureListener
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputService
import com.miui.home.launcher.dock.v3.dependencies.ShortcutMenuListener
import com.miui.home.launcher.dock.v3.dependencies.ShortcutMenuService
import com.miui.home.launcher.dock.v3.dependencies.SoscSplitScreenListenerWrapper
import com.miui.home.launcher.dock.v3.dependencies.TouchEventDispatcher
import com.miui.home.launcher.dock.v3.dependencies.UninstallStatusListener
import com.miui.home.launcher.dock.v3.dependencies.UninstallStatusService
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusListener
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusService
import com.miui.home.launcher.dock.v3.state.partial.DesktopParam
import com.miui.home.launcher.dock.v3.state.partial.DesktopStateManagerFactory
import com.miui.home.launcher.dock.v3.state.partial.MainStateManagerFactory
import com.miui.home.launcher.dock.v3.state.partial.MainStateObserver
import com.miui.home.launcher.dock.v3.state.partial.RecentParam
import com.miui.home.launcher.dock.v3.state.partial.SplitScreenStateManager
import com.miui.home.launcher.dock.v3.view.DockTouchMoveHelper
import com.miui.home.launcher.dock.v3.view.DockViewManager
import com.miui.home.launcher.dock.v3.view.DockWindowManager
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.statechart.Reason
import com.miui.home.launcher.statechart.StateChart
import com.miui.home.recents.RecentsListener
import com.miui.home.recents.RecentsService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Serves as its own LifecycleOwner, starting RESUMED and destroyed only by destroy(). The
 * Disposable returned by subscribe in init is not kept; that subscription is tied to this
 * lifecycle through disposeOnDestroy(this) instead.
 */
@SuppressLint("CheckResult")
class DockStateManager(
    private val launcher: Launcher,
    private val dockConfig: DockConfig,
    private val dockViewManager: DockViewManager,
    private val dockWindowManager: DockWindowManager,
    private val dockContentWidth: Observable<Int>,
    private val parentLifecycleOwner: LifecycleOwner,
    private val globalGestureDispatcher: GlobalGestureDispatcher?,
    private val keyboardInputService: KeyboardInputService?,
    private val touchEventDispatcher: TouchEventDispatcher,
    private val soscController: DockSoscSplitScreenController,
    private val recentsService: RecentsService,
    private val drawerStatusService: DrawerStatusService,
    private val folderStatusService: FolderStatusService,
    private val workspaceStatusService: WorkspaceStatusService,
    private val uninstallStatusService: UninstallStatusService,
    private val controlPanelStatusService: ControlPanelStatusService,
    private val dockItemWindowDragService: DockItemWindowDragService,
    private val shortcutMenuService: ShortcutMenuService,
) : LifecycleOwner {

    companion object {
        private const val TAG = "Dock_StateManager"
    }

    /**
     * Main-looper handler used for the delayed recent-menu dismiss and the posted split-screen
     * return-home event; destroy() drops every pending callback on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Listeners here reference mainStateManager and desktopStateManager, which are initialized
     * further down. This works only because registration happens in init, after every property
     * initializer has run. Moving a registration into a property initializer would expose an
     * uninitialized chart.
     */
    private val globalGestureListener = object : GlobalGestureListener {
        override fun onStartGesture(triggerMode: GestureTriggerMode) {
            mainStateManager.sendEvent(GestureStart(triggerMode))
        }

        override fun onHolding(triggerMode: GestureTriggerMode) {
            // The trigger mode is not passed on; every holding callback sends the same
            // GestureHolding event.
            mainStateManager.sendEvent(GestureHolding())
        }

        override fun onChangeToGesture(triggerMode: GestureTriggerMode, gesture: GlobalGesture, appIndex: Int) {
            // A half-app trigger switching to app mode sends nothing. HALF_APP with HomeMode still
            // sends GestureToHome(HALF_APP), and any other mode with AppMode sends
            // GestureToApp(appIndex).
            if (triggerMode == GestureTriggerMode.HALF_APP && gesture == GlobalGesture.AppMode) {
                return
            }

            // Used as an expression, this when must cover every GlobalGesture case, so a new
            // gesture value needs a branch here before the code compiles.
            val event = when (gesture) {
                GlobalGesture.HomeMode -> GestureToHome(triggerMode)
                GlobalGesture.RecentMode -> GestureToRecent()
                GlobalGesture.AppMode -> GestureToApp(appIndex)
            }

            mainStateManager.sendEvent(event)
        }
    }

    /**
     * Progress and close reach only the desktop chart. Open is sent to the desktop chart first and
     * then to the main chart.
     */
    private val drawerStatusListener = object : DrawerStatusListener {
        override fun onDrawerProgress(progress: Float) {
            desktopStateManager.sendEvent(DrawerProgress(progress))
        }

        override fun onDrawerOpen() {
            desktopStateManager.sendEvent(OpenDrawer())
            mainStateManager.sendEvent(OpenDrawer())
        }

        override fun onDrawerClose() {
            desktopStateManager.sendEvent(CloseDrawer())
        }
    }

    /**
     * Every folder callback goes only to the desktop chart, one event per callback with no
     * filtering.
     */
    private val folderStatusListener = object : FolderStatusListener {
        override fun onFolderOpen() {
            desktopStateManager.sendEvent(OpenFolder())
        }

        override fun onFolderClose() {
            desktopStateManager.sendEvent(CloseFolder())
        }

        override fun onBeginEditFolder() {
            desktopStateManager.sendEvent(BeginEditFolder())
        }

        override fun onEndEditFolder() {
            desktopStateManager.sendEvent(EndEditFolder())
        }
    }

    /**
     * Scale, overlay scroll and edit-panel changes go to the desktop chart; only the laptop-mode
     * change goes to the main chart.
     */
    private val workspaceStatusListener = object : WorkspaceStatusListener {
        override fun onScale(scale: Float) {
            desktopStateManager.sendEvent(WorkspaceScale(scale))
        }

        override fun onOverlayScrollChange(offset: Float) {
            desktopStateManager.sendEvent(OverlayScroll(offset))
        }

        override fun onEditPanelShow() {
            desktopStateManager.sendEvent(EnableEdit())
        }

        override fun onEditPanelHide() {
            desktopStateManager.sendEvent(DisableEdit())
        }

        override fun onLaptopModeChange(isLaptopMode: Boolean) {
            mainStateManager.sendEvent(LaptopModeChange(isLaptopMode))
        }
    }

    /**
     * Both paths into uninstalling, a drag entering the target or the dialog showing, send
     * BeginUninstall. Both ways out send EndUninstall, so the desktop chart sees the same event
     * pair whichever path was taken.
     */
    private val uninstallStatusListener = object : UninstallStatusListener {
        override fun onDragEnter() {
            desktopStateManager.sendEvent(BeginUninstall())
        }

        override fun onDragExit() {
            desktopStateManager.sendEvent(EndUninstall())
        }

        override fun onUninstallDialogShow() {
            desktopStateManager.sendEvent(BeginUninstall())
        }

        override fun onUninstallDialogDismiss() {
            desktopStateManager.sendEvent(EndUninstall())
        }
    }

    private val recentsListener = object : RecentsListener {
        // Sends the menu-closed event only after the delay, so a quick dismiss followed by another
        // recents callback never reports the menu as closed.
        private val recentTaskMenuDismissRunnable = Runnable {
            mainStateManager.sendEvent(RecentTaskMenuChange(false))
        }
        // Delay in milliseconds before a task-menu dismiss is reported.
        private val delayTime = 100L

        override fun onRecentViewShow() {
            Log.d(TAG, "RecentsListener onRecentViewShow")
            // Every recents callback cancels a pending dismiss first. For example, a dismiss at
            // t=0 followed by onRecentViewShow at t=50 ms removes the runnable, so the chart gets
            // RecentViewShow but never RecentTaskMenuChange(false).
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            mainStateManager.sendEvent(RecentViewShow())
        }

        override fun onRecentViewHide() {
            Log.d(TAG, "RecentsListener onRecentViewHide")
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            mainStateManager.sendEvent(RecentViewHide())
        }

        override fun onRecentViewAnimationComplete() {
            Log.d(TAG, "RecentsListener onRecentViewAnimationComplete")
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            mainStateManager.sendEvent(RecentViewAnimationComplete())
        }

        override fun onRecentTaskMenuShow() {
            Log.d(TAG, "RecentsListener onRecentTaskMenuShow")
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            mainStateManager.sendEvent(RecentTaskMenuChange(true))
        }

        override fun onRecentTaskMenuDismiss() {
            Log.d(TAG, "RecentsListener onRecentTaskMenuDismiss")
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            // Removing before posting restarts the 100 ms window on repeated dismisses, so at most
            // one delayed false event is pending at a time.
            handler.postDelayed(recentTaskMenuDismissRunnable, delayTime)
        }

        override fun onRecentClickAppDetail() {
            Log.d(TAG, "RecentsListener onRecentClickAppDetail")
            handler.removeCallbacks(recentTaskMenuDismissRunnable)
            mainStateManager.sendEvent(LaunchApp())
        }
    }

    /**
     * The component name is ignored; opening app details is reported as the same LaunchApp event
     * used for launcher item clicks.
     */
    private val shortcutMenuListener = object : ShortcutMenuListener {
        override fun onClickAppDetail(componentName: ComponentName) {
            mainStateManager.sendEvent(LaunchApp())
        }

        override fun onClickSmallWindow() {
            mainStateManager.sendEvent(ClickSmallWindow())
        }

        override fun onClickCreateSameWindow() {
            mainStateManager.sendEvent(ClickCreateSameWindow())
        }
    }

    private val controlPanelStatusListener = object : ControlPanelStatusListener {
        override fun onPanelExpanded(expanded: Boolean) {
            mainStateManager.sendEvent(ControlPanelStatusEvent(expanded))
        }
    }

    /**
     * Own lifecycle, merged with the parent's in bindLauncherLifecycle and bound to the
     * transaction subscription in init.
     */
    private val lifecycleOwner = SimpleLifecycleOwner(Lifecycle.State.RESUMED)
    /**
     * Shared by both charts, the split screen manager and onNavigationBarChanged. Because it is a
     * BehaviorSubject, only the latest transaction is kept for a new subscriber. With no scheduler
     * applied, each transaction executes on whatever thread calls onNext.
     */
    private val transactionConsumer = BehaviorSubject.create<Transaction>()
    /**
     * One composer is shared by every producer of transactions, built around the same view
     * manager.
     */
    private val transactionComposer = TransactionComposer(dockViewManager)
    /**
     * Disposed in destroy(); the gesture dispatcher it receives may be null.
     */
    private val touchMoveHelper = DockTouchMoveHelper(dockViewManager.dockView, touchEventDispatcher, globalGestureDispatcher)
    /**
     * Starts at HOME_STATE and is written only by mainStateObserver. It is read by state,
     * observeState() and the split screen manager.
     */
    private val stateSubject = BehaviorSubject.createDefault(State.HOME_STATE)

    private val mainStateObserver = object : MainStateObserver {
        override fun onEnterDesktop(param: DesktopParam) {
            // The desktop chart gets EnterDesktop before HOME_STATE is published, so state
            // observers run after the desktop chart has handled entry.
            desktopStateManager.sendEvent(EnterDesktop())
            stateSubject.onNext(State.HOME_STATE)
        }

        // Leaving the desktop publishes no State; the value stays HOME_STATE until the main chart
        // reports entering recents or an app.
        override fun onExitDesktop() {
            desktopStateManager.sendEvent(ExitDesktop())
        }

        override fun onEnterRecent(param: RecentParam) {
            // Entering recents ends any folder editing on the desktop chart before RECENT_STATE is
            // published.
            desktopStateManager.sendEvent(EndEditFolder())
            stateSubject.onNext(State.RECENT_STATE)
        }

        override fun onEnterApp() {
            stateSubject.onNext(State.APP_STATE)
        }
    }

    private val soscSplitScreenListener = object : SoscSplitScreenListenerWrapper {

        override fun onSoScStateChanged(
            splittingScreenBoundsRect: Rect,
            sidebarBoundsRect: Rect,
            windowBoundsRect: Rect,
            state: Int,
            topOrLeftTaskInfo: ActivityManager.RunningTaskInfo?,
            bottomOrRightTaskInfo: ActivityManager.RunningTaskInfo?,
            isHide: Boolean,
            reason: Int,
            layoutDirection: Int,
            isDragToReplace: Boolean
        ) {
            // Only the state value -3, and only while the recent view is not showing, leads to
            // SoscReturnHome; all other arguments are ignored. The event is posted rather than
            // sent, so the chart handles it on the main looper after this callback returns.
            if (state == -3 && !recentsService.isRecentViewShowing) {
                handler.post { mainStateManager.sendEvent(SoscReturnHome()) }
            }
        }
    }

    /**
     * Cleared before each orientation lock and released in destroy().
     */
    private val orientationController = LauncherOrientationController(launcher)
    /**
     * Throws at construction if the launcher has no drag controller yet, so this class must be
     * built after the launcher sets one up.
     */
    private val dragController: DragController = launcher.getDragController()!!

    /**
     * Receives the shared transaction subject and composer. Its events come from the status
     * listeners above and from mainStateObserver.
     */
    private val desktopStateManager = DesktopStateManagerFactory.create(
        soscController, transactionConsumer, transactionComposer, dragController, dockConfig
    )

    /**
     * Given mainStateObserver, through which it drives the State subject and the desktop chart. It
     * is started by run() in init before any listener is registered.
     */
    internal val mainStateManager: StateChart = MainStateManagerFactory.create(
        dockConfig,
        transactionConsumer,
        transactionComposer,
        parentLifecycleOwner,
        soscController,
        touchMoveHelper,
        globalGestureDispatcher,
        keyboardInputService,
        recentsService,
        dockItemWindowDragService,
        orientationController,
        mainStateObserver,
        workspaceStatusService,
    )

    /**
     * Follows the main state through stateSubject and sizes against the dock content width stream.
     */
    private val splitScreenManager = SplitScreenStateManager(
        dockWindowManager = dockWindowManager,
        transactionConsumer = transactionConsumer,
        transactionComposer = transactionComposer,
        soscController = soscController,
        dockContentWidth = dockContentWidth.doOnNext {
            // Logs each width value that reaches the split screen manager's subscription; values
            // pass through unchanged.
            Log.d(TAG, "dockContentWidth changed to $it")
        },
        stateObserver = stateSubject,
    )

    override val lifecycle: Lifecycle
        get() = lifecycleOwner.lifecycle

    /**
     * Never null here, since the subject is created with HOME_STATE as its default value.
     */
    val state: State
        get() = stateSubject.value!!

    /**
     * hide() stops callers from casting back to the subject and pushing states. A new subscriber
     * first gets the current value. distinctUntilChanged drops repeats, so entering the desktop
     * twice emits HOME_STATE once.
     */
    fun observeState(): Observable<State> {
        return stateSubject.hide()
            .distinctUntilChanged()
    }

    enum class State {
        HOME_STATE,
        RECENT_STATE,
        APP_STATE,
    }

    init {
        // The chart is started before any listener is registered, so no service callback can reach
        // it before it runs.
        mainStateManager.run()
        globalGestureDispatcher?.addGestureListener(globalGestureListener)
        drawerStatusService.addStatusListener(drawerStatusListener)
        folderStatusService.addStatusListener(folderStatusListener)
        workspaceStatusService.addStatusListener(workspaceStatusListener)
        uninstallStatusService.addStatusListener(uninstallStatusListener)
        controlPanelStatusService.addListener(controlPanelStatusListener)
        recentsService.addListener(recentsListener)
        shortcutMenuService.addListener(shortcutMenuListener)
        soscController.addSoscSplitScreenListener(soscSplitScreenListener)
        bindLauncherLifecycle()

        // Subscribed after the chart has started, so a transaction emitted during run() is still
        // executed if it is the latest one, since the BehaviorSubject replays it; any earlier ones
        // are not.
        transactionConsumer.compose(
            disposeOnDestroy(this)
        ).subscribe({
            it.execute()
        }, {
            // Once this error callback runs the subscription is finished, and later transactions
            // are no longer executed.
            Log.e(TAG, "transactionConsumer subscribe onError", it)
        })

        Log.d(TAG, "main state chart UML: ${mainStateManager.toUmlDiagram()}")
    }

    /**
     * Pending handler callbacks are dropped first, so a delayed dismiss or posted return-home
     * cannot reach a released chart. Listeners are unregistered before the lifecycle is destroyed
     * and the managers are released.
     */
    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        touchMoveHelper.dispose()
        globalGestureDispatcher?.removeGestureListener(globalGestureListener)
        drawerStatusService.removeStatusListener(drawerStatusListener)
        folderStatusService.removeStatusListener(folderStatusListener)
        workspaceStatusService.removeStatusListener(workspaceStatusListener)
        uninstallStatusService.removeStatusListener(uninstallStatusListener)
        controlPanelStatusService.removeListener(controlPanelStatusListener)
        recentsService.removeListener(recentsListener)
        shortcutMenuService.removeListener(shortcutMenuListener)
        soscController.removeSoscSplitScreenListener(soscSplitScreenListener)

        // Destroying the own lifecycle comes before the releases; this is the lifecycle the
        // transaction subscription is bound to.
        lifecycleOwner.destroy()
        splitScreenManager.release()
        desktopStateManager.release(Reason.default)
        mainStateManager.release(Reason.default)
        orientationController.release()
    }

    fun onLauncherItemClick() {
        mainStateManager.sendEvent(LaunchApp())
    }

    /**
     * Clears the orientation controller and then locks the current orientation. Any exception is
     * logged and not rethrown, so a failed lock leaves orientation as it was.
     */
    fun onMenuKeyClick() {
        try {
            orientationController.clear()
            launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            Log.d(TAG, "requestedOrientation lock by menuClick")
        } catch (e: Exception) {
            Log.e(TAG, "requestedOrientation lock exception", e)
        }
    }

    fun onTriggerGestureSuccess(mode: GestureTriggerMode) {
        try {
            // Only an APP-mode gesture locks orientation; other modes do nothing here.
            if (mode == GestureTriggerMode.APP) {
                orientationController.clear()
                launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                Log.d(TAG, "requestedOrientation lock by trigger gesture")
            }
        } catch (e: Exception) {
            Log.e(TAG, "requestedOrientation lock exception", e)
        }
    }

    fun onLaunchGlobalSearch() {
        mainStateManager.sendEvent(LaunchGlobalSearch())
    }

    fun onLaunchAIAssistant() {
        mainStateManager.sendEvent(LaunchAIAssistant())
    }

    fun hideDock() {
        mainStateManager.sendEvent(HideDock())
    }

    fun onOrientationChanged(orientation: Int) {
        // The orientation value is not passed on; the chart gets a bare OrientationChanged event.
        mainStateManager.sendEvent(OrientationChanged())
    }

    fun onWindowFocusChange(hasFocus: Boolean) {
        mainStateManager.sendEvent(WindowFocusChanged(hasFocus))
    }

    fun onNavigationBarChanged() {
        val isAnimationRunning = dockViewManager.isAnimationRunning()
        val translationY = dockViewManager.dockView.translationY
        Log.d(
            TAG,
            "onNavigationBarChanged isAnimationRunning:" +
                    "$isAnimationRunning, translationY:$translationY" +
                    " barHeight: ${Utilities.getNavigationBarHeight(Application.getInstance())}"
        )
        // Snaps the dock below the screen without animation only when no animation is running and
        // it is offset. At translationY 0 nothing is sent. While an animation is running nothing
        // is sent either, leaving the position to that animation.
        if (isAnimationRunning.not() && translationY != 0f) {
            transactionConsumer.onNext(
                transactionComposer.belowScreen(animated = false)
            )
        }
    }

    /**
     * ON_START sends LauncherStart and sets the flag. ON_RESUME sends LauncherStart only if no
     * ON_START came since the last resume, then clears the flag. So START then RESUME gives one
     * event, while a pause followed by a resume without a stop gives a fresh LauncherStart.
     * ON_STOP sends LauncherStop, and ON_PAUSE is ignored.
     */
    private fun bindLauncherLifecycle() {
        var hasOnStart = false
        // Observes a lifecycle merged from this owner and the parent, so these events follow
        // whatever combination merge produces rather than the parent alone.
        merge(lifecycleOwner, parentLifecycleOwner).lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        hasOnStart = true
                        mainStateManager.sendEvent(LauncherStart())
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        if (hasOnStart.not()) {
                            mainStateManager.sendEvent(LauncherStart())
                        }
                        hasOnStart = false
                    }

                    Lifecycle.Event.ON_STOP -> {
                        mainStateManager.sendEvent(LauncherStop())
                    }

                    else -> Unit
                }
                Log.d(TAG, "lifecycle onStateChanged -> $event")
            }
        )
    }
}
