/*
 * Connects the launcher's hot-seat row to a dock that can show above the home screen, recents and
 * other apps. It builds the dock container view, its own drag controller and the window, view and
 * state managers, then routes touches, navigation gestures, split-screen changes, shortcut-menu
 * events and drop results into them. initialize wires everything up only when the dock is enabled,
 * and destroy undoes the same registrations. The state manager's HOME, RECENT or APP state decides
 * which drag controller the views use and gates menu hiding, outside-touch handling and the state
 * queries. Split-screen callbacks end in updateParamsIfNeed, which stores the last side and dock
 * width so the touch-region offset can be reapplied later.
 */
package com.miui.home.launcher.dock

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.UserHandle
import android.util.Log
import android.view.InputEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager

import com.android.systemui.shared.recents.AppObserver
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.android.systemui.shared.recents.system.TaskStackChangeListener
import com.miui.home.R
import com.miui.home.launcher.AnalyticalDataCollector
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.common.Utilities
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage
import com.miui.home.launcher.common.messages.ShortcutMenuItemClickedMessage
import com.miui.home.launcher.dock.v3.DockConfig
import com.miui.home.launcher.dock.v3.isVisibleFor
import com.miui.home.launcher.dock.v3.dependencies.ControlPanelStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.DockContainer
import com.miui.home.launcher.dock.v3.dependencies.DockItemWindowDragServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.DrawerStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.FolderStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.dock.v3.dependencies.InputMonitor
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEventDispatcherImpl
import com.miui.home.launcher.dock.v3.dependencies.UninstallStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusServiceImpl
import com.miui.home.launcher.dock.v3.state.DockStateManager
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockState
import com.miui.home.launcher.dock.v3.view.DockViewManager
import com.miui.home.launcher.dock.v3.view.DockWindowManager
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.launcher.hotseats.HotSeatsListContentAdapter
import com.miui.home.state.api.CancelShortcutMenuReason
import com.miui.home.dragdrop.IDragObject
import com.miui.home.launcher.shortcuts.ShortcutMenuManager
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.library.utils.CPUBooster
import com.miui.home.recents.ForegroundTaskHelper
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.messages.GestureModeAppStateEvent
import com.miui.home.smallwindow.SmallWindowStateHelper
import com.miui.launcher.utils.ActivityUtilsCompat
import com.miui.launcher.utils.BoostHelper
import com.miui.launcher.utils.MiuiSettingsUtils
import com.miui.launcher.utils.ReflectUtils

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the dock controller and listens to task stack, gesture, split-screen, small-window
 * and foreground-app callbacks. Most callbacks turn into calls on the state manager, the touch
 * helper or the root view. The inflation lint suppression covers the parentless inflate of the
 * dock container below.
 */
@SuppressLint("InflateParams")
class DockControllerImpl(
    hotSeatsView: HotSeats,
    private val dockViewContainer: ViewGroup,
    private val launcher: Launcher
) : TaskStackChangeListener(), DockController, DockOutsideTouchListener, OnDockDropAnimationListener,
    GestureSoscController.GestureSoscListener, GestureSoscController.GestureProgressListener,
    SmallWindowStateHelper.SmallWindowStateCallback, AppObserver.ForegroundListener{

    /**
     * The application context, not the activity, is used for inflation, system services and
     * starting split-screen activities.
     */
    private val mContext: Context = launcher.applicationContext
    private val mHotSeatsView: HotSeats = hotSeatsView
    /**
     * Inflated lazily with no parent, and the first access sets its grid from the GridController
     * config for the view's own gridType. Every later use, including the drag controller below,
     * shares this one instance.
     */
    private val mDockRootView: DockContainerView by lazy {
        (LayoutInflater.from(mContext).inflate(R.layout.dock_container, null) as DockContainerView).apply {
            this.setGrid(GridController.getInstance().getAvailableGridConfigByType(this.gridType))
        }
    }
    /**
     * Built on first use and wired to the root view: the root view listens to drags, its hot-seat
     * container is the drop target added here, and the container asks this controller for its
     * drop-area bottom margin on each use, so the margin follows the current dock appearance
     * position. It becomes the views' drag controller in RECENT and APP states.
     */
    private val mDockDragController: DragController by lazy {
        DragController(
            launcher,
            mDockRootView.hotSeatsContainer,
            this,
            "AppDock DragController"
        ).apply {
            addDragListener(mDockRootView)
            addDropTarget(mDockRootView.hotSeatsContainer)
            mDockRootView.setDragController(this)
            mDockRootView.hotSeatsContainer.setDropAreaMarginBottomProvider { this@DockControllerImpl.dropAreaMarginBottom }
        }
    }
    /**
     * Becomes true only after a priority request succeeds. Together with lastBindCoreTime
     * (wall-clock milliseconds), it lets the view-manager listener retry once ten minutes have
     * passed.
     */
    private var hasScheduleBindCore = false
    private var lastBindCoreTime: Long = 0
    private var isOrientationChanged = false
    /**
     * One dispatcher is shared by the touch helper, the state manager, dispatchTouchEvent,
     * handleOutsideTouch and onCaptionTouchDown, so all dock touch input reaches the state manager
     * through it.
     */
    private val touchEventDispatcher = TouchEventDispatcherImpl()
    /**
     * All three managers stay null until setupDockEnv, which runs only from initialize when the
     * dock is enabled. Every use therefore goes through a null-safe call or happens after setup.
     */
    private var dockStateManager: DockStateManager? = null
    private var dockViewManager: DockViewManager? = null
    private var dockWindowManager: DockWindowManager? = null
    /**
     * Flag value 2 starts global search and 16384 starts the AI assistant; any other flag is
     * ignored. Before setup the null state manager makes both branches do nothing.
     */
    private val hotSeatsItemClickListener = HotSeatsListContentAdapter.HotSeatsItemClickListener { flags, view ->
        when (flags) {
            2 -> {
                dockStateManager?.onLaunchGlobalSearch()
            }

            16384 -> {
                dockStateManager?.onLaunchAIAssistant()
            }

            else -> {}
        }
    }
    /**
     * Set on any small-window enter or exit so that the next background task-stack change does not
     * close the shortcut menu. That callback then clears it, so it suppresses one change only.
     */
    private var dueToSmallWindowChanged = false
    /**
     * Holds the state subscription made in setupDockEnv; releaseDockEnv disposes it.
     */
    private val disposables = CompositeDisposable()

    /**
     * These status dispatchers are exposed through the controller interface and also handed to the
     * state manager, so launcher parts can report drawer, folder, workspace, uninstall and
     * control-panel status to the dock. The workspace dispatcher also carries the laptop-mode
     * transition flag.
     */
    override val drawerStatusDispatcher = DrawerStatusServiceImpl()
    override val folderStatusDispatcher = FolderStatusServiceImpl()
    override val workspaceStatusDispatcher = WorkspaceStatusServiceImpl()
    override val uninstallStatusDispatcher = UninstallStatusServiceImpl()
    override val controlPanelStatusDispatcher = ControlPanelStatusServiceImpl()
    /**
     * Receives the three window drag callbacks near the end of the class and is passed to the
     * state manager.
     */
    private val itemWindowDragService = DockItemWindowDragServiceImpl()
    private val dockSoscSplitScreenController = DockSoscSplitScreenController(
        SoscSplitScreenController.getInstance(),
        GestureSoscController.getInstance()
    )

    /**
     * The global-gesture flag is a lambda, so the full-screen gesture setting is read each time it
     * is evaluated, not fixed here. On devices below high level, the app enter/exit animation and
     * the delayed follow-up are dropped and window switching is always on. On high-level devices,
     * switching is on only while TalkBack is on, and initialize and the touch-exploration listener
     * recompute it.
     */
    private val dockConfig: DockConfig = DockConfig(
        enableGlobalGesture = {
            MiuiSettingsUtils.isFullScreenGestureMode(Application.getLauncher())
        },
        removeAppEnterExitAnimation = !isHighLevelDevice,
        enableWindowViewSwitch = !isHighLevelDevice || TalkBackUtils.isTalkBackEnabled(mContext),
        enableDelayFollowUp = !isHighLevelDevice
    )

    /**
     * Read once at construction. The view manager gets a lambda that returns this field on each
     * call, not a copied number.
     */
    private var maxTranslationY = Utilities.getDockAppearancePosition().toFloat()

    /**
     * Raises the priority of the dock's render thread when it is not the launcher drag layer's
     * render thread. A dock thread id of 0 is skipped. The flag and timestamp change only when
     * CPUBooster accepts the request, and any exception is logged at verbose level with a false
     * result.
     */
    private fun scheduleBindCore(): Boolean {
        var result = false
        try {
            val threadId =
                BoostHelper.getInstance().getRenderThreadId(Application.getInstance().getLauncher(Application.getInstance()).dragLayer)
            val dockLayerThreadId = BoostHelper.getInstance().getDockRenderThreadId(mDockRootView)
            Log.d(
                "DockControllerImpl",
                "dock bindcore info : $dockLayerThreadId - $threadId"
            )
            // Equal ids mean the dock renders on the launcher's own render thread, and no request
            // is made.
            if (dockLayerThreadId != threadId) {
                if (dockLayerThreadId != 0 && CPUBooster.getInstance().requestThreadLevelPriority(dockLayerThreadId, 0, 1, 1)) {
                    result = true
                    hasScheduleBindCore = true
                    lastBindCoreTime = System.currentTimeMillis()
                    Log.d(
                        "DockControllerImpl",
                        "dock bindcore success"
                    )
                }
            }
        } catch (e: Exception) {
            Log.v(
                "DockControllerImpl",
                "dock bindcore setDynamicVIPTaskIfNeeded exception : $e"
            )
        }
        return result
    }

    /**
     * Posted to the drag layer's next animation frame. It reapplies the touch-region offset from
     * the stored side and width, lets the root view react and relayout, then runs the debounced
     * dock bottom-height update and the navigation-bar color update.
     */
    private val dockPositionChangeListener =
        DeviceConfig.DockPositionChangeListener {
            launcher.dragLayer.postOnAnimation {
                updateTouchRegionTranslationX()
                mDockRootView.onDockPositionChange()
                mDockRootView.requestLayout()
                Utilities.createDebounceUpdateDockRelativeBottomHeightTask(launcher).execute()
                Utilities.createUpdateNavBarColorTask(launcher.window.decorView).execute()
            }
        }

    /**
     * Creation order is required: the view manager takes the window manager, and the state manager
     * takes both plus the services gathered below. The dock-position listener registered here is
     * removed again in releaseDockEnv.
     */
    private fun setupDockEnv() {
        dockWindowManager =
            DockWindowManager(
                dockConfig,
                mHotSeatsView,
                mDockRootView,
                dockViewContainer,
                DeviceConfig.getDockWindowHeight()
            )
        dockViewManager = DockViewManager(
            DockState(), { maxTranslationY },
            mHotSeatsView,
            dockWindowManager!!
        ).apply {
            // The first listener call requests the priority, and later calls repeat it only after
            // 600000 ms. For example, a success at minute 0 is not retried at minute 5 but is
            // retried at minute 11. If no request ever succeeds, the flag stays false and every
            // call tries again.
            addListener {
                if (!hasScheduleBindCore) {
                    scheduleBindCore()
                } else if (hasScheduleBindCore &&
                    (System.currentTimeMillis() - lastBindCoreTime) > 10 * 60 * 1000
                ) {
                    scheduleBindCore()
                }
            }
        }

        val hotSeatsContentWidth = mHotSeatsView.getListContent().observeContentWidth()
        // The gesture and keyboard services come from an optional recents implementation and may
        // be null when passed on.
        val globalGestureDispatcher =
            Application.getLauncherApplication().recentsImpl?.getGestureModeDetector()
        val keyboardInputService =
            Application.getLauncherApplication().recentsImpl?.getKeyboardInputService()
        val splitScreenService =
            launcher.recentsContainer.getRecentsService()
        val shortMenuService = ShortcutMenuManager.getInstance().shortMenuService
        dockStateManager = DockStateManager(
            launcher, dockConfig, dockViewManager!!, dockWindowManager!!,
            hotSeatsContentWidth, launcher, globalGestureDispatcher, keyboardInputService,
            touchEventDispatcher, dockSoscSplitScreenController, splitScreenService,
            drawerStatusDispatcher, folderStatusDispatcher, workspaceStatusDispatcher,
            uninstallStatusDispatcher, controlPanelStatusDispatcher, itemWindowDragService,
            shortMenuService
        )

        DeviceConfig.INSTANCE.get(mContext).addDockPositionChangeListener(dockPositionChangeListener)

        // The manager's state decides which drag controller the dock views use. Other states leave
        // the views as they are.
        dockStateManager!!.observeState().subscribe { managerState ->
            when (managerState) {
                DockStateManager.State.HOME_STATE -> {
                    // Home uses the launcher's own drag controller, so dock items take part in
                    // workspace drags; nothing changes if the launcher has none.
                    launcher.getDragController()?.let { updateDockLayoutStatus(it, true) }
                }
                DockStateManager.State.RECENT_STATE, DockStateManager.State.APP_STATE -> {
                    updateDockLayoutStatus(mDockDragController, false)
                }
                else -> {}
            }
        }.let { disposables.add(it) }

        // The first pivot uses the full screen; split-screen state changes replace it later with
        // the active bounds.
        val screenWidth = DeviceConfig.getScreenWidth()
        val screenHeight = DeviceConfig.getScreenHeight()
        updateDockContainerPivot(Rect(0,0,screenWidth,screenHeight))
    }

    /**
     * Undoes setupDockEnv. A disposed CompositeDisposable stays disposed and disposes anything
     * added to it later, so this instance cannot subscribe through it again. After
     * dockWindowManager is nulled, updateDockWindowHeight and onScreenSizeChanged do nothing.
     */
    private fun releaseDockEnv() {
        DeviceConfig.INSTANCE.get(mContext).removeDockPositionChangeListener(dockPositionChangeListener)
        disposables.dispose()
        dockStateManager?.destroy()
        dockViewManager?.release()
        dockWindowManager?.release()
        dockWindowManager = null
    }

    private fun updateDockLayoutStatus(dragController: DragController, isHomeState: Boolean) {
        // The root view's in-app flag is the inverse of the home state. Both the root view and the
        // hot seats get the same controller, so their drags stay in one controller.
        mDockRootView.setDockShowInAppOrRecent(!isHomeState)
        mDockRootView.setDragController(dragController)
        mHotSeatsView.setDragController(dragController)
    }

    /**
     * Last side and width given by a split-state update. A width of -1 means no half-screen width
     * is known and the offset is 0.
     */
    private var lastIsPageLeft: Boolean = false
    private var lastDockWidth: Int = -1
    /**
     * Reapplies the stored values after orientation or dock-position changes, which bring no new
     * bounds of their own.
     */
    private fun updateTouchRegionTranslationX() {
        updateTouchRegionTranslationX(lastIsPageLeft, lastDockWidth)
    }

    /**
     * Stores its arguments first, so later reapplications reuse them. Otherwise it shifts the
     * touch region by half the space the dock leaves free. For example, a real screen width of
     * 2560 and a dock width of 1280 give +640 for the left side and -640 otherwise. A width of 0
     * shifts by half the screen.
     */
    private fun updateTouchRegionTranslationX(isPageLeft: Boolean, dockWidth: Int) {
        lastDockWidth = dockWidth
        lastIsPageLeft = isPageLeft
        if (lastDockWidth == -1) {
            mDockRootView.updateTouchRegionTranslationX(0)
        } else {
            if (isPageLeft) {
                mDockRootView.updateTouchRegionTranslationX((DeviceConfig.getRealScreenWidth() - dockWidth) / 2)
            } else {
                mDockRootView.updateTouchRegionTranslationX(-(DeviceConfig.getRealScreenWidth() - dockWidth) / 2)
            }
        }
    }

    /**
     * Created in initialize. Until then, every delegating method below returns false, 0f or does
     * nothing.
     */
    private var mDockTouchHelper: DockTouchHelper? = null
    /**
     * Only logged in onStartGeature.
     */
    private var isRegisterSosc = false
    override fun initialize() {
        // With the dock disabled nothing is registered, and destroy returns early in the same way,
        // so the two stay matched.
        if (!isDockEnabled) {
            return
        }
        mDockRootView.attachHotSeats(mHotSeatsView)
        val isUseNewDock = DeviceConfig.isUseNewDock()
        Log.i("DockControllerImpl", "initialize: isUseNewDock=$isUseNewDock")
        mDockTouchHelper = DockTouchHelper(mContext, getDockAppearancePosition(), touchEventDispatcher)
        // Only the new dock registers for split-screen gesture callbacks. The old dock hooks into
        // the recents gesture helper and computes its intercepting region now. destroy re-reads
        // the same setting to undo the matching branch.
        if (isUseNewDock) {
            isRegisterSosc = true
            GestureSoscController.getInstance().addGestureSoscListener(this)
            GestureSoscController.getInstance().addGestureProgressListener(this)
        } else {
            Application.getLauncherApplication().recentsImpl?.getGestureInputHelper()?.
            let {
                it.addGestureInterceptor(this)
            }
            mDockTouchHelper?.updateInterceptingRegion()
        }
        // Runs after the hot seats are attached and the touch helper exists, and before the
        // listeners below that may call into the managers.
        setupDockEnv()
        mHotSeatsView.addHotSeatsItemClickListener(hotSeatsItemClickListener)
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this)
        SmallWindowStateHelper.getInstance().addCallback(this)
        mDockRootView.addOnOutsideTouchListener(this)
        mDockRootView.addOnDockDropAnimationListener(this)
        mDockDragController.addShortcutMenuDragListener(mDockRootView)
        ScreenSizeForWindowDock.loadScreenSize(mDockRootView.context)
        // Needed for the three @Subscribe methods to receive events; destroy unregisters it.
        AsyncTaskExecutorHelper.getEventBus().register(this)
        AppObserver.getInstance().addForegroundInfoListener(this)
        mTalkbackEnabled = TalkBackUtils.isTalkBackEnabled(mContext)
        // Same rule as the dockConfig initializer, evaluated again now that TalkBack state is
        // read: on a high-level device, switching stays on only while TalkBack is on.
        dockConfig.enableWindowViewSwitch = !(isHighLevelDevice && !mTalkbackEnabled)
        registerTalkBackObserver()
    }

    /**
     * Obtained at construction from the application context and used only for the
     * touch-exploration listener.
     */
    private val am = mContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * Only high-level devices listen, because elsewhere the window switch is on whatever the
     * TalkBack state is.
     */
    private fun registerTalkBackObserver() {
        if (isHighLevelDevice) {
            MiuiHomeLog.log("DockControllerImpl", "registerTalkBackObserver")
            am.addTouchExplorationStateChangeListener(mTouchExplorationStateChangeListener)
        }
    }

    private fun unregisterTalkBackObserver() {
        if (isHighLevelDevice) {
            MiuiHomeLog.log("DockControllerImpl", "unregisterTalkBackObserver")
            am.removeTouchExplorationStateChangeListener(mTouchExplorationStateChangeListener)
        }
    }

    private var mTalkbackEnabled = false
    /**
     * Keeps the window-switch flag in line with touch exploration: turning it on enables switching
     * on a high-level device, and turning it off disables it there.
     */
    private val mTouchExplorationStateChangeListener = AccessibilityManager.TouchExplorationStateChangeListener {
        mTalkbackEnabled = it
        dockConfig.enableWindowViewSwitch =
            !(isHighLevelDevice && !mTalkbackEnabled)
        MiuiHomeLog.log(
            "DockControllerImpl",
            "dockWindowManager?.enableWindowViewSwitch  = " + dockConfig.enableWindowViewSwitch
        )
    }

    /**
     * False before setup or when no view manager exists.
     */
    override val isDockFolmeAnimRunning: Boolean
        get() = dockViewManager?.isAnimationRunning() ?: false

    override fun getDockRootView(): ViewGroup {
        return mDockRootView
    }

    /**
     * A home intent while already on home closes an open dock shortcut menu.
     */
    override fun onNewIntentWhenAlreadyOnHome() {
        if (!isDockEnabled) {
            return
        }
        hideShortcutMenu(
            CancelShortcutMenuReason(
                "event_home"
            )
        )
    }

    private var mTransitionToLaptopMode = false
    /**
     * The state manager always hears about focus changes, even during a laptop-mode transition or
     * with the dock disabled. Only the menu hiding is gated: losing focus closes the menu. The
     * scrolling branch just logs.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        dockStateManager?.onWindowFocusChange(hasFocus)
        if (isDockEnabled && !mTransitionToLaptopMode) {
            if (!hasFocus) {
                hideShortcutMenu()
            }
            if (launcher.isOverLayoutInScroll) {
                MiuiHomeLog.log(
                    "DockControllerImpl",
                    "launcher is Scrolling to negative screen, return"
                )
            }
        } else {
            MiuiHomeLog.log(
                "DockControllerImpl",
                "onWindowFocusChanged isDockEnabled = " + isDockEnabled
                        + ", mTransitionToLaptopMode = " + mTransitionToLaptopMode + ", return."
            )
        }
    }

    /**
     * Closes the shortcut menu when the task stack changes while apps are in front. It skips this
     * when the change came from a small-window enter or exit, or when pre-half split mode is
     * active. The hide is posted to the root view's queue, not run inside this callback.
     */
    override fun onTaskStackChangedBackground() {
        Log.d("DockControllerImpl", "onTaskStackChangedBackground: dueToSmallWindowChanged = $dueToSmallWindowChanged")
        if (dockStateManager?.state == DockStateManager.State.APP_STATE
            && !dueToSmallWindowChanged
            && !SoscSplitScreenController.getInstance().isPreHalfSplitMode()) {
            mDockRootView.post {
                hideShortcutMenu(CancelShortcutMenuReason("dock_window_no_focus"))
            }
        }
        // The small-window flag is cleared here whether or not the menu was hidden, so it
        // suppresses only one change.
        if (dueToSmallWindowChanged) {
            dueToSmallWindowChanged = false
        }
    }

    override fun onEnterOrExitSmallWindow(isEnter: Boolean) {
        Log.d("DockControllerImpl","onEnterOrExitSmallWindow: isEnter = $isEnter")
        dueToSmallWindowChanged = true
    }

    /**
     * Without a window manager, before setup or after destroy, the call does nothing.
     */
    override fun updateDockWindowHeight(isFullScreen: Boolean) {
        dockWindowManager?.displayMode =
            if (isFullScreen) DockWindowManager.DisplayMode.FULLSCREEN
            else DockWindowManager.DisplayMode.NORMAL
    }

    override val isLeaveSafeArea: Boolean get() = mDockTouchHelper?.isLeaveSafeArea() ?: false

    /**
     * Latched on ACTION_DOWN and read by the later events of the same gesture.
     */
    private var shouldInterceptTouchEvent = false
    /**
     * Always returns false, so the launcher still gets every event. Claimed gestures are also
     * copied to the dock. With window switching on, copies go to the dock container, shifted up by
     * the container's top. Otherwise, and only while the hot seats are visible and not fully
     * transparent in HOME state, copies go to the root view in its own screen-relative
     * coordinates.
     */
    override fun shouldInterceptTouchEvent(ev: InputEvent): Boolean {
        if (ev is MotionEvent) {
            if (enableDockWindowSwitch()) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    // A down that only closes the shortcut menu is not claimed, so the dock does
                    // not start handling that gesture.
                    if (isTouchInHotSeatArea(ev) && !handleMotionEventWhenShortcutMenuShowing(ev)) {
                        shouldInterceptTouchEvent = true
                        // A copy is used because setLocation changes the event and the caller
                        // still passes the original on; the copy is recycled right after dispatch.
                        val motionEvent = MotionEvent.obtain(ev)
                        motionEvent.setLocation(ev.rawX, ev.rawY - dockViewContainer.top)
                        dockViewContainer.dispatchTouchEvent(motionEvent)
                        motionEvent.recycle()
                    } else {
                        shouldInterceptTouchEvent = false
                        Log.v(
                            "DockControllerImpl",
                            "shouldInterceptTouchEvent down should not intercept, send ev to launcher"
                        )
                    }
                } else if (shouldInterceptTouchEvent) {
                    val motionEvent = MotionEvent.obtain(ev)
                    motionEvent.setLocation(ev.rawX, ev.rawY - dockViewContainer.top)
                    dockViewContainer.dispatchTouchEvent(motionEvent)
                    motionEvent.recycle()
                }
            } else {
                if (mHotSeatsView.visibility == View.VISIBLE && mHotSeatsView.alpha != 0f) {
                    if (ev.action == MotionEvent.ACTION_DOWN && dockStateManager?.state == DockStateManager.State.HOME_STATE) {
                        val location = IntArray(2)
                        mDockRootView.getLocationOnScreen(location)

                        val isInHotSeatArea = isTouchInHotSeatArea(ev)
                        Log.v("DockControllerImpl", "isTouchInHotSeatArea = $isInHotSeatArea")

                        if (isInHotSeatArea && !handleMotionEventWhenShortcutMenuShowing(ev)) {
                            shouldInterceptTouchEvent = true
                            val globalMotionEvent = MotionEvent.obtain(ev)
                            globalMotionEvent.setLocation(
                                ev.rawX - location[0],
                                ev.rawY - location[1]
                            )
                            mDockRootView.dispatchTouchEventFromHome(globalMotionEvent)
                            globalMotionEvent.recycle()

                            Log.v(
                                "DockControllerImpl",
                                "shouldInterceptTouchEvent down should intercept, send ev to dock firstly"
                            )
                            // Returning false here too means the dock handles the down first while
                            // the launcher also receives it.
                            return false
                        } else {
                            shouldInterceptTouchEvent = false
                            Log.v(
                                "DockControllerImpl",
                                "shouldInterceptTouchEvent down should not intercept, send ev to launcher"
                            )
                        }
                    } else if (shouldInterceptTouchEvent && ev.actionMasked != MotionEvent.ACTION_POINTER_DOWN && ev.actionMasked != MotionEvent.ACTION_POINTER_UP) {
                        // Pointer down and up are not forwarded; other events of a claimed gesture
                        // are. These later events are forwarded without checking the state again.
                        Log.v(
                            "DockControllerImpl",
                            "should intercept ${ev.actionMasked}, send ev to dock firstly"
                        )
                        val location = IntArray(2)
                        mDockRootView.getLocationOnScreen(location)
                        val motionEvent = MotionEvent.obtain(ev)
                        motionEvent.setLocation(ev.rawX - location[0], ev.rawY - location[1])
                        mDockRootView.dispatchTouchEventFromHome(motionEvent)
                        motionEvent.recycle()
                    }
                }
            }
        } else {
            Log.v("DockControllerImpl", "shouldInterceptTouchEvent type not exact")
        }
        return false
    }

    /**
     * Compares raw screen coordinates with the list content's on-screen rectangle, and all four
     * edges count as inside. For example, content at (100, 2000) sized 800x200 accepts rawX 100 to
     * 900 and rawY 2000 to 2200.
     */
    private fun isTouchInHotSeatArea(event: MotionEvent): Boolean {
        // 计算mHotSeatsView.getListContent()的屏幕位置
        val location = IntArray(2)
        mHotSeatsView.getListContent().getLocationOnScreen(location)
        val listLeft = location[0]
        val listTop = location[1]
        val listWidth = mHotSeatsView.getListContent().width
        val listHeight = mHotSeatsView.getListContent().height

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            Log.d(
                "DockControllerImpl",
                "isTouchInHotSeatArea - ACTION_DOWN: Touch coordinates (rawX= ${event.rawX}, rawY= ${event.rawY}) | " +
                        "listContent position (left= $listLeft, top= $listTop) | " +
                        "listContent size (width= $listWidth, height= $listHeight)"
            )
        }

        // 检查触摸点是否位于mHotSeatsView.getListContent()的范围内
        return event.rawX >= location[0] &&
                event.rawY >= location[1] &&
                event.rawX <= location[0] + mHotSeatsView.getListContent().width &&
                event.rawY <= location[1] + mHotSeatsView.getListContent().height
    }

    /**
     * Returns true only for a down or cancel outside the open launcher shortcut menu, after
     * cancelling that menu. A missing menu layer counts as a miss. Unlike the area check, the hit
     * test uses the event's local x and y.
     */
    private fun handleMotionEventWhenShortcutMenuShowing(event: MotionEvent): Boolean {
        if (launcher.isInShortcutMenuState && launcher.getShortcutMenuLayer()?.isHitMenu(event.x, event.y) != true) {
            val action = event.actionMasked
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
                launcher.cancelShortcutMenu(
                    7,
                    CancelShortcutMenuReason("click_outside_of_menu")
                )
                return true
            }
        }
        return false
    }

    override fun getLeaveSafeAreaOffsetY(): Float {
        return mDockTouchHelper?.getLeaveSafeAreaPosY() ?: 0f
    }

    override fun getLeaveSafeAreaX(): Float {
        return mDockTouchHelper?.getLeaveSafeAreaX() ?: 0f
    }

    /**
     * Mirrors initialize and returns early on the same condition. The split-screen gesture
     * listeners are removed whichever dock type was used.
     */
    override fun destroy() {
        if (!isDockEnabled) {
            return
        }
        mDockRootView.detachHotSeats()
        mHotSeatsView.removeHotSeatsItemClickListener(hotSeatsItemClickListener)
        GestureSoscController.getInstance().removeGestureSoscListener(this)
        GestureSoscController.getInstance().removeGestureProgressListener(this)
        dockSoscSplitScreenController.release()
        val recentsImpl = Application.getLauncherApplication().recentsImpl
        // Reads the new-dock setting again, so it has to give the value seen in initialize, or the
        // old-dock gesture interceptor is not removed.
        if (!DeviceConfig.isUseNewDock() && recentsImpl != null) {
            recentsImpl.getGestureInputHelper()?.removeGestureInterceptor(this)
        }
        releaseDockEnv()
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this)
        SmallWindowStateHelper.getInstance().removeCallback(this)
        mDockRootView.removeOnOutsideTouchListener(this)
        mDockRootView.removeOnDockDropAnimationListener(this)
        mDockDragController.removeShortcutMenuDragListener(mDockRootView)
        AsyncTaskExecutorHelper.getEventBus().unregister(this)
        AppObserver.getInstance().removeForegroundInfoListener(this)
        unregisterTalkBackObserver()
    }

    /**
     * The coordinates become ints. Events that TouchEvent.from cannot turn into a dock event
     * (null) are dropped.
     */
    override fun dispatchTouchEvent(x: Float, y: Float, event: MotionEvent) {
        TouchEvent.from(DockContainer, x.toInt(), y.toInt(), event)?.let {
            touchEventDispatcher.dispatchTouchEvent(it)
        }
    }

    override fun enableDockWindowSwitch(): Boolean {
        return dockConfig.enableWindowViewSwitch
    }

    override fun onMenuKeyClick() {
        dockStateManager?.onMenuKeyClick()
    }

    /**
     * The hot seats refresh their navigation-bar height before the state manager reacts, so the
     * manager sees the new height.
     */
    override fun onNavigationBarChanged() {
        mHotSeatsView.refreshNavigationBarHeight()
        dockStateManager?.onNavigationBarChanged()
    }

    override fun onScreenSizeChanged() {
        dockWindowManager?.onScreenSizeChanged()
        mHotSeatsView.getListContent()?.onScreenSizeChanged()
    }

    override fun hideDock() {
        dockStateManager?.hideDock()
    }

    /**
     * Used only by the old dock. It intercepts only when the recents gesture helper reports the
     * navigation bar shown, the dock indicator is visible and the touch helper accepts the point.
     * Even then it refuses while keyguard-restricted input is active. A missing gesture helper
     * counts as no navigation bar.
     */
    private fun shouldIntercept(x: Float, y: Float): Boolean {
        val recentsImpl = Application.getLauncherApplication().recentsImpl
        if (recentsImpl?.getGestureInputHelper()?.isShowNavBar ?: false && mDockIndicatorVisible) {
            var intercepted: Boolean = mDockTouchHelper?.intercepts(x, y) == true
            if (intercepted) {
                // The keyguard service is fetched on first need and cached in the field.
                if (mKeyguardManager == null) {
                    mKeyguardManager = mContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                }
                intercepted = (mKeyguardManager?.inKeyguardRestrictedInputMode() ?: false).not()
            }
            return intercepted
        }
        return false
    }

    private var mDockIndicatorVisible = true
    /**
     * The new dock never intercepts down events here, because its touches arrive through
     * shouldInterceptTouchEvent and the split-screen listeners.
     */
    override fun interceptDownEvent(ev: MotionEvent): Boolean {
        return if (DeviceConfig.isUseNewDock()) {
            false
        } else {
            shouldIntercept(ev.x, ev.y)
        }
    }

    override fun onStartGeature(x: Float, y: Float, removeDockIndicatorText: Boolean) {
        Log.i("DockControllerImpl", "onStartGesture: isRegisterSosc=$isRegisterSosc")
        mDockTouchHelper?.onStartGesture(x, y, removeDockIndicatorText)
    }

    private var mKeyguardManager: KeyguardManager? = null

    override val isDockNotShowedInApp: Boolean
        get() = (dockStateManager?.state == DockStateManager.State.APP_STATE && !mHotSeatsView.isShown)

    override val isInDesktop: Boolean
        get() = dockStateManager?.state == DockStateManager.State.HOME_STATE

    override val isInAppState: Boolean
        get() = dockStateManager?.state == DockStateManager.State.APP_STATE

    override fun dispatchMoveEvent(ev: MotionEvent): Boolean {
        return mDockTouchHelper?.dispatchMoveEvent(ev) == true
    }

    /**
     * The interface's default handling runs before the touch helper records the movement. The same
     * order is used in updateLeaveSafeAreaStatus.
     */
    override fun addMovement(ev: MotionEvent) {
        super.addMovement(ev)
        mDockTouchHelper?.addMovement(ev)
    }

    override fun transitionDockEvent(x: Float, y: Float): Boolean {
        return mDockTouchHelper?.transitionDockEvent(x, y) == true
    }

    /**
     * Any open shortcut menu is closed before the slide-down is checked, whatever the touch helper
     * then decides.
     */
    override fun slideDownDockEvent(x: Float, y: Float, slop: Float): Boolean {
        hideShortcutMenu(
            CancelShortcutMenuReason(
                "dock_slide_down"
            )
        )
        // Same transition check as transitionDockEvent, but with a slop passed on to the helper.
        return mDockTouchHelper?.transitionDockEvent(x, y, slop) == true
    }

    override fun updateLeaveSafeAreaStatus(
        velocityX: Float,
        velocityY: Float,
        shouldShowLeaveSafeAreaGuide: Boolean
    ) {
        super.updateLeaveSafeAreaStatus(velocityX, velocityY, shouldShowLeaveSafeAreaGuide)
        mDockTouchHelper?.updateLeaveSafeAreaStatus(
            velocityX,
            velocityY,
            shouldShowLeaveSafeAreaGuide
        )
    }

    override fun dispatchUpEvent(ev: MotionEvent, velocityY: Int) {
        mDockTouchHelper?.dispatchUpEvent(ev, velocityY)
    }

    /**
     * Only the touch helper's intercepting region is recomputed; the display id is ignored.
     */
    override fun onDisplayChanged(displayId: Int) {
        mDockTouchHelper?.updateInterceptingRegion()
    }

    /**
     * An open shortcut menu takes priority: the outside touch only closes it. The dock handles the
     * touch only when no menu is open and apps are in front.
     */
    override fun onOutsideTouch() {
        if (isInShortcutMenuState()) {
            hideShortcutMenu(
                CancelShortcutMenuReason(
                    "click_outside_of_menu"
                )
            )
        } else if (dockStateManager?.state == DockStateManager.State.APP_STATE) {
            handleOutsideTouch()
        }
    }

    /**
     * The guide gets the first chance, given the horizontal screen centre and the screen height
     * minus the dock appearance position. If it does not consume the touch, an outside event from
     * the dock container goes to the shared dispatcher.
     */
    private fun handleOutsideTouch() {
        if (DockGuideUtils.handleOutsideTouch(
                getScreenWidthForDragController() / 2,
                getScreenHeightForDragController() - getDockAppearancePosition()
            )) return
        touchEventDispatcher.dispatchTouchEvent(TouchEvent.OutsideEvent(DockContainer))
    }

    /**
     * Does nothing when no menu is visible, so callers may call it at any time.
     */
    override fun hideShortcutMenu(reason: CancelShortcutMenuReason?) {
        if (isInShortcutMenuState()) mDockRootView.hideShortcutMenu(reason)
    }

    override fun showShortcutMenu(view: IDragObject?) {
        mDockRootView.showShortcutMenu(view)
    }

    override fun isInShortcutMenuState(): Boolean {
        return mDockRootView.isShortcutMenuVisible
    }

    /**
     * The user counts as active whenever the dock is not in HOME state, including before setup
     * when the state is null.
     */
    override fun isUserActive(): Boolean {
        return !isInDesktop
    }

    /**
     * Being in the state is not enough: in RECENT the dock must be visible on the above-launcher
     * layer, and in APP on the above-app layer. Any other case returns false.
     */
    override fun isDockShowInAppOrRecent(): Boolean {
        if (dockStateManager?.state == DockStateManager.State.RECENT_STATE) {
            dockViewManager?.state()?.let {
                if (it.isVisibleFor(DockLayer.AboveLauncher())) {
                    return true
                }
            }
        }
        if (dockStateManager?.state == DockStateManager.State.APP_STATE) {
            dockViewManager?.state()?.let {
                if (it.isVisibleFor(DockLayer.AboveApp())) {
                    return true
                }
            }
        }
        return false
    }

    override fun isDockInAppOrRecentState(): Boolean {
        return dockStateManager?.state == DockStateManager.State.RECENT_STATE || dockStateManager?.state == DockStateManager.State.APP_STATE
    }

    override fun isDockInAppState(): Boolean {
        return dockStateManager?.state == DockStateManager.State.APP_STATE
    }

    override fun getDockAppearancePosition(): Int {
        return Utilities.getDockAppearancePosition()
    }

    /**
     * Supplied to the hot-seat container's drop-area provider set up with the drag controller; it
     * adds the hot-seat bottom margin to the dock appearance position.
     */
    val dropAreaMarginBottom: Int
        get() = getDockAppearancePosition() + DeviceConfig.getHotSeatsMarginBottom()

    /**
     * Both sizes come from ScreenSizeForWindowDock, which initialize loads from the root view's
     * context.
     */
    override fun getScreenWidthForDragController(): Int {
        return ScreenSizeForWindowDock.getScreenWidth()
    }

    override fun getScreenHeightForDragController(): Int {
        return ScreenSizeForWindowDock.getScreenHeight()
    }

    /**
     * When the drop happens in overview, foreground small windows are started before the launch,
     * and afterwards the foreground full-screen activity is started with options built from the
     * source view. A free-form drop also leaves overview if needed. Every drop is recorded as a
     * small-window entry from a dock drag.
     */
    override fun onDockDropSmallWindowTargetAnimationFinished(source: View, targetItemInfo: ItemInfo, isFreeForm: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val isLaunchedInOverviewState = launcher.isInState(LauncherState.OVERVIEW)
        if (isLaunchedInOverviewState) {
            ForegroundTaskHelper.getInstance().startForegroundSmallWindows()
        }
        startActivity(source, targetItemInfo, isFreeForm, left, top, right, bottom)
        if (isLaunchedInOverviewState) {
            val options =
                launcher.getActivityLaunchOptions(source, Rect())
            ForegroundTaskHelper.getInstance().startForegroundFullScreenActivity(options)
        }
        if (isFreeForm) {
            launcher.stateManager.exitOverviewStateIfNeed(true, false)
        }
        AnalyticalDataCollector.trackEnterSmallWindow(
            targetItemInfo,
            AnalyticalDataCollector.ENTER_WAY_DOCK_APPLICATION_DRAG
        )
    }

    /**
     * Split position 1 starts the app as the primary side, and any other value as the secondary
     * side. An item without an intent starts nothing but is still recorded.
     */
    override fun onDockDropSplitWindowTargetAnimationFinished(targetItemInfo: ItemInfo, splitPosition: Int) {
        targetItemInfo.getIntent()?.let {
            val isPrimary = splitPosition == 1
            startSplitActivity(it, isPrimary)
        }
        AnalyticalDataCollector.trackEnterMultiWindow(targetItemInfo, splitPosition)
    }

    private var mIsDragItemToSplit = false
    override fun onDockTargetSplitWindowHide() {
        mIsDragItemToSplit = false
    }

    /**
     * Free-form launches use free-form options for the item's package with the drop rectangle as
     * launch bounds. Other launches use the launcher's options for the view and rectangle, falling
     * back to basic options when no launcher is available.
     */
    private fun startActivity(
        v: View?,
        shortcutInfo: ItemInfo?,
        isFreeForm: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        val intent = Intent(shortcutInfo?.intent)
        val options: ActivityOptions = if (isFreeForm) {
            ActivityUtilsCompat.makeFreeformActivityOptions(
                mContext, shortcutInfo?.intent?.getPackage()
            ).apply { setLaunchBounds(Rect(left, top, right, bottom)) }
        } else {
            Application.getLauncher()?.getActivityLaunchOptions(v, Rect(left, top, right, bottom))
                ?: ActivityOptions.makeBasic()
        }
        // The launcher reads the user handle from the intent's "profile" extra itself.
        launcher.startActivity(intent, shortcutInfo, v, options)
    }

    /**
     * Builds options through reflection by method name, in this order: mark an app-pair entry, set
     * the primary side from isTopLeft, set the windowing mode to 0 and avoid moving to front. It
     * then starts a copy of the intent from the application context.
     */
    private fun startSplitActivity(intent: Intent, isTopLeft: Boolean) {
        val newIntent = Intent(intent)
        val options = ActivityOptions.makeBasic()
        ReflectUtils.callObjectMethod(options, Void.TYPE, "setEnterAppPair", null)
        ReflectUtils.callObjectMethod(
            options,
            Void.TYPE,
            "setAppPairPrimary",
            arrayOf<Class<*>>(java.lang.Boolean.TYPE),
            isTopLeft
        )
        ReflectUtils.callObjectMethod(
            options, Void.TYPE, "setLaunchWindowingMode",
            arrayOf<Class<*>>(Integer.TYPE), 0
        )
        ReflectUtils.callObjectMethod(options, Void.TYPE, "setAvoidMoveToFront", null)
        mContext.startActivity(newIntent, options.toBundle())
    }

    /**
     * Ignored in laptop mode; otherwise the state manager is told that a launcher item was
     * clicked.
     */
    override fun onLauncherItemClicked() {
        if (LauncherModeController.isLaptopMode()) {
            return
        }
        Log.i("DockControllerImpl", "onLauncherItemClicked")
        dockStateManager?.onLauncherItemClick()
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: CloseAllOverLauncherWindowMessage) {

    }

    /**
     * Runs on the main thread and closes the dock menu when any shortcut menu item is clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShortcutMenuItemClickedMessage) {
        hideShortcutMenu()
    }

    /**
     * Ignored in laptop mode; otherwise the trigger mode goes to the state manager.
     */
    override fun onTriggerGestureSuccess(mode: GestureTriggerMode) {
        if (LauncherModeController.isLaptopMode()) {
            return
        }
        dockStateManager?.onTriggerGestureSuccess(mode)
    }

    /**
     * Reapplies the stored touch-region offset before the state manager handles the new
     * orientation.
     */
    override fun onOrientationChanged(wallpaperPosition: Int) {
        updateTouchRegionTranslationX()
        isOrientationChanged = true
        dockStateManager?.onOrientationChanged(wallpaperPosition)
    }

    override fun isLauncherVisible(quickStep: Boolean) {
    }

    override fun onDockDragLayerDimAmountChanged(alpha: Float) {
    }

    /**
     * Everything except the last call only feeds the log. The offset is updated from the old
     * state, so the side and width of the previous split layout stay in force until
     * onSoscStateChanged arrives.
     */
    fun onPreSoScStateChanged(rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?, oldState: Int, isBootEnter: Boolean, isMinimized: Boolean, displayMode: Int, cavitySize: Int) {
        val isHalfMode = isSoscToHalfMode(oldState)
        val isInRecent = launcher.isInState(LauncherState.OVERVIEW)
        val isLeftPage = lastIsPageLeft
        val isPause = launcher.isPause
        val isVisible = launcher.isVisible
        Log.d(
            "DockControllerImpl",
            "onPreSoScStateChanged: rootBounds = $rootBounds, lotBounds = $lotBounds, " +
                    "robBounds = $robBounds, preState = $oldState, resizing = $isBootEnter, " +
                    "isMinimized = $isMinimized, minimizedPosition = $displayMode, minimizedSize = $cavitySize, " +
                    "isHalfMode = $isHalfMode, isInRecent = $isInRecent, " +
                    "mIsLeftPage = $isLeftPage, launcher.isPause = $isPause, launcher.isVisible = $isVisible"
        )

        updateParamsIfNeed(oldState, isMinimized, rootBounds, cavitySize, robBounds, lotBounds)
    }

    fun onSoscStateChanged(rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?, newState: Int, isMinimized: Boolean, cavitySize: Int) {
        // An unknown state (-1) is corrected from the previous state or the launcher focus
        val finalNewState = when {
            // Worked cases: a real state is kept. With -1, a previous state of -3 or -2 is copied.
            // Otherwise the state stays -1 while the launcher lacks focus and becomes -3 once it
            // has focus. For example, -1 with a previous state of 1 and a focused launcher gives
            // -3.
            newState != -1 -> newState
            SoscSplitScreenController.getInstance().getPreState() == -3 -> {
                Log.d("DockControllerImpl", "correct current newState to RETURN_HOME")
                -3
            }
            SoscSplitScreenController.getInstance().getPreState() == -2 -> {
                Log.d("DockControllerImpl", "correct current newState to FREEFORM_OPEN")
                -2
            }
            !launcher.hasWindowFocus() -> {
                Log.d("DockControllerImpl", "curr preState = ${SoscSplitScreenController.getInstance().getPreState()}")
                newState
            }
            else -> {
                Log.d("DockControllerImpl", "correct current newState home has focus")
                -3
            }
        }
        val isLeftPage = lastIsPageLeft
        val isPause = launcher.isPause
        val isVisible = launcher.isVisible
        Log.d(
            "DockControllerImpl",
            "onSoscStateChanged: rootBounds = $rootBounds, lotBounds = $lotBounds, " +
                    "robBounds = $robBounds, state = $finalNewState, isMinimized = $isMinimized, " +
                    "minimizedSize = $cavitySize" +
                    "mIsLeftPage = $isLeftPage, launcher.isPause = $isPause, launcher.isVisible = $isVisible"
        )
        handleSoscStateChanged(rootBounds, lotBounds, robBounds, finalNewState, isMinimized, cavitySize, false)

        // The pivot uses the raw newState, not the corrected one: 0 picks robBounds, 1 picks
        // lotBounds and anything else rootBounds. A null choice leaves the pivot unchanged.
        val boundsForDockContainerPivot = when (newState) {
            0 -> robBounds
            1 -> lotBounds
            else -> rootBounds
        }
        boundsForDockContainerPivot?.let {
            updateDockContainerPivot(it)
        }
    }

    /**
     * The touch-region offset is updated before the root view gets the same split values.
     * fromGesture does not affect either call.
     */
    private fun handleSoscStateChanged(rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?,
                                      newState: Int, isMinimized: Boolean, minimizedPosition: Int,
                                      fromGesture: Boolean) {
        updateParamsIfNeed(newState, isMinimized, rootBounds, minimizedPosition, robBounds, lotBounds)
        mDockRootView.onDockSoscStateChange(rootBounds, lotBounds, robBounds, newState, isMinimized, minimizedPosition)
    }

    /**
     * Derives the dock width from the split layout and stores it with the side. A minimized split
     * gives the root width minus minimizedPosition: for example, a root width of 1200 and a value
     * of 300 give 900, and a null root gives 0. State 0 or 1 uses the matching bounds width, and
     * null bounds give 0. Any other state gives -1, which means no offset.
     */
    private fun updateParamsIfNeed(newState: Int, isMinimized: Boolean, rootBounds: Rect?, minimizedPosition: Int, lotBounds: Rect?, robBounds: Rect?) {
        val isPageLeft = newState == 0
        val isPageRight = newState == 1
        var dockWidth = (if (isMinimized) {
            (rootBounds?.width() ?: minimizedPosition) - minimizedPosition
        } else if(isPageLeft) {
            lotBounds?.width()
        } else if(isPageRight) {
            robBounds?.width()
        } else {
            -1
        }) ?: 0

        updateTouchRegionTranslationX(isPageLeft, dockWidth)
    }

    override fun isSplitScreenResizing(): Boolean {
        return mIsSplitScreenResizing
    }

    private var mIsSplitScreenResizing = false
    /**
     * Starting a resize closes any open shortcut menu; ending it only clears the flag.
     */
    fun setSplitScreenResizing(isResizing: Boolean) {
        mIsSplitScreenResizing = isResizing
        if (isResizing) {
            hideShortcutMenu(
                CancelShortcutMenuReason(
                    "sosc_split_drag"
                )
            )
        }
    }

    /**
     * Both split callbacks re-read the current split bounds and the predicted state from the
     * gesture controller and handle them as a split state change.
     */
    override fun onSplitBoundsChanged() {
        onPredictAndCallbackStateChanged()
    }

    /**
     * The gesture controller's minimized size out of screen is passed as the cavity size, which
     * updateParamsIfNeed subtracts from the root width.
     */
    override fun onPredictAndCallbackStateChanged() {
        val controller = GestureSoscController.getInstance()
        onSoscStateChanged(
            controller.rootBounds, controller.leftOrTopBounds, controller.rightOrBottomBounds,
            controller.predictAndCallbackState, controller.isMinimized, controller.minimizedSizeOutOfScreen
        )
    }

    /**
     * A caption touch reaches the dock as an outside event from the input-monitor source, not from
     * the dock container.
     */
    fun onCaptionTouchDown() {
        touchEventDispatcher.dispatchTouchEvent(TouchEvent.OutsideEvent(InputMonitor))
    }

    /**
     * Uses the predicted state, not the old one, so the touch region and root view follow the
     * layout the gesture is heading for. Any open shortcut menu is closed first.
     */
    override fun onGestureStart(source: Int, rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?, oldState: Int, predictState: Int, isMinimized: Boolean, displayMode: Int, cavitySize: Int) {
        Log.i("DockControllerImpl", "onGestureStart: oldState = $oldState, predictState = $predictState")
        hideShortcutMenu(
            CancelShortcutMenuReason(
                "gesture_start"
            )
        )
        handleSoscStateChanged(rootBounds, lotBounds, robBounds, predictState, isMinimized, cavitySize, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GestureModeAppStateEvent) {
        Log.i("DockControllerImpl", "onMessageEvent: isStarted=${event.isStarted}, isHalfMode=${event.isHalfMode}")
    }

    /**
     * An unknown prediction at a gesture that ends on the launcher becomes -3. Otherwise a gesture
     * end action of 2 returns without any update, and any other prediction is used as given. Only
     * the stored side and width change, after the root view is asked to redraw.
     */
    override fun onGestureEnd(source: Int, rootBounds: Rect?, lotBounds: Rect?, robBounds: Rect?, predictState: Int, isMinimized: Boolean, displayMode: Int, cavitySize: Int, isOpenOrCloseRecent: Boolean) {
        val finalPredictState = if (predictState == -1 && GestureSoscController.getInstance().isGestureEndToLauncher()) {
            -3
        } else if(GestureSoscController.getInstance().gestureEndAction == 2) {
            return
        } else {
            predictState
        }
        Log.i("DockControllerImpl", "onGestureEnd: predictState = $finalPredictState" +
                ", GestureLineHeight=${Utilities.getNavigationBarHeight(mContext)}" +
                ", toRecents=$isOpenOrCloseRecent" +
                ", mIsLeftPage = $lastIsPageLeft, launcher.isPause = ${launcher.isPause}" +
                ", launcher.isVisible = ${launcher.isVisible}")
        mDockRootView.postInvalidate()
        updateParamsIfNeed(finalPredictState, isMinimized, rootBounds, cavitySize, robBounds, lotBounds)
    }

    /**
     * High level means neither a low or lite device nor a middle-level device. The value is
     * re-evaluated on every read, including by the dockConfig initializer.
     */
    private val isHighLevelDevice: Boolean
        get() = !(DeviceLevelUtils.isLowLevelOrLiteDevice() || DeviceLevelUtils.isMiddleLevelDeviceFromFolme())

    /**
     * Sets the flag that makes onWindowFocusChanged skip menu hiding, and passes the transition to
     * the launcher and to workspace status listeners; onDockEnterNewMode clears all three.
     */
    override fun onDockLeaveCurrMode() {
        MiuiHomeLog.log("DockControllerImpl", "onDockLeaveCurrMode")
        mTransitionToLaptopMode = true
        Application.getLauncher()?.setTransitionToLaptopMode(true)
        workspaceStatusDispatcher.dispatchLaptopModeChange(true)
    }

    override fun onDockEnterNewMode() {
        MiuiHomeLog.log("DockControllerImpl", "onDockEnterNewMode")
        mTransitionToLaptopMode = false
        Application.getLauncher()?.setTransitionToLaptopMode(false)
        workspaceStatusDispatcher.dispatchLaptopModeChange(false)
    }

    private var mMiuiVideoInForeground = false
    /**
     * A null or unlisted package gives false; only an exact match with an entry in the companion
     * list gives true.
     */
    override fun onForegroundChanged(foregroundPackageName: String?) {
        MiuiHomeLog.log("DockControllerImpl", "onForegroundChanged: foregroundPackageName = $foregroundPackageName")
        mMiuiVideoInForeground = mVideoPackageList.contains(foregroundPackageName)
    }

    /**
     * The three window drag callbacks are passed unchanged to the item window drag service held by
     * the state manager.
     */
    override fun onWindowDockItemDragStart() {
        Log.i("DockControllerImpl", "onWindowDockItemDragStart")
        itemWindowDragService.dispatchItemWindowDragStart()
    }

    override fun onWindowDockItemDragReset() {
        Log.i("DockControllerImpl", "onWindowDockItemDragReset")
        itemWindowDragService.dispatchItemWindowDragReset()
    }

    override fun onWindowDockItemDragEnd(hasNewWindowOpen: Boolean) {
        Log.i("DockControllerImpl", "onWindowDockItemDragEnd, hasNewWindowOpen = $hasNewWindowOpen")
        itemWindowDragService.dispatchItemWindowDragEnd(hasNewWindowOpen)
    }

    /**
     * The pivot x is the horizontal centre of the bounds, and the pivot y sits half their height
     * above the container's top. For example, Rect(0, 0, 1080, 2400) gives x = 540 and y = -1200.
     */
    private fun updateDockContainerPivot(newPivot: Rect) {
        dockViewContainer.apply {
            pivotX = (newPivot.left + newPivot.right) / 2f
            pivotY = -(newPivot.height()) / 2f
            Log.d("DockControllerImpl", "update pivot x=$pivotX y=$pivotY")
        }
    }

    /**
     * True for the two half-screen states, 0 and 1; it only feeds the log in
     * onPreSoScStateChanged.
     */
    private fun isSoscToHalfMode(newState: Int): Boolean {
        return newState == 0 || newState == 1
    }

    companion object {

        /**
         * Filled once when the class loads and only read afterwards by onForegroundChanged, which
         * matches exact package names against it.
         */
        private val mVideoPackageList = ArrayList<String>()

        init {
            mVideoPackageList.add("com.tencent.mm")
            mVideoPackageList.add("tv.danmaku.bili")
            mVideoPackageList.add("tv.danmaku.bilibilihd")
            mVideoPackageList.add("com.qiyi.video")
            mVideoPackageList.add("com.qiyi.video.pad")
            mVideoPackageList.add("com.tencent.qqlive")
            mVideoPackageList.add("com.youku.phone")
            mVideoPackageList.add("com.youku.pad")
            mVideoPackageList.add("com.hunantv.imgo.activity")
            mVideoPackageList.add("com.imgo.pad")
            mVideoPackageList.add("com.le123.ysdq")
            mVideoPackageList.add("com.babycloud.hanju")
            mVideoPackageList.add("com.sina.weibo")
            mVideoPackageList.add("com.miui.video")
            mVideoPackageList.add("com.miui.mediaviewer")
            mVideoPackageList.add("com.google.android.youtube")
            mVideoPackageList.add("com.netflix.mediaclient")
        }
    }
}
