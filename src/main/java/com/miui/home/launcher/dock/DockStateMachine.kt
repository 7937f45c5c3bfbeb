/*
 * Drives a dock whose visibility is tracked as an appear fraction (0 hidden, 0.3 during a window
 * dock item drag, 1 docked) through a hierarchical Android StateMachine. Callers post gesture,
 * recents, split-screen and drag events as message codes. The current state then follows the
 * finger, sets a value directly, or hands over to DockedAppearingState, which animates the
 * fraction on a Folme value target. Animation callbacks write each value into mAppearFraction and
 * notify every registered listener. On completion they settle the machine into DockedState at 1 or
 * PinnedToLauncherState at 0, and messages a child state leaves unhandled fall through to its
 * parent DockedState.
 */
package com.miui.home.launcher.dock

import android.os.Message
import android.util.Log

import com.android.internal.util.IState
import com.android.internal.util.State
import com.android.internal.util.StateMachine
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.common.Utilities
import com.miui.home.recents.TouchInteractionService

import kotlin.math.abs

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.FloatProperty

/**
 * Messages are dispatched on the looper taken from the main-thread executor's handler; the machine
 * is started in init with PinnedToLauncherState as its initial state.
 */
class DockStateMachine : StateMachine("DockState", TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.looper) {
    /**
     * While true, PinnedToLauncherState returns every message unhandled, so no show gesture or
     * recents event can bring the dock up during a split-screen resize.
     */
    var isSplitResizing = false
    /**
     * 0 is hidden, 1 is fully docked and 0.3 is used while a window dock item is dragged; finger
     * progress in DockedState clamps it only from below, so it can pass 1.
     */
    var mAppearFraction = 0f
        private set
    /**
     * Velocity in fraction units, stored by transitionToAppearingState and seeded into the Folme
     * value when DockedAppearingState is entered.
     */
    private var mLastVelocity = 0f
    /**
     * One-shot flag: the next hide animation uses mAnimConfigHideFast and clears it, while show
     * animations leave it set.
     */
    private var mUseFastHideDockConfig = false
    private val mListeners = mutableListOf<DockStateChangedListener>()
    private val mPinnedToLauncherState = PinnedToLauncherState()
    private val mDockedState = DockedState()
    private val mDockedDraggingState = DockedDraggingState()
    private val mDockedAppearingState = DockedAppearingState()
    private val mShortcutDraggingState = ShortcutDraggingState()

    /**
     * Read once at construction, so later navigation bar changes don't reach the offset below.
     */
    private val mNavigationBarHeight = Utilities.getNavigationBarHeight(Application.getInstance())
    /**
     * Distance over which the fraction runs from 0 to 1, recomputed on each call; pixel offsets
     * and velocities from gestures are divided by it.
     */
    private val dockAppearanceOffsetProvider = { DeviceConfig.getHotSeatsHeight() + DeviceConfig.getHotSeatsMarginBottom() + mNavigationBarHeight }
    /**
     * Listener shared by the animations started from DockedAppearingState; isAnimRunning lets
     * transitionToAppearingState ignore a repeat request for the target already being animated to.
     */
    private val mAnimListener = object : TransitionListener() {
        var isAnimRunning = false
        override fun onBegin(toTag: Any) {
            super.onBegin(toTag)
            Log.i(TAG, "onBegin: mAppearFraction=$mAppearFraction, mTargetFraction=${mDockedAppearingState.mTargetFraction}")
            isAnimRunning = true
            mListeners.forEach { it.onDockAppearAnimationStart(mDockedAppearingState.mTargetFraction) }
        }

        override fun onUpdate(toTag: Any, property: FloatProperty<*>, value: Float, velocity: Float, isUpdate: Boolean) {
            updateAndNotifyAppearFractionChanged(value)
        }

        override fun onCancel(toTag: Any) {
            super.onCancel(toTag)
            Log.i(TAG, "onCancel: mAppearFraction=$mAppearFraction, mTargetFraction=${mDockedAppearingState.mTargetFraction}")
            isAnimRunning = false
            mListeners.forEach { it.onDockAppearAnimationCancel() }
        }

        override fun onComplete(toTag: Any) {
            super.onComplete(toTag)
            Log.i(TAG, "onComplete: mAppearFraction=$mAppearFraction, mTargetFraction=${mDockedAppearingState.mTargetFraction}")
            // The state settles only when the animation was not superseded: either the machine is
            // outside DockedAppearingState, or it is inside it with the fraction equal to the
            // target. Example: target 1 completed at 1, so onAnimationEnd heads for DockedState,
            // while listeners get the end callback in every case.
            if (currentState != mDockedAppearingState || mAppearFraction == mDockedAppearingState.mTargetFraction) {
                onAnimationEnd("AnimListener")
                // transitionTo called outside message handling only records the destination, and
                // posting a message makes the machine process one and apply that pending
                // transition.
                sendMessage(MSG_UPDATE_STATE_ON_FINISH)
            }
            mListeners.forEach { it.onDockAppearAnimationEnd() }
            isAnimRunning = false
        }
    }
    private val mAnimConfigShow = AnimConfig().setEase(-2, 0.99f, 0.35f).setTag("SHOW")
    /**
     * Same ease as mAnimConfigShow but a separate object, so the listeners ShortcutDraggingState
     * puts on mAnimConfigShow never land on this config.
     */
    private val mAnimConfigShowForRecent = AnimConfig().setEase(-2, 0.99f, 0.35f).setTag("SHOW")
    private val mAnimConfigHide = AnimConfig().setEase(-2, 0.9f, 0.25f).setTag("HIDE")
    /**
     * Chosen only for the first hide after setNextDockHideFast.
     */
    private val mAnimConfigHideFast = AnimConfig().setEase(1, 50f).setTag("HIDE")
    /**
     * Key of the single Folme value that every state animates, so cancelling or retargeting it
     * affects whichever animation is running.
     */
    private val mFolmeTarget = "DOCK_APPEARING"

    /**
     * Stops the running fraction animation without changing state, leaving the fraction at the
     * last value reported.
     */
    fun cancelDockStateChangedAnim() {
        Folme.useValue(mFolmeTarget).cancel()
    }

    /**
     * All transitions in this class go through here so DockedAppearingState.exit can tell from
     * toState whether it is leaving for another state.
     */
    fun transitionStateTo(state: IState) {
        val currentState = currentState
        Log.i(TAG, "transition dock state from " + currentState.getName() + " to " + state.getName())
        mDockedAppearingState.toState = state
        transitionTo(state)
    }

    fun transitionToAppearingState(show: Boolean, velocity: Float = 0f, reason: String = "") {
        val currentState = currentState
        Log.w("DockStateMachine", "transitionToAppearingState: show=$show, reason=$reason, curState=${currentState.getName()}, " +
                "curFraction=$mAppearFraction, newToFraction=${if (show) 1 else 0}, " +
                "curToFraction=${mDockedAppearingState.mTargetFraction}, isAnimRunning=${mAnimListener.isAnimRunning}")
        // A request is dropped only when in DockedAppearingState or DockedState, with the same
        // pending target and an animation running. Example: show=true while animating to 1 returns
        // here, whereas show=false retargets to 0.
        if ((currentState == mDockedAppearingState || currentState == mDockedState)
                && (if (show) DOCK_APPEAR_FRACTION_DOCKED else DOCK_APPEAR_FRACTION_HIDE) == mDockedAppearingState.mTargetFraction
                && mAnimListener.isAnimRunning) {
            Log.w("DockStateMachine", "transitionToAppearingState: Anim is already running, " +
                    "targetFraction=${if (show) DOCK_APPEAR_FRACTION_DOCKED else DOCK_APPEAR_FRACTION_HIDE}")
            return
        }
        // Stored before the transition because DockedAppearingState.enter reads it.
        mLastVelocity = velocity
        transitionStateTo(mDockedAppearingState)
        // Queued after the transition request, so DockedAppearingState handles it: arg1 1 animates
        // to shown and 0 to hidden.
        sendMessage(MSG_START_APPEAR_ANIMATION, if (show) 1 else 0)
    }

    private fun notifyPinnedStateChanged(isPinnedToLauncher: Boolean) {
        mListeners.forEach { it.onPinnedStateChanged(isPinnedToLauncher) }
    }

    /**
     * The only writer of mAppearFraction; listeners are called synchronously in registration
     * order.
     */
    fun updateAndNotifyAppearFractionChanged(dockAppearFraction: Float) {
        mAppearFraction = dockAppearFraction
        mListeners.forEach { it.onDockAppearFractionChanged(mAppearFraction) }
    }

    /**
     * There is no duplicate check, so adding a listener twice delivers each callback twice, and
     * remove drops only one occurrence.
     */
    fun addDockStateChangedListener(listener: DockStateChangedListener): Boolean {
        return mListeners.add(listener)
    }

    fun removeDockStateChangedListener(listener: DockStateChangedListener): Boolean {
        return mListeners.remove(listener)
    }

    override fun sendMessage(what: Int) {
        super.sendMessage(what)
    }

    /**
     * Going home first flushes queued finger-progress, animation-start, state-finish and delayed
     * split-resize messages, so none of them is processed after this message.
     */
    override fun sendMessage(what: Int, arg1: Int) {
        if (what == MSG_GESTURE_MODE_GOING_TO_HOME) {
            handler.removeMessages(MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS)
            handler.removeMessages(MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS_END)
            handler.removeMessages(MSG_START_APPEAR_ANIMATION)
            handler.removeMessages(MSG_UPDATE_STATE_ON_FINISH)
            soscScreenResizingFinishMessage(false)
        }
        super.sendMessage(what, arg1)
    }

    /**
     * true posts MSG_SPLIT_SCREEN_RESIZE after showDelay ms (100 by default), which
     * PinnedToLauncherState turns into a show when the launcher is in overview; false withdraws
     * one still pending.
     */
    fun soscScreenResizingFinishMessage(isResizing: Boolean, showDelay: Long = 100L) {
        if (isResizing) {
            sendMessageDelayed(MSG_SPLIT_SCREEN_RESIZE, showDelay)
        } else {
            removeEmptyMessage(MSG_SPLIT_SCREEN_RESIZE)
        }
    }

    /**
     * Lets callers outside the machine remove queued messages by code.
     */
    fun removeEmptyMessage(what: Int) {
        super.removeMessages(what)
    }

    /**
     * Lets callers outside the machine check for queued messages by code.
     */
    fun hasEmptyMessage(what: Int): Boolean {
        return super.hasMessages(what)
    }

    /**
     * Strictly above half, so 0.5 returns false.
     */
    fun canAppearingDock(): Boolean {
        return mAppearFraction > 0.5f
    }

    // gesture: -1 hides, 1 shows, 2 redraws fully shown, anything else decides by distance
    private fun determineAppearingState(toFraction: Float, gesture: Int, velocity: Float) {
        // -1 always hides and 1 always shows; other codes show only when toFraction is above 0.5,
        // so 0.8 shows and 0.5 hides.
        val shouldAppearingDock = gesture != -1 && (gesture == 1 || toFraction > 0.5f)
        // Converts the gesture velocity into fraction units and flips its sign: velocity -600 over
        // an offset of 300 gives 2.
        val appearingVelocity: Float = - velocity / dockAppearanceOffsetProvider().toFloat()
        // Code 2 sets the fraction to 1 without an animation or state change.
        if (gesture == 2) {
            if (mAppearFraction < 1) {
                updateAndNotifyAppearFractionChanged(1f)
            }
        } else {
            transitionToAppearingState(shouldAppearingDock, appearingVelocity, "determineAppearingState")
        }
    }

    /**
     * Settles by the reached fraction: 1 goes to DockedState and 0 to PinnedToLauncherState. Any
     * other value, such as 0.3 from the shortcut drag, leaves the state unchanged.
     */
    private fun onAnimationEnd(caller: String) {
        Log.e(TAG, "onAnimationEnd, mAppearFraction=$mAppearFraction, caller=$caller")
        if (mAppearFraction == DOCK_APPEAR_FRACTION_DOCKED) {
            transitionStateTo(mDockedState)
        } else if (mAppearFraction == DOCK_APPEAR_FRACTION_HIDE) {
            transitionStateTo(mPinnedToLauncherState)
        } else {
            Log.w(TAG, "appear animation weird state, mAppearFraction=$mAppearFraction")
        }
    }

    /**
     * The drag callbacks only post messages; DockedState acts on drag start, and
     * ShortcutDraggingState acts on every drag message.
     */
    fun onWindowDockItemDragStart() {
        sendMessage(MSG_WINDOW_DOCK_ITEM_DRAG_START)
    }

    fun onWindowDockItemDragReset() {
        sendMessage(MSG_WINDOW_DOCK_ITEM_DRAG_RESET)
    }

    fun onWindowDockItemDragEnd(isIn: Boolean) {
        sendMessage(if (isIn) MSG_WINDOW_DOCK_ITEM_DRAG_END_IN else MSG_WINDOW_DOCK_ITEM_DRAG_END_OUT)
    }

    /**
     * Consumed by the next MSG_START_APPEAR_ANIMATION that hides.
     */
    fun setNextDockHideFast() {
        mUseFastHideDockConfig = true
    }

    /**
     * These are type checks, and the drag states are separate classes. DockedDraggingState and
     * ShortcutDraggingState therefore count as not showing, even though they are children of
     * DockedState.
     */
    val isFloatingDockShowing: Boolean
        get() = currentState is DockedState || currentState is DockedAppearingState
    val isDockedState: Boolean
        get() = currentState is DockedState

    /**
     * Top-level state for the dock attached to the launcher; entering tells listeners pinned=true
     * and leaving tells them pinned=false.
     */
    inner class PinnedToLauncherState : State() {
        override fun getName(): String {
            return "PinnedToLauncherState"
        }

        override fun enter() {
            notifyPinnedStateChanged(true)
        }

        override fun exit() {
            notifyPinnedStateChanged(false)
        }

        override fun processMessage(msg: Message): Boolean {
            // Without fullscreen gestures, or during a split resize, every message is returned
            // unhandled, and as a top-level state it has no parent to pass it to.
            if (!DeviceConfig.usingFsGesture() || isSplitResizing) {
                if (isSplitResizing) {
                    Log.w(TAG, "processMessage: isSplitResizing=$isSplitResizing")
                }
                return false
            }
            Log.i(TAG, "$name-processMessage: msg.what=${msg.what}")
            when (msg.what) {
                // Code 0 starts following the finger in DockedDraggingState, which takes the
                // current fraction as its starting point.
                0 -> {
                    transitionStateTo(mDockedDraggingState)
                    return true
                }
                MSG_GESTURE_MODE_APP_BEGIN_HIDE_DOCK_ANIM -> {
                    // Sets the fraction to 0 directly, with no animation or state change.
                    updateAndNotifyAppearFractionChanged(0f)
                    return true
                }
                15 -> {
                    // Animates to shown from whatever the current fraction is.
                    transitionToAppearingState(true, reason = "$name(${msg.what})")
                    return true
                }
                MSG_FOLME_FINISH_TO_OVERVIEW, MSG_SPLIT_SCREEN_RESIZE, 33 -> {
                    // 退到launcher，只有隐藏到显示可以触发，此时只有在Overview才允许
                    if (msg.what == MSG_FOLME_FINISH_TO_OVERVIEW || msg.what == MSG_SPLIT_SCREEN_RESIZE) {
                        // Triggers from recents are reported handled but dropped unless the
                        // launcher is in overview; code 33 skips this check.
                        val isInRecent = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) == true
                        if (!isInRecent) {
                            Log.w(TAG, "trigger from recent dock, but recent not showing!!!")
                            return true
                        }
                    }
                    // Resetting to 0 first makes the show animation always start from hidden,
                    // because DockedAppearingState.enter seeds Folme with this value.
                    updateAndNotifyAppearFractionChanged(0f)
                    transitionToAppearingState(true, reason = "$name(${msg.what})")
                    return true
                }
            }
            return super.processMessage(msg)
        }
    }

    /**
     * Top-level state for the fully shown dock; it also receives whatever its three child states
     * leave unhandled.
     */
    inner class DockedState : State() {
        override fun getName(): String {
            return "DockedState"
        }

        override fun processMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS_END -> {
                    // Only hide (-1) and the code 2 that sets the fraction to 1 act here; any
                    // other result is consumed without effect.
                    if (msg.arg2 == -1 || msg.arg2 == 2) {
                        determineAppearingState(DOCK_APPEAR_FRACTION_HIDE, msg.arg2, msg.obj as Float)
                    }
                    return true
                }
                MSG_DISPATCH_TO_HOME -> {
                    transitionStateTo(mPinnedToLauncherState)
                    return true
                }
                // Hides unless DockedDraggingState is current, which happens when that child
                // passes this code up.
                16 -> {
                    if (currentState != mDockedDraggingState) {
                        transitionToAppearingState(false, reason = "$name(${msg.what})")
                    }
                }
                // Moves to ShortcutDraggingState and posts the same code again, so the new state
                // runs the drag-start animation once the transition has happened.
                MSG_WINDOW_DOCK_ITEM_DRAG_START -> {
                    transitionStateTo(mShortcutDraggingState)
                    sendMessage(MSG_WINDOW_DOCK_ITEM_DRAG_START)
                }
                MSG_FOLME_PROGRESS -> {
                    val startY = msg.arg1.toFloat()
                    val currentY = msg.arg2.toFloat()
                    val maxDistance = dockAppearanceOffsetProvider().toFloat()
                    // Example: startY 1000, currentY 1100 and maxDistance 200 give
                    // (1000+200-1100)/200 = 0.5. Values below 0 clamp to 0, and values above 1
                    // pass through.
                    val fraction = (startY + maxDistance - currentY) / maxDistance
                    updateAndNotifyAppearFractionChanged(fraction.coerceAtLeast(DOCK_APPEAR_FRACTION_HIDE))
                    return true
                }
                MSG_FOLME_FINISH_TO_OVERVIEW -> {
                    val isInRecent = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) == true
                    Log.i(TAG, "processMessage: MSG_GOING_TO_RECENTS, currentState=${currentState.getName()}, isInRecent=$isInRecent")
                    // Reshows only when a child DockedAppearingState passed this code up while the
                    // launcher is in overview.
                    if (currentState == mDockedAppearingState && isInRecent) {
                        transitionToAppearingState(true, reason = "$name(${msg.what})")
                    }
                    return true
                }
                MSG_GESTURE_MODE_GOING_TO_HOME -> {
                    Log.i(TAG, "processMessage: MSG_GOING_TO_HOME ")
                    transitionStateTo(mPinnedToLauncherState)
                    return true
                }
                MSG_GESTURE_MODE_APP_DONE_HIDE_DOCK_ANIM -> {
                    transitionToAppearingState(false, reason = "$name(MSG_GESTURE_MODE_APP_DONE_HIDE_DOCK_ANIM)")
                    return true
                }
                MSG_SPLIT_SCREEN_RESIZING -> {
                    // arg1 -1 hides and 1 shows; any other value does nothing.
                    when (msg.arg1) {
                        -1 -> {
                            transitionToAppearingState(false, reason = "$name(${msg.what})")
                        }
                        1 -> {
                            transitionToAppearingState(true, reason = "$name(${msg.what})")
                        }
                    }
                }
                3, 6, 8, 9,
                MSG_GESTURE_MODE_APP_BEGIN_HIDE_DOCK_ANIM,
                MSG_FOLME_INIT_PROGRESS,
                30, 31,
                MSG_GESTURE_MODE_DISPATCH_TO_HOME_DEPRECATED,
                33, 34, 35, 36, 39 -> {
                    Log.e(TAG, "transitionToAppearingState show false msg = ${msg.what}")
                    // The deprecated dispatch-to-home code hides only in laptop mode, while every
                    // other listed code hides; all of them are reported handled.
                    val ignoreMessage = msg.what == MSG_GESTURE_MODE_DISPATCH_TO_HOME_DEPRECATED
                            && !LauncherModeController.isLaptopMode()
                    if (!ignoreMessage) {
                        transitionToAppearingState(false, reason = "$name(${msg.what})")
                    }
                    return true
                }
            }
            return super.processMessage(msg)
        }
    }

    inner class DockedDraggingState : State() {
        /**
         * Fraction when the drag began; the release decision is measured from it.
         */
        private var mAppearFractionEnter = DOCK_APPEAR_FRACTION_HIDE
        override fun getName(): String {
            return "DockedDraggingState"
        }

        override fun enter() {
            super.enter()
            // Snapshot taken before listeners learn the drag started; the notify call pushes the
            // unchanged value.
            mAppearFractionEnter = mAppearFraction
            updateAndNotifyAppearFractionChanged(mAppearFractionEnter)
            mListeners.forEach { it.onDockDraggingStart() }
        }

        override fun processMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS, MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS_END -> {
                    val currentY = msg.arg1.toFloat()
                    val maxDistance = dockAppearanceOffsetProvider().toFloat()
                    // Frictionless value that drives the release decision: enter 0, currentY -240
                    // and maxDistance 300 give 0.8, so a distance-based result shows the dock.
                    val likeFraction = mAppearFractionEnter - currentY / maxDistance
                    // The displayed fraction uses the friction-adjusted absolute distance, so it
                    // differs from likeFraction and ignores the sign of currentY.
                    val newCurrentY = Utilities.laterFrictionForScale(abs(currentY), maxDistance,
                            DeviceConfig.getGestureSafeAreaHeight() * 3f, 0.5f)
                    val laterLikeFraction = newCurrentY / maxDistance
                    updateAndNotifyAppearFractionChanged(laterLikeFraction.coerceAtLeast(DOCK_APPEAR_FRACTION_HIDE))
                    if (msg.what == MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS_END) {
                        // arg2 carries the result code, and obj carries the release velocity as a
                        // Float.
                        determineAppearingState(likeFraction, msg.arg2, msg.obj as Float)
                    }
                    return true
                }
            }
            return super.processMessage(msg)
        }
    }

    /**
     * Animates the fraction toward mTargetFraction with Folme; as a child of DockedState, messages
     * it leaves unhandled reach DockedState's hiding rules.
     */
    inner class DockedAppearingState : State() {
        override fun getName(): String {
            return "DockedAppearingState"
        }

        /**
         * 0 or 1, taken from arg1 of MSG_START_APPEAR_ANIMATION; mAnimListener compares it with
         * the fraction to decide whether a completion settles the state.
         */
        var mTargetFraction = 0f
            private set
        /**
         * Destination recorded by transitionStateTo before each transition.
         */
        var toState: IState? = null
        override fun enter() {
            // Sets the Folme value to the current fraction with the stored velocity, so the
            // animation continues from where the finger or the previous animation left off.
            Folme.useValue(mFolmeTarget).setTo(mAppearFraction, mLastVelocity)
            updateAndNotifyAppearFractionChanged(mAppearFraction)
        }

        override fun exit() {
            Log.i(TAG, "Exit DockedAppearingState to $toState")
            // Leaving for another state stops the animation, while a transition that targets this
            // state keeps it running.
            if (toState != mDockedAppearingState) {
                Folme.useValue(mFolmeTarget).cancel()
            }
        }

        override fun processMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_GESTURE_MODE_APP_BEGIN_HIDE_DOCK_ANIM,
                MSG_FOLME_INIT_PROGRESS -> {
                    // Begin-hide requests a hide. Both codes are consumed unless half-split mode
                    // is active; in that case DockedState also receives them and requests a hide.
                    if (msg.what == MSG_GESTURE_MODE_APP_BEGIN_HIDE_DOCK_ANIM) {
                        transitionToAppearingState(false)
                    }
                    val sActive = SoscSplitScreenController.getInstance().isHalfSplitMode
                    return !sActive
                }
                MSG_START_APPEAR_ANIMATION -> {
                    mTargetFraction = msg.arg1.toFloat()
                    Log.i(TAG, "processMessage: MSG_START_APPEAR_ANIMATION : targetFraction=$mTargetFraction, mAppearFraction=$mAppearFraction")
                    // If the fraction is already at the target, the machine settles at once with
                    // no animation; for example, target 0 with fraction 0 heads for
                    // PinnedToLauncherState.
                    if (mTargetFraction == mAppearFraction) {
                        onAnimationEnd("MSG_START_APPEAR_ANIMATION")
                    } else {
                        val inOverview = Application.getLauncher()?.isInState(LauncherState.OVERVIEW) == true
                        // Targets at or below 0 hide, using the fast config once if it was
                        // requested; shows use the recents config while the launcher is in
                        // overview.
                        val config: AnimConfig = if (mTargetFraction <= DOCK_APPEAR_FRACTION_HIDE) {
                            if (mUseFastHideDockConfig) {
                                mUseFastHideDockConfig = false
                                mAnimConfigHideFast
                            } else {
                                mAnimConfigHide
                            }
                        } else {
                            if (inOverview) {
                                mAnimConfigShowForRecent
                            } else {
                                mAnimConfigShow
                            }
                        }
                        // Removing before adding keeps the shared listener registered once,
                        // however many animations run on the same config.
                        config.removeListeners(mAnimListener)
                        config.addListeners(mAnimListener)
                        // Set before Folme starts, so a repeated request arriving before onBegin
                        // is already ignored by transitionToAppearingState.
                        mAnimListener.isAnimRunning = true
                        Folme.useValue(mFolmeTarget).to(msg.arg1.toFloat(), config)
                    }
                    return true
                }
                // Posted by mAnimListener after it requests a transition from outside message
                // handling; only the processing matters, so it is simply consumed.
                MSG_UPDATE_STATE_ON_FINISH -> {
                    return true
                }
            }
            return super.processMessage(msg)
        }
    }

    /**
     * Child of DockedState for a window dock item drag; it drives Folme directly with its own
     * listeners instead of going through DockedAppearingState.
     */
    inner class ShortcutDraggingState : State() {
        override fun processMessage(msg: Message): Boolean {
            // Every message, handled or not, first cancels the current fraction animation.
            Folme.useValue(mFolmeTarget).cancel()
            when (msg.what) {
                MSG_WINDOW_DOCK_ITEM_DRAG_START -> {
                    // The new listener only forwards values, so the animation to 0.3 ends without
                    // any state change.
                    mAnimConfigHide.removeListeners()
                    mAnimConfigHide.addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any,
                            property: FloatProperty<*>,
                            value: Float,
                            velocity: Float,
                            isUpdate: Boolean
                        ) {
                            updateAndNotifyAppearFractionChanged(value)
                        }
                    })
                    Folme.useValue(mFolmeTarget)
                        .to(DOCK_APPEAR_FRACTION_SHORTCUT, mAnimConfigHide)
                    return true
                }
                MSG_WINDOW_DOCK_ITEM_DRAG_RESET -> {
                    // Returns to fully shown while staying in this state, so a later drag end
                    // still arrives here.
                    mAnimConfigShow.removeListeners()
                    mAnimConfigShow.addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any,
                            property: FloatProperty<*>,
                            value: Float,
                            velocity: Float,
                            isUpdate: Boolean
                        ) {
                            updateAndNotifyAppearFractionChanged(value)
                        }
                    })
                    Folme.useValue(mFolmeTarget)
                        .to(DOCK_APPEAR_FRACTION_DOCKED, mAnimConfigShow)
                    return true
                }
                MSG_WINDOW_DOCK_ITEM_DRAG_END_IN -> {
                    // Dropping the item inside hides the dock through DockedAppearingState, which
                    // ends in PinnedToLauncherState at 0.
                    transitionToAppearingState(false, reason = "$name(${msg.what})")
                    return true
                }
                MSG_WINDOW_DOCK_ITEM_DRAG_END_OUT -> {
                    mAnimConfigShow.removeListeners()
                    mAnimConfigShow.addListeners(object : TransitionListener() {
                        override fun onUpdate(
                            toTag: Any,
                            property: FloatProperty<*>,
                            value: Float,
                            velocity: Float,
                            isUpdate: Boolean
                        ) {
                            updateAndNotifyAppearFractionChanged(value)
                        }
                    })
                    // Moves to DockedState before starting the show animation, so the fraction
                    // reaches 1 without passing through DockedAppearingState.
                    transitionStateTo(mDockedState)
                    Folme.useValue(mFolmeTarget)
                        .to(DOCK_APPEAR_FRACTION_DOCKED, mAnimConfigShow)
                    return true
                }
            }
            return super.processMessage(msg)
        }

    }

    companion object {
        private const val TAG = "DockStateMachine"

        // fully invisible
        private const val DOCK_APPEAR_FRACTION_HIDE = 0f

        // window dock item drag
        private const val DOCK_APPEAR_FRACTION_SHORTCUT = 0.3f

        // fully visible
        private const val DOCK_APPEAR_FRACTION_DOCKED = 1f

        private const val MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS = 1
        private const val MSG_SWIPED_UP_ANIM_LIKELY_PROGRESS_END = 2
        private const val MSG_DISPATCH_TO_HOME = 5
        private const val MSG_SPLIT_SCREEN_RESIZE = 7
        private const val MSG_GESTURE_MODE_APP_BEGIN_HIDE_DOCK_ANIM = 26
        private const val MSG_FOLME_FINISH_TO_OVERVIEW = 27
        private const val MSG_GESTURE_MODE_GOING_TO_HOME = 28
        private const val MSG_FOLME_INIT_PROGRESS = 29
        private const val MSG_GESTURE_MODE_DISPATCH_TO_HOME_DEPRECATED = 32
        private const val MSG_GESTURE_MODE_APP_DONE_HIDE_DOCK_ANIM = 38
        private const val MSG_SPLIT_SCREEN_RESIZING = 40
        private const val MSG_FOLME_PROGRESS = 41
        /**
         * Posted only from inside this class.
         */
        private const val MSG_START_APPEAR_ANIMATION = 100
        private const val MSG_UPDATE_STATE_ON_FINISH = 101
        /**
         * Posted by the onWindowDockItemDrag methods.
         */
        private const val MSG_WINDOW_DOCK_ITEM_DRAG_START = 602
        private const val MSG_WINDOW_DOCK_ITEM_DRAG_RESET = 603
        private const val MSG_WINDOW_DOCK_ITEM_DRAG_END_IN = 604
        private const val MSG_WINDOW_DOCK_ITEM_DRAG_END_OUT = 605

        /**
         * Names a gesture result code for logs; the same -1, 1 and 2 codes arrive in arg2 of the
         * swipe-end message.
         */
        fun resultToString(result: Int): String {
            return when (result) {
                0 -> "DOCK_MOTION_RESULT_BY_DISTANCE"
                -1 -> "DOCK_MOTION_RESULT_HIDE"
                1 -> "DOCK_MOTION_RESULT_SHOW"
                2 -> "DOCK_MOTION_RESULT_HIDE_FOR_HOME"
                else -> "UNKNOWN_RESULT, $result"
            }
        }
    }

    /**
     * Builds two top-level states and three children of DockedState, then starts the machine, so
     * messages can be sent as soon as construction returns.
     */
    init {
        setDbg(false)
        addState(mPinnedToLauncherState)
        addState(mDockedState)
        addState(mDockedDraggingState, mDockedState)
        addState(mDockedAppearingState, mDockedState)
        addState(mShortcutDraggingState, mDockedState)
        initialState = mPinnedToLauncherState
        start()
    }
}
