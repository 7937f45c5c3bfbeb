/*
 * Drives the dock's visibility, window layering and layout through a three-state machine that runs
 * on the looper of TouchInteractionService.MAIN_THREAD_EXECUTOR's handler, so all state callbacks
 * run one at a time on that thread. Callers post BaseDockMessage objects through sendMessage, and
 * their numeric ids, named by convertToMsg, go to whichever of InitialState, HomeState or AppState
 * is current. Each state turns messages into DockAnimManager calls for show or hide animations and
 * finger offsets, and into DockWindowManager2 calls that place the dock above or below the
 * launcher or app. The machine starts in InitialState and moves to HomeState on init-done or
 * new-mode messages. HomeState and AppState then hand over to each other, re-posting a message so
 * that the new state handles it.
 */
package com.miui.home.launcher.dock

import android.os.Message
import android.util.Log
import android.view.View
import com.android.internal.util.IState
import com.android.internal.util.State
import com.android.internal.util.StateMachine
import com.miui.home.launcher.Application
import com.miui.home.launcher.DragController
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.anim.DockAnimManager
import com.miui.home.launcher.dock.anim.DockAnimManager.DockAnimChangedListener
import com.miui.home.launcher.dock.anim.DockAnimManager.DockAnimType
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.library.utils.CPUBooster
import com.miui.home.recents.TouchInteractionService
import com.miui.launcher.utils.BoostHelper
import com.miui.launcher.utils.MiuiSettingsUtils

class DockStateMachine2(
    private val mDockWindowManager2: DockWindowManager2,
    private val mDockAnimManager: DockAnimManager,
    mDockRootView: View
) : StateMachine("DockState", TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.looper) {
    /**
     * Assigned in the init block from the constructor parameter and used only to look up the dock
     * render thread id in sendMessage.
     */
    private val mDockRootView: View

    /**
     * Initial state is only created for first state transaction to [HomeState]
     */
    private val mInitialState: InitialState = InitialState()

    /**
     * The query methods compare these single state instances with currentState by identity, so
     * they must be the same objects that init registers.
     */
    private val mHomeState: HomeState = HomeState()

    private val mAppState: AppState = AppState()

    /**
     * Set once the dock render thread has had a priority request accepted. While it is false,
     * every sendMessage(BaseDockMessage) tries again, including after an exception.
     */
    private var mHasSheduleBindCore = false

    /**
     * A request for the state that is already current is logged as a warning with the caller's
     * stack trace, and no transition is requested. Otherwise transitionTo only schedules the
     * change: the StateMachine applies it after the current processMessage returns, so code after
     * this call in the same handler still sees the old currentState.
     */
    fun transitionStateTo(state: IState) {
        if (currentState == state) {
            Log.w(
                TAG,
                "transition dock state from " + currentState.name + " to " + state.name + " - " + Log.getStackTraceString(
                    Throwable()
                )
            )
            return
        }
        Log.i(TAG, "transition dock state from " + currentState.name + " to " + state.name)
        transitionTo(state)
    }

    fun sendMessage(dockMessage: BaseDockMessage) {
        MiuiHomeLog.debugStack(TAG, "send msg " + convertToMsg(dockMessage.mMessageId))
        if (!mHasSheduleBindCore) {
            try {
                val launcherRenderThreadId =
                    BoostHelper.getInstance().getRenderThreadId(Application.getInstance().getLauncher(Application.getInstance()).dragLayer)
                val dockRenderThreadId =
                    BoostHelper.getInstance().getDockRenderThreadId(mDockRootView)
                Log.d(TAG, "dock bindcore info : $dockRenderThreadId - $launcherRenderThreadId")
                // The priority request is made only when the dock renders on a thread other than
                // the launcher drag layer's thread and the dock id is nonzero. If the request
                // returns false, the flag stays clear and the next message tries again.
                if (dockRenderThreadId != launcherRenderThreadId && dockRenderThreadId != 0) {
                    if (CPUBooster.getInstance().requestThreadLevelPriority(
                            dockRenderThreadId,
                            0,
                            1,
                            1
                        )
                    ) {
                        mHasSheduleBindCore = true
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, so the message is still posted below.
                Log.v(TAG, "setDynamicVIPTaskIfNeeded exception : $e")
            }
        }
        // The id becomes what and the BaseDockMessage becomes obj, which the states cast to
        // DockMessage or DockSlideDownMoveMessage for move messages. The int overload that the
        // states use for re-posting carries no obj and skips the priority request.
        val message = handler.obtainMessage(dockMessage.mMessageId, dockMessage)
        sendMessage(message)
    }

    val isDockInAppState: Boolean
        /**
         * 用于判断dock是否在App状态中<br></br>
         *
         * @return 如果dock在App状态中，返回true，否则返回false
         */
        get() = currentState == mAppState

    /**
     * 用于判断dock是否在App状态中且状态可见<br></br>
     *
     * @return 如果是，返回true，否则返回false
     */
    fun isDockShowedInApp(): Boolean {
        // This and isDockNotShowedInApp split AppState by the animation manager's visibility, and
        // both are false outside AppState.
        return currentState == mAppState && mDockAnimManager.isDockShowed
    }

    /**
     * 用于判断dock是否在App状态中且状态不可见<br></br>
     *
     * @return 如果在，返回true，否则返回false
     */
    fun isDockNotShowedInApp(): Boolean {
        return currentState == mAppState && !mDockAnimManager.isDockShowed
    }

    /**
     * 用于判断dock是否在桌面Home界面状态中<br></br>
     *
     * @return 如果是，返回true，否则返回false
     */
    fun isDockInDesktop(): Boolean {
        // This and isInOverView split HomeState by its overview flag, so at most one of them is
        // true, and both are false in InitialState and AppState.
        return currentState == mHomeState && !(mHomeState.isInOverView)
    }

    /**
     * 用于判断dock是否在桌面的超级预览状态中<br></br>
     *
     * @return 如果是，返回true，否则返回false
     */
    fun isInOverView(): Boolean {
        return currentState == mHomeState && mHomeState.isInOverView
    }

    /**
     * 用于判断dock是否在移动中<br></br>
     *
     * @return 是返回true，否则返回false
     */
    fun isDockMovingInAppState(): Boolean {
        // True from the first accepted MSG_MOVE until the next MSG_UP or DOCK_MOTION_RESULT_HIDE.
        return currentState == mAppState && mAppState.isDockInMove
    }

    fun cancelDockStateChangedAnim() {
        // AppState calls this before it takes over the dock for a gesture or a finger move, so a
        // running animation does not fight the new position.
        mDockAnimManager.cancelDockFolmeAnimation()
    }

    val isDrawerOpen: Boolean
        /**
         * 用于判断Drawer是否打开了<br></br>
         *
         * @return 打开了返回true，没打开返回false
         */
        get() {
            val launcher = Application.getLauncher()
            // A missing launcher counts as closed, so HomeState.enter goes on to show the dock.
            return launcher != null && launcher.isInState(LauncherState.ALL_APPS)
        }
    /**
     * Read fresh on every call. HomeState uses it to choose between hiding and showing the dock in
     * overview.
     */
    val isFSGMode: Boolean
        /**
         * 判断是否是全面屏
         */
        get() = MiuiSettingsUtils.isFullScreenGestureMode(Application.getLauncher())

    /**
     * 添加Dock状态改变监听器<br></br>
     *
     * @param listener 监听器
     */
    fun addDockStateChangedListener(listener: DockAnimChangedListener?) {
        mDockAnimManager.addDockStateChangedListener(listener)
    }

    /**
     * 移除Dock状态改变监听器<br></br>
     *
     * @param listener 监听器
     */
    fun removeDockStateChangedListener(listener: DockAnimChangedListener?) {
        mDockAnimManager.removeDockStateChangedListener(listener)
    }

    inner class InitialState : State() {
        override fun getName(): String {
            return "InitialState"
        }

        override fun enter() {
            Log.d(TAG, "InitialState -> enter")
            super.enter()
        }

        override fun exit() {
            Log.d(TAG, "InitialState -> exit")
            super.exit()
        }

        override fun processMessage(msg: Message): Boolean {
            when (msg.what) {
                // Only these two ids leave the initial state. A missing launcher or a pending
                // switch to laptop mode keeps the machine here until another such message arrives.
                2, 17 -> { // MSG_DOCK_INIT_DONE, MSG_ENTER_NEW_MODE
                    Log.d(TAG, "InitialState -> " + convertToMsg(msg.what))
                    val launcher = Application.getLauncher()
                    if (launcher != null && !launcher.isTransitionToLaptopMode) {
                        transitionStateTo(mHomeState)
                    }
                }

                else -> {}
            }
            // Every message is reported handled, so any other id is dropped and never reaches
            // unhandledMessage.
            return HANDLED
        }
    }

    inner class HomeState : State() {
        override fun getName(): String {
            return "HomeState"
        }

        /**
         * Places the window first: above the launcher when entered during overview, otherwise
         * below. While the app drawer is open the show animation is skipped, but the window
         * placement still applies.
         */
        override fun enter() {
            Log.d(TAG, "HomeState -> enter")
            val launcher = Application.getLauncher()
            if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
                mDockWindowManager2.setDockAboveLauncher()
            } else {
                mDockWindowManager2.setDockBelowLauncher()
            }
            if (isDrawerOpen) {
                return
            }
            mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
        }

        override fun exit() {
            Log.d(TAG, "HomeState -> exit")
            super.exit()
        }

        /**
         * Set by MSG_GOING_TO_RECENTS, cleared by MSG_DOCK_TO_LAUNCHER and MSG_DOCK_TO_APP, and
         * recomputed from the launcher state on MSG_LAUNCHER_HAS_FOCUS.
         */
        private var mInOverView = false
        val isInOverView: Boolean
            get() = mInOverView

        override fun processMessage(msg: Message): Boolean {
            Log.d(TAG, "HomeState -> " + convertToMsg(msg.what))
            when (msg.what) {
                // Overview is cleared before the layout update, so isDockInDesktop passes true
                // there. An open uninstall dialog turns the animated show into an instant hide.
                0 -> { // MSG_DOCK_TO_LAUNCHER
                    mInOverView = false
                    val launcher = Application.getLauncher()
                    if (launcher != null && launcher.isUninstallDialogShowing()) {
                        Log.d(TAG, "MSG_DOCK_TO_LAUNCHER uninstall dialog show, hide dock")
                        mDockAnimManager.showDockAnim(DockAnimType.HIDE, false)
                    } else {
                        mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                    }
                    mDockWindowManager2.setDockBelowLauncher()
                    //layout
                    val launcher1 = Application.getLauncher()
                    if (launcher1 != null) {
                        val dragController: DragController = launcher1.dragController
                        mDockWindowManager2.updateDockLayoutStatus(
                            dragController,
                            isDockInDesktop()
                        )
                    }
                }

                // The transition is applied only after this handler returns, so isDockInDesktop
                // would still see HomeState here. The layout update receives false directly for
                // the coming app state.
                1 -> { // MSG_DOCK_TO_APP
                    transitionStateTo(mAppState)
                    mInOverView = false
                    val launcher = Application.getLauncher()
                    if (launcher != null) {
                        val dockController = launcher.dockController
                        if (dockController != null) {
                            val dragController = dockController.dragController
                            if (dragController != null) {
                                mDockWindowManager2.updateDockLayoutStatus(dragController, false)
                            }
                        }
                    }
                }

                3, 4, 31 -> { // MSG_MOVE, MSG_UP, DOCK_MOTION_RESULT_HIDE
                    val launcher = Application.getLauncher()
                    val hotSeats: HotSeats? = launcher?.hotSeats
                    // Finger tracking is skipped while the hotseats are missing, fully transparent
                    // or not visible, but the message is still consumed.
                    if (hotSeats == null || hotSeats.alpha == 0f || hotSeats.visibility != View.VISIBLE) {
                        MiuiHomeLog.debug(
                            TAG,
                            "HomeState#processMessage: hotSeats.alpha == 0.0f || hotSeats.visibility != View.VISIBLE, return true"
                        )
                        return HANDLED
                    }
                    // MSG_UP and DOCK_MOTION_RESULT_HIDE end the gesture with an animated show,
                    // while MSG_MOVE follows the finger using the offset carried in the posted
                    // DockMessage.
                    if (msg.what == 4 || msg.what == 31) {
                        mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                    } else {
                        val yOffset = (msg.obj as DockMessage).yOffest
                        mDockAnimManager.applyDockAppearOffset(yOffset)
                    }
                }

                // These ids animate the dock in: MSG_SHOW_DOCK, the shortcut drag reset, success
                // and cancel, MSG_ENTER_NEW_MODE and the widget edit mode exit. Drag success shows
                // the dock here but hides it in AppState.
                7, 11, 12, 13, 17, 25 -> mDockAnimManager.showDockAnim(
                    DockAnimType.SHOW,
                    true
                )

                // These ids animate the dock out: MSG_HIDE_DOCK, recents without dock,
                // MSG_LEAVE_CURRENT_MODE and the widget edit mode enter.
                8, 15, 16, 24 -> mDockAnimManager.hideDockAnim(
                    DockAnimType.HIDE,
                    true
                )

                // Outside full-screen gesture mode the dock just hides. In gesture mode it moves
                // above the launcher and animates in, and hotseats that are hidden or invisible
                // are first moved to the dock appearance position. Because mInOverView is already
                // true, isDockInDesktop passes false to the layout update.
                14 -> { // MSG_GOING_TO_RECENTS
                    //HOME进overview时，dock动效图
                    mInOverView = true
                    if (!isFSGMode) {//！全面屏
                        mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                    } else {//全面屏
                        val launcher = Application.getLauncher()
                        val hotSeats: HotSeats? = launcher?.hotSeats
                        if (hotSeats != null && (hotSeats.alpha == 0f || hotSeats.visibility != View.VISIBLE)) {
                            hotSeats.setTranslationY(Utilities.getDockAppearancePosition().toFloat())
                        }
                        mDockWindowManager2.setDockAboveLauncher()
                        //layout
                        val launcher1 = Application.getLauncher()
                        if (launcher1 != null) {
                            val dockController = launcher1.dockController
                            if (dockController != null) {
                                val dragController = dockController.dragController
                                if (dragController != null) {
                                    mDockWindowManager2.updateDockLayoutStatus(
                                        dragController,
                                        isDockInDesktop()
                                    )
                                }
                            }
                        }
                        mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                    }
                }

                10 -> mDockAnimManager.hideDockAnim( // MSG_START_SHORTCUT_DRAG
                    DockAnimType.HIDE_PART,
                    true
                )

                18 -> { // MSG_DOCK_ITEM_CLICKED_IN_APP
                    // A dock item click is ignored while the split-screen event reports a half
                    // split by state; otherwise the dock hides with animation.
                    if (LauncherSoscController.getInstance()
                            .soscEvent.isHalfSoscSplitByState()
                    ) {
                        return HANDLED
                    }
                    mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                }

                // Example: with the launcher in overview and no gesture mode, mInOverView becomes
                // true and the dock hides at once. In overview with gesture mode, the uninstall
                // check is skipped and the dock animates in. Outside overview, an open uninstall
                // dialog hides the dock instantly.
                21 -> { // MSG_LAUNCHER_HAS_FOCUS
                    val launcher = Application.getLauncher()
                    mInOverView = launcher != null && launcher.isInState(LauncherState.OVERVIEW)
                    if (mInOverView && !isFSGMode) {
                        Log.d(TAG, "processMessage: mInOverView && !isFSGMode, not show Dock")
                        mDockAnimManager.hideDockAnim(DockAnimType.HIDE, false)
                        return HANDLED
                    }
                    if (!mInOverView) {
                        val launcher1 = Application.getLauncher()
                        if (launcher1 != null && launcher1.isUninstallDialogShowing()) {
                            Log.d(TAG, "processMessage: uninstall dialog show, hide dock")
                            mDockAnimManager.showDockAnim(DockAnimType.HIDE, false)
                            return HANDLED
                        }
                    }
                    mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                }

                22 -> { // MSG_SOSC_SCREEN_RESIZING_START
                    // Hides only in overview. The message is then passed to the base State, which
                    // reports it as not handled.
                    if (mInOverView) {
                        mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                    }
                    return super.processMessage(msg)
                }

                23 -> { // MSG_SOSC_SCREEN_RESIZING_FINISH
                    // The show happens only in overview under gesture mode, the case where recents
                    // keeps the dock visible.
                    if (mInOverView && isFSGMode) {
                        mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                    }
                    return super.processMessage(msg)
                }

                27 -> { // MSG_SHOW_DOCK_WITHOUT_ANIM
                    mDockAnimManager.showDockAnim(DockAnimType.SHOW, false)
                    return HANDLED
                }

                20, 28 -> { // MSG_WIDGET_OPEN_EDIT_PAGE, MSG_HIDE_DOCK_WITHOUT_ANIM
                    mDockAnimManager.hideDockAnim(DockAnimType.HIDE, false)
                    return HANDLED
                }

                30 -> { // MSG_LAUNCHER_HAS_NO_FOCUS
                    val launcher = Application.getLauncher()
                    // Losing focus hides the dock only when the launcher is paused and in
                    // overview. Every other case falls back to the base State and counts as not
                    // handled.
                    if (launcher != null && launcher.isPause()) {
                        val launcher1 = Application.getLauncher()
                        if (launcher1 != null && launcher1.isInState(LauncherState.OVERVIEW)) {
                            Log.d(
                                TAG,
                                "processMessage: mInOverView && !hasWindowFocus, not show Dock"
                            )
                            mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                            return HANDLED
                        }
                    }
                    return super.processMessage(msg)
                }
                else -> return super.processMessage(msg)
            }
            // Branches without their own return arrive here and count as handled, while ids in the
            // else branch above are reported not handled.
            return HANDLED
        }
    }

    /**
     * Unlike HomeState, this has no else branch: ids it does not list fall through to HANDLED and
     * are consumed silently.
     */
    inner class AppState : State() {
        override fun getName(): String {
            return "AppState"
        }

        override fun enter() {
            Log.d(TAG, "AppState -> enter")
            // Entering app state always starts an animated hide. The dock reappears through the
            // handlers below or in HomeState.enter.
            mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
        }

        override fun exit() {
            Log.d(TAG, "AppState -> exit")
            super.exit()
        }

        /**
         * While set, MSG_DOCK_TO_LAUNCHER, MSG_GOING_TO_RECENTS, MSG_GOING_TO_ANOTHER_APP and
         * MSG_LAUNCHER_HAS_FOCUS are ignored, so the state never changes in the middle of a finger
         * move.
         */
        private var mIsDockInMove = false
        val isDockInMove: Boolean
            get() = mIsDockInMove

        override fun processMessage(msg: Message): Boolean {
            Log.d(TAG, "AppState -> " + convertToMsg(msg.what))
            when (msg.what) {
                0 -> { // MSG_DOCK_TO_LAUNCHER
                    if (isDockInMove) {
                        Log.w(TAG, "ignore MSG_DOCK_TO_LAUNCHER when dock in moving")
                    } else {
                        // The same id is re-posted after the transition is requested. Being
                        // queued, it reaches HomeState, which then runs the show and layout steps.
                        transitionStateTo(mHomeState)
                        Log.d(TAG, "send MSG_DOCK_TO_LAUNCHER from MSG_DOCK_TO_LAUNCHER")
                        sendMessage(0)
                    }
                }

                1 -> {} // MSG_DOCK_TO_APP
                3 -> { // MSG_MOVE
                    val launcher = Application.getLauncher()
                    val dockController = launcher?.dockController
                    // Moves are accepted only when no dock controller exists or its transition
                    // animation has started. The first accepted move cancels the running animation
                    // and raises the window above the app; later moves only apply the offset.
                    if (dockController == null || dockController.isDockTransitionAnimStart) {
                        if (!mIsDockInMove) {
                            cancelDockStateChangedAnim()
                            mDockWindowManager2.setDockAboveApp()
                        }
                        mIsDockInMove = true
                        val yOffset = (msg.obj as DockMessage).yOffest
                        mDockAnimManager.applyDockAppearOffset(yOffset)
                    } else {
                        Log.w(TAG, "unexpected move event, ignore")
                    }
                }

                4 -> { // MSG_UP
                    // Only a move this state accepted is settled, with DockAnimManager deciding
                    // between shown and hidden. A stray MSG_UP does nothing.
                    if (mIsDockInMove) {
                        mIsDockInMove = false
                        mDockAnimManager.determineDockAnimAfterMotionUp()
                    }
                    return HANDLED
                }
                31 -> { // DOCK_MOTION_RESULT_HIDE
                    if (mIsDockInMove) {
                        mIsDockInMove = false
                    }
                    // Unlike MSG_UP, the hide runs even when no move was in progress.
                    mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                }
                // An outside touch, MSG_HIDE_DOCK and a shortcut drag success all animate the dock
                // out.
                5, 8, 12 -> mDockAnimManager.hideDockAnim(
                    DockAnimType.HIDE,
                    true
                )
                6 -> { // MSG_START_GESTURE
                    // Starting a gesture stops any running animation and raises the window above
                    // the app without changing visibility.
                    cancelDockStateChangedAnim()
                    mDockWindowManager2.setDockAboveApp()
                    return HANDLED
                }
                7 -> mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                9 -> { // MSG_SLIDE_DOWN_MOVE
                    // Slide-down moves carry a start Y as well as the offset, and they do not set
                    // the move flag.
                    val message = msg.obj as DockSlideDownMoveMessage
                    mDockAnimManager.applyDockAppearOffset(message.yOffest, message.startY)
                    return HANDLED
                }
                10 -> mDockAnimManager.hideDockAnim( // MSG_START_SHORTCUT_DRAG
                    DockAnimType.HIDE_PART,
                    true
                )
                11, 13 -> mDockAnimManager.showDockAnim(
                    DockAnimType.SHOW,
                    true
                )
                14 ->                     //need to judge whether dock is in move
                    if (isDockInMove) {
                        Log.w(TAG, "ignore MSG_GOING_TO_RECENTS when dock in moving")
                    } else {
                        // As with MSG_DOCK_TO_LAUNCHER, the recents id is handed to HomeState
                        // after the transition, where it sets overview and then hides or shows.
                        transitionStateTo(mHomeState)
                        sendMessage(14)
                    }
                16, 18 -> mDockAnimManager.hideDockAnim(
                    DockAnimType.HIDE,
                    true
                )
                17 -> mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                19 -> if (isDockInMove) {
                    Log.w(TAG, "ignore MSG_GOING_TO_ANOTHER_APP when dock in moving")
                } else {
                    mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                }
                21 -> { // MSG_LAUNCHER_HAS_FOCUS
                    if (isDockInMove) {
                        return HANDLED
                    }
                    // Example: focus returns while the launcher is in overview. The queue then
                    // holds MSG_DOCK_TO_LAUNCHER, MSG_LAUNCHER_HAS_FOCUS and MSG_GOING_TO_RECENTS.
                    // HomeState handles them in that order: it clears overview and shows the dock,
                    // recomputes overview from the launcher, and finally marks overview and hides
                    // or repositions by gesture mode.
                    transitionStateTo(mHomeState)
                    Log.d(TAG, "send MSG_DOCK_TO_LAUNCHER from MSG_LAUNCHER_HAS_FOCUS")
                    sendMessage(0)
                    // let the home state handle the focus again, and recents too when in overview
                    sendMessage(21)
                    val launcher = Application.getLauncher()
                    if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
                        sendMessage(14)
                    }
                }
                29 -> { // MSG_KEY_PRESSED_DOCK_SHOW_OR_HIDE
                    // If the window is not yet above the app, it is hidden instantly and raised
                    // first. The toggle below then shows the dock when it is hidden and hides it
                    // otherwise.
                    if (mDockWindowManager2.isDockAboveApp) {
                        //do nothing
                    } else {//不在app里面,隐藏dock，并设置在app上面
                        mDockAnimManager.hideDockAnim(DockAnimType.HIDE, false)
                        mDockWindowManager2.setDockAboveApp()
                    }
                    //show or hidden in FullScene
                    if (mDockAnimManager.isDockHidden) {
                        mDockAnimManager.showDockAnim(DockAnimType.SHOW, true)
                    } else {
                        mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                    }
                }
                26 -> { // MSG_SCREEN_ROTATION
                    mDockAnimManager.hideDockAnim(DockAnimType.HIDE, true)
                    return HANDLED
                }
                30 -> return HANDLED
            }
            return HANDLED
        }
    }

    companion object {
        /**
         * Maps message ids to names for the logs. Any id not listed comes back as its decimal
         * text, for example 40 gives "40".
         */
        fun convertToMsg(msg: Int): String {
            val msgStr: String
            when (msg) {
                0 -> msgStr = "MSG_DOCK_TO_LAUNCHER"
                1 -> msgStr = "MSG_DOCK_TO_APP"
                2 -> msgStr = "MSG_DOCK_INIT_DONE"
                3 -> msgStr = "MSG_MOVE"
                4 -> msgStr = "MSG_UP"
                5 -> msgStr = "MSG_OUTSIDE_TOUCH"
                6 -> msgStr = "MSG_START_GESTURE"

                //move dock manually out from states
                7 -> msgStr = "MSG_SHOW_DOCK"
                8 -> msgStr = "MSG_HIDE_DOCK"

                //slide_down move
                9 -> msgStr = "MSG_SLIDE_DOWN_MOVE"

                //shortcut_dragging
                10 -> msgStr = "MSG_START_SHORTCUT_DRAG"
                11 -> msgStr = "MSG_SHORTCUT_DRAG_RESET"
                12 -> msgStr = "MSG_SHORTCUT_DRAG_SUCCESS"
                13 -> msgStr = "MSG_SHORTCUT_DRAG_CANCEL"
                14 -> msgStr = "MSG_GOING_TO_RECENTS"
                15 -> msgStr =
                    "MSG_GOING_TO_RECENTS_WITHOUT_DOCK"
                16 -> msgStr = "MSG_LEAVE_CURRENT_MODE"
                17 -> msgStr = "MSG_ENTER_NEW_MODE"
                18 -> msgStr = "MSG_DOCK_ITEM_CLICKED_IN_APP"
                19 -> msgStr = "MSG_GOING_TO_ANOTHER_APP"
                20 -> msgStr = "MSG_WIDGET_OPEN_EDIT_PAGE"
                21 -> msgStr = "MSG_LAUNCHER_HAS_FOCUS"
                22 -> msgStr = "MSG_SOSC_SCREEN_RESIZING_START"
                23 -> msgStr = "MSG_SOSC_SCREEN_RESIZING_FINISH"
                24 -> msgStr = "MSG_MIUI_WIDGET_EDIT_MODE_ENTER"
                25 -> msgStr = "MSG_MIUI_WIDGET_EDIT_MODE_EXIT"
                26 -> msgStr = "MSG_SCREEN_ROTATION"
                27 -> msgStr = "MSG_SHOW_DOCK_WITHOUT_ANIM"
                28 -> msgStr = "MSG_HIDE_DOCK_WITHOUT_ANIM"
                29 -> msgStr =
                    "MSG_KEY_PRESSED_DOCK_SHOW_OR_HIDE"
                30 -> msgStr = "MSG_LAUNCHER_HAS_NO_FOCUS"
                31 -> msgStr = "DOCK_MOTION_RESULT_HIDE"
                else -> msgStr = msg.toString()
            }
            return msgStr
        }

        private const val TAG = "DockStateMachine2"
    }

    init {
        // Property initializers declared above run before this block, so the three state objects
        // exist when they are registered. start() comes last, after every state is added and the
        // initial one is set.
        this.mDockRootView = mDockRootView
        //for state initialize
        addState(mInitialState)
        addState(mHomeState)
        addState(mAppState)
        setInitialState(mInitialState)

        //only start state machine here
        start()
    }
}
