/*
 * Moves the recents views (blur, task container and small-window crop) between the launcher's root
 * view and a separate recents window. The decision is made at the start of each launcher state
 * transition. setup must run first: it refreshes the shared support flag, stores the three views,
 * registers as a state listener and, when supported, inflates the window. The views go into the
 * window when the current state, or the state below overview, is an overlay that overview may
 * cover. They return to the root view only once the window view is no longer visible, with
 * mPendingMovingToView bridging the wait. Static helpers apply the same rules so other launcher
 * code can choose exit states and animation behaviour.
 */
package com.miui.home.recents

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.app.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.BlurView
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.LauncherStateManager
import com.miui.home.launcher.RecentsAndFSGestureUtils
import com.miui.home.launcher.RecentsWindowFrameLayout
import com.miui.home.recents.views.RecentsContainer
import com.miui.home.recents.views.SmallWindowCrop
import com.miui.home.state.api.ILauncherState
import com.miui.home.state.api.StateListener

class RecentsWindowController(
    private val activity: Activity,
    private val rootView: ViewGroup,
    private var stateManager: LauncherStateManager
) : StateListener {
    private lateinit var blurView: BlurView
    private lateinit var recentContainer: RecentsContainer
    private lateinit var smallWindowCrop: SmallWindowCrop
    /*
    records that the views should be reparented to rootView once the recents window is no longer visible.
     */
    private var mPendingMovingToView = false
    /**
     * Stays null when recents windows are unsupported, so every query through it falls back to
     * false.
     */
    var recentsWindow: RecentsWindowFrameLayout? = null
        private set

    fun setup(blurView: BlurView, recentsContainer: RecentsContainer, smallWindowCrop: SmallWindowCrop) {
        // Refreshes the companion-level flag, which all instances share and the static helpers
        // below read.
        refreshIsSupportRecentsWindow()

        this.blurView = blurView
        this.recentContainer = recentsContainer
        this.smallWindowCrop = smallWindowCrop

        stateManager.addStateListener(this)

        if (isSupportRecentsWindow) {
            val layout = LayoutInflater.from(activity).inflate(R.layout.recents_window, null)
                    as RecentsWindowFrameLayout
            // The window calls back into reparentToViewIfWindowViewInvisible, so a deferred move
            // back to rootView can finish once the window view stops being visible.
            layout.setup(recentsContainer) {reparentToViewIfWindowViewInvisible()}
            recentsWindow = layout
        }
        Log.d(TAG, "setup isSupportRecentsWindow=$isSupportRecentsWindow")
    }

    fun isRecentsViewInWindow(): Boolean {
        return recentsWindow?.isRecentsViewInWindow() ?: false
    }

    fun hasWindowFocus(): Boolean {
        return recentsWindow?.hasWindowFocus() ?: false
    }

    companion object {
        /**
         * Starts false and changes only when setup refreshes it, so static helpers called before
         * any setup treat the feature as unsupported.
         */
        private var isSupportRecentsWindow = false
        fun isSupportRecentsWindow(): Boolean {
            return isSupportRecentsWindow
        }

        private fun refreshIsSupportRecentsWindow() {
            isSupportRecentsWindow = RecentsAndFSGestureUtils.isSupportRecentsWindow()
        }

        /**
         * Returns NORMAL when the window is unsupported, split screen is not in normal mode, or
         * belowState is one that overview must exit (feed or all apps); otherwise it returns
         * belowState. Example: with support on, normal mode and belowState SEARCH_OVERLAY_STATE,
         * the result is SEARCH_OVERLAY_STATE; with FEED_OVERLAY_STATE, the result is NORMAL.
         */
        fun getExitRecentAnimState(belowState: LauncherState): LauncherState {
            return if ((!isSupportRecentsWindow || (isSupportRecentsWindow && !SoscSplitScreenController.getInstance().isNormalMode)
                || shouldExitWhenEnterOverview(belowState))
            ) {
                LauncherState.NORMAL
            } else {
                belowState
            }
        }

        fun canOverlayStateBeCoveredByOverview(overlayState: LauncherState): Boolean {
            return overlayState == LauncherState.ASSISTANT_OVERLAY_STATE
                    || overlayState == LauncherState.SEARCH_OVERLAY_STATE
                    || overlayState == LauncherState.FEED_OVERLAY_STATE
        }

        fun shouldExitWhenEnterOverview(overlayState: LauncherState): Boolean {
            return overlayState == LauncherState.FEED_OVERLAY_STATE
                    || overlayState == LauncherState.ALL_APPS
        }

        /**
         * True only when a launcher and its controller exist and the recents view is in the
         * window. The new state must also be an overlay, or be OVERVIEW while the current or below
         * state is an overlay.
         */
        fun shouldDisableShortcutMenuLayerAnimForNewState(newState: LauncherState): Boolean {
            val launcher = Application.getLauncher() ?: return false
            return launcher.recentsWindowController?.let {
                it.isRecentsViewInWindow() && (LauncherStateManager.isOverlayState(newState) || (newState == LauncherState.OVERVIEW &&
                        (launcher.stateManager.isInOverlayState || launcher.stateManager.isBelowInOverlayState))) } ?: false
        }

        /**
         * Same test applied to the current state: either an overlay now, or OVERVIEW with an
         * overlay below it.
         */
        fun shouldDisableShortcutMenuLayerAnim(): Boolean {
            val launcher = Application.getLauncher() ?: return false
            return launcher.recentsWindowController?.let {
                it.isRecentsViewInWindow() && (launcher.stateManager.isInOverlayState ||
                        (launcher.stateManager.state == LauncherState.OVERVIEW && launcher.stateManager.isBelowInOverlayState)) } ?: false
        }

        // 最近任务窗口模式下，Overlay Below OverView 时，处于最近任务overview Below overView Below Overlay
        fun isInRecentWindowOverViewState(stateManager: LauncherStateManager): Boolean {
            return stateManager.isInOverViewState && stateManager.isBelowInOverlayState
        }

        /**
         * True for the four overlay states, or for OVERVIEW whose below state is the assistant,
         * search or international search overlay. Feed is not in the second list, so OVERVIEW over
         * FEED_OVERLAY_STATE gives false.
         */
        fun shouldAppExitToScreenCenter(stateManager: LauncherStateManager): Boolean {
            val state = stateManager.state
            var result = (state == LauncherState.ASSISTANT_OVERLAY_STATE ||
                    state == LauncherState.SEARCH_OVERLAY_STATE ||
                    state == LauncherState.FEED_OVERLAY_STATE ||
                    state == LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)
            if (state == LauncherState.OVERVIEW) {
                stateManager.belowState?.let {
                    if (it == LauncherState.ASSISTANT_OVERLAY_STATE ||
                        it == LauncherState.SEARCH_OVERLAY_STATE ||
                        it == LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE) {
                        result = true
                    }
                }
            }
            return result
        }
    }

    /**
     * Reparenting is decided only when a transition starts; onStateTransitionComplete does
     * nothing.
     */
    override fun onStateTransitionStart(state: ILauncherState?) {
        changeParentIfNeeded()
    }

    private fun changeParentIfNeeded() {
        if (shouldRecentsViewInWindow()) {
            // Moving back toward the window cancels any deferred move to the root view, so a later
            // visibility callback will not pull the views out.
            mPendingMovingToView = false
            if (!isRecentsViewInWindow()) {
                Log.d(TAG, "changeParentIfNeeded. Changing to window")
                reparentToWindow()
            }
        } else if (isRecentsViewInWindow()) {
            Log.d(TAG, "changeParentIfNeeded. Changing to view")
            // The move is deferred: if the window view is still visible now, the flag stays set
            // and the callback registered in setup performs the move later.
            mPendingMovingToView = true
            reparentToViewIfWindowViewInvisible()
        }
    }

    private fun reparentToViewIfWindowViewInvisible() {
        // Both conditions are needed. The pending flag limits this to moves that were requested,
        // and the visibility check keeps the views in the window while it is still showing.
        if (mPendingMovingToView && recentsWindow != null && recentsWindow?.visibility != View.VISIBLE) {
            Log.d(TAG, "Do the reparentToView")
            reparentToView()
            mPendingMovingToView = false
        }
    }

    override fun onStateTransitionComplete(state: ILauncherState?) {
    }

    private fun shouldRecentsViewInWindow(): Boolean {
        // For example, with support on and state OVERVIEW above SEARCH_OVERLAY_STATE this is true;
        // above ALL_APPS it is false, because ALL_APPS is not a coverable overlay.
        return isSupportRecentsWindow && getCurrOrBelowStateCanBeCoveredByOverview()
    }

    private fun getCurrOrBelowStateCanBeCoveredByOverview(): Boolean {
        return if (canOverlayStateBeCoveredByOverview(stateManager.state)) {
            true
        } else {
            stateManager.isInOverViewState
                    && canOverlayStateBeCoveredByOverview(stateManager.belowState!!)
        }
    }

    private fun reparentToWindow() {
        recentsWindow ?: return
        // addView appends, so adding in this order keeps blur at the bottom and the crop on top.
        // The window is attached only after it holds all three views.
        reparentView(blurView, recentsWindow!!)
        reparentView(recentContainer, recentsWindow!!)
        reparentView(smallWindowCrop, recentsWindow!!)

        recentsWindow?.addToWindow()
    }

    private fun reparentToView() {
        // Does nothing unless the window reports the recents views as its content.
        if (!isRecentsViewInWindow()) return
        reparentView(blurView, rootView)
        reparentView(recentContainer, rootView)
        reparentView(smallWindowCrop, rootView)

        recentsWindow?.removeFromWindow()
    }

    private fun reparentView(view: View, viewGroup: ViewGroup) {
        // Detaches the view from its current parent before adding it elsewhere, since a view can
        // have only one parent.
        val parent = view.parent as ViewGroup
        parent.removeView(view)
        viewGroup.addView(view)
    }

    /**
     * Releases the window and unregisters the listener that setup registered.
     */
    fun onLauncherDestroy() {
        recentsWindow?.onLauncherDestroy()
        stateManager.removeStateListener(this)
        Log.d(TAG, "onLauncherDestroy")
    }
}

private const val TAG = "RecentsWindowController"
