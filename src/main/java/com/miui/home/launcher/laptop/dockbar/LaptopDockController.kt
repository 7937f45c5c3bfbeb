/*
 * Shows and hides the laptop-mode dock bar by animating an appear fraction between 0 (hidden) and
 * 1 (shown), and opens or cancels shortcut menus for dock icons. initialize sets every lateinit
 * field and registers the controller with the laptop all-apps controller's drag layer, drag
 * controller and small-window helper, so it must run before any other method; destroy undoes those
 * registrations. showDockbar drives the Folme value "DOCK_APPEARING", whose frames reach
 * LaptopDockAnimListener, which writes the fraction back and applies it to the hotseats. Launcher
 * visibility and dock mode changes decide when showDockbar runs, and while the mode is exiting its
 * requests are dropped.
 */
package com.miui.home.launcher.laptop.dockbar

import android.content.Context
import android.util.Log
import android.view.Display
import android.view.View
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DragController
import com.miui.home.launcher.DragObject
import com.miui.home.dragdrop.DragSource
import com.miui.home.state.api.EditStateChangeReason
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.DockController
import com.miui.home.launcher.dock.DockStateTranslationApplier
import com.miui.home.launcher.dock.DockStateConfig
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.launcher.laptop.utils.LaptopLogUtils
import com.miui.home.launcher.laptop.utils.LaptopModeUtils
import com.miui.home.launcher.shortcuts.CancelShortcutMenuReason
import com.miui.home.launcher.shortcuts.ShortcutMenuDragListener
import com.miui.home.launcher.shortcuts.ShortcutMenuManager
import com.miui.home.smallwindow.SmallWindowStateHelper
import java.lang.ref.WeakReference
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class LaptopDockController(hotSeatsView: HotSeats, private val launcher: Launcher) : DockController,
    SmallWindowStateHelper.SmallWindowStateCallback, DragController.DragListener,
    ShortcutMenuDragListener, DragController.ShortcutMenuStateProvider {

    private val mHotSeats: HotSeats = hotSeatsView
    val mContext: Context = launcher.applicationContext
    private lateinit var mDragController: DragController
    private lateinit var mDockContainerView: DockContainerView
    private lateinit var mShortcutMenuLayer: ShortcutMenuLayer

    private val mFolmeTarget = "DOCK_APPEARING"
    private val mAnimListener = LaptopDockAnimListener(this)
    /**
     * Current dock appear fraction, where 1 is fully shown and 0 hidden; each animation starts
     * from it, so an interrupted animation continues from the same point.
     */
    private var mAppearFraction: Float = 1.0f
    private var mIsLauncherVisible = false

    private var mIsDockFolmeAnimRunning = false

    private var mLastVelocity = 2.0f

    /**
     * Show and hide use separate animation configs, and both carry mAnimListener so every
     * animation frame reaches updateAndNotifyAppearFractionChanged.
     */
    private val mAnimConfigShow = AnimConfig().setEase(-2, 0.90f, 0.35f).addListeners(mAnimListener)

    private val mAnimConfigHide =
        AnimConfig().setEase(-2, 0.95f, 0.3f).addListeners(mAnimListener)

    /**
     * Set when a shortcut menu is opened through either showShortcutMenu overload and cleared by
     * cancelShortcutMenu; the drag controller reads it through isInShortcutMenuState.
     */
    private var isInShortcutMenuMode = false

    /**
     * True from onDockLeaveCurrMode until onDockEnterNewMode; while set, showDockbar returns
     * without doing anything.
     */
    private var mLaptopModeExiting = false

    /**
     * fromY is a getter and reads the dock area height on each access, while toZ and both shadow
     * colors are resolved once, when the lazy applier is first used.
     */
    private val mDockViewStateApplier: DockStateTranslationApplier by lazy {
        DockStateTranslationApplier(object : DockStateConfig {
            override val fromY: Int
                get() = LaptopModeUtils.getDockAreaHeight()
            override val toZ: Int =
                mContext.resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_elevation)
            override val fromShadowColor: Int =
                mContext.resources.getColor(R.color.hotseats_list_shadow_color_launcher)
            override val toShadowColor: Int =
                mContext.resources.getColor(R.color.hotseats_list_shadow_color_dock)

        })
    }

    override fun initialize() {
        val laptopAllAppsController = launcher.laptopAllAppsController
        if (laptopAllAppsController == null) {
            Log.w("LaptopDockController", "init error, should initialize AllAppsControl first")
        }

        mShortcutMenuLayer = laptopAllAppsController.shortcutMenuLayer
        // The dock bar view is found inside the shortcut menu layer and given the grid config that
        // matches its own grid type.
        mDockContainerView =
            laptopAllAppsController.shortcutMenuLayer.findViewById<View>(R.id.dock_bar) as DockContainerView
        mDockContainerView.setGrid(
            GridController.getInstance().getAvailableGridConfigByType(mDockContainerView.gridType))

        val laptopDragLayer = laptopAllAppsController.dragLayer
        // Gives the drag layer a reference back to this controller.
        laptopDragLayer.setLaptopDockController(this)
        mDragController = laptopAllAppsController.dragController
        mDockContainerView.attachHotSeats(mHotSeats)

        SmallWindowStateHelper.getInstance().addCallback(this)

        // Let the dock content accept drops and follow drag and shortcut menu events.
        mDragController.addDropTarget(mHotSeats.content)
        mDragController.addDragListener(this)
        mDragController.addShortcutMenuDragListener(this)
        mDragController.addShortcutMenuStateProvider(this)

        // Seeds visibility from the pause state, so a later isLauncherVisible call animates only
        // when visibility actually changes.
        mIsLauncherVisible = !launcher.isPause
    }

    /**
     * Reverses initialize, then cancels the Folme value so that no further animation frames arrive
     * after teardown.
     */
    override fun destroy() {
        mDockContainerView.detachHotSeat()

        SmallWindowStateHelper.getInstance().removeCallback(this)

        val value = Folme.useValue(
            mFolmeTarget
        )
        value.removeListener(mAnimListener)

        mAnimConfigShow.removeListeners(mAnimListener)
        mAnimConfigHide.removeListeners(mAnimListener)

        mDragController.removeDropTarget(mHotSeats.content)
        mDragController.removeDragListener(this)
        mDragController.removeShortcutMenuDragListener(this)
        mDragController.removeShortcutMenuStateProvider(this)

        val folmeValue = Folme.useValue(
            mFolmeTarget
        )
        folmeValue.cancel()
    }

    /**
     * The dock animates only when visibility changes, but the shortcut menu is cancelled on every
     * call that reports the launcher as hidden, even a repeated one.
     */
    override fun isLauncherVisible(isVisible: Boolean) {
        Log.d("LaptopDockController", "mIsLauncherVisible = $mIsLauncherVisible, isVisible = $isVisible")
        if (mIsLauncherVisible != isVisible) {
            mIsLauncherVisible = isVisible
            showDockbar(isVisible, true)
        }
        if (!isVisible) {
            cancelShortcutMenu(CancelShortcutMenuReason("hide_icon"))
        }
    }

    override val isDockFolmeAnimRunning: Boolean
        get() = mIsDockFolmeAnimRunning

    /**
     * With animate set, Folme first jumps to the current fraction and then animates to the target.
     * For example, a hide stopped at 0.4 followed by a show runs from 0.4 to 1. Without animate,
     * the target is applied at once and the listener is not involved.
     */
    private fun showDockbar(show: Boolean, animate: Boolean) {
        if (mLaptopModeExiting) {
            MiuiHomeLog.debug("LaptopDockController", "ignore showDockbar show = $show, animate = $animate, when laptop mode exit.")
            return
        }

        MiuiHomeLog.debugStack("LaptopDockController", "showDockbar: animte = $animate, show = $show")
        if (animate) {
            val config =
                if (show) mAnimConfigShow else mAnimConfigHide
            Folme.useValue(mFolmeTarget)
                .setTo(mAppearFraction)
                .to(if (show) 1.0f else 0.0f, config)
        } else {
            updateAndNotifyAppearFractionChanged(if (show) 1.0f else 0.0f)
        }
    }

    private fun updateAndNotifyAppearFractionChanged(appearFraction: Float) {
        mAppearFraction = appearFraction
        // Every fraction change, animated or immediate, passes through here to update the
        // hotseats' translation, elevation and shadow.
        mDockViewStateApplier.applyDockAppearFraction(mHotSeats, appearFraction)
    }

    /**
     * Holds the controller through a WeakReference, so each callback does nothing once the
     * controller has been collected.
     */
    class LaptopDockAnimListener(laptopDockController: LaptopDockController) :
        TransitionListener() {
        private val mLaptopDockWearRef = WeakReference(laptopDockController)
        override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
            super.onUpdate(toTag, updateList)
            mLaptopDockWearRef.get()?.let {
                val appearFraction =
                    UpdateInfo.findByName(updateList, "defaultProperty").floatValue
                it.updateAndNotifyAppearFractionChanged(appearFraction)
            }
        }

        override fun onBegin(toTag: Any?) {
            super.onBegin(toTag)
            mLaptopDockWearRef.get()?.let {
                it.mIsDockFolmeAnimRunning = true
                LaptopLogUtils.printDockRelatedLog("onBegin=" + it.mAppearFraction)
                LaptopLogUtils.printDockRelatedLog("onComplete=" + it.mAppearFraction)
                // The dock window is shown at the start of every animation, whether the dock is
                // appearing or hiding.
                Application.getLauncher()?.laptopAllAppsController?.showWindow(true)
            }
        }

        override fun onComplete(toTag: Any?) {
            super.onComplete(toTag)
            mLaptopDockWearRef.get()?.let {
                it.mIsDockFolmeAnimRunning = false
                LaptopLogUtils.printDockRelatedLog("onComplete=" + it.mAppearFraction)
                // After an animation ends, the window stays shown only if the first screen has
                // loaded and the fraction is above 0. A finished hide ends at 0 and therefore
                // hides the window.
                Application.getLauncher()?.laptopAllAppsController?.showWindow(Application.getLauncher()!!.isFirstScreenLoaded && it.mAppearFraction > 0.0f)
            }
        }

        /**
         * A cancelled animation only clears the running flag and leaves the window as it was.
         */
        override fun onCancel(toTag: Any?) {
            super.onCancel(toTag)
            mLaptopDockWearRef.get()?.let {
                it.mIsDockFolmeAnimRunning = false
                LaptopLogUtils.printDockRelatedLog("onCancel=" + it.mAppearFraction)
            }
        }
    }

    override fun isSplitScreenResizing(): Boolean {
        return false
    }

    /**
     * A menu opens only for a drag of exactly one item that has drag info, sits in the hotseat and
     * passes ShortcutMenuManager.canShowShortcutMenu.
     */
    override fun onDragStart(sources: Array<out DragSource>?, dragObject: DragObject?) {

        dragObject ?: return
        if (dragObject.draggingSize != 1) {
            return
        }
        dragObject.dragInfo ?: return

        if (ShortcutMenuManager.canShowShortcutMenu(dragObject) &&
            dragObject.dragInfo.isInHotseat) {
            showShortcutMenu(dragObject)
        }
    }

    override fun onDragEnd(dragObject: DragObject?) {

    }

    /**
     * Cancels without changing the dock window size mode, and also hides the app snapshot preview.
     */
    override fun onDragOverThresholdWhenShortcutMenuShowing(dragObject: DragObject?) {
        cancelShortcutMenu(CancelShortcutMenuReason("drag_over_threshold"), false)
        mShortcutMenuLayer.hideAppSnapshotPreview()
    }

    override fun onSecondaryPointerDownWhenShortcutMenuShowing(dragObject: DragObject?) {
        cancelShortcutMenu(CancelShortcutMenuReason("second_point_down"))
    }

    /**
     * The menu is cancelled only when the display state reads as off.
     */
    override fun onDisplayChanged(displayId: Int) {
        if (Utilities.getDisplayState(launcher) == Display.STATE_OFF) {
            cancelShortcutMenu(CancelShortcutMenuReason("event_screen_off"))
        }
    }

    /**
     * The dock window size mode is reset only when laptop all-apps is not showing.
     */
    fun cancelShortcutMenu(reason: EditStateChangeReason) {
        cancelShortcutMenu(reason, !launcher.laptopAllAppsController.isShowLaptopAllApps)
    }

    /**
     * hideShortcutMenu runs and the flag is cleared every time, whatever the value of
     * updateWindowSize.
     */
    private fun cancelShortcutMenu(reason: EditStateChangeReason, updateWindowSize: Boolean) {
        mShortcutMenuLayer.hideShortcutMenu(reason)
        isInShortcutMenuMode = false
        if (updateWindowSize) {
            launcher.laptopAllAppsController.updateDockWindowSizeMode(false)
        }
    }

    /**
     * Unlike the view overload, the drag path leaves the dock window size mode unchanged.
     */
    private fun showShortcutMenu(dragObject: DragObject) {
        mShortcutMenuLayer.showShortcutMenu(dragObject)
        isInShortcutMenuMode = true
    }

    /**
     * Outside LAUNCHPAD_STATE, the dock window is switched to its enlarged size mode before the
     * menu is shown.
     */
    fun showShortcutMenu(view: View, itemInfo: ItemInfo) {
        if (!launcher.isInState(LauncherState.LAUNCHPAD_STATE)) {
            launcher.laptopAllAppsController.updateDockWindowSizeMode(true)
        }

        mShortcutMenuLayer.showShortcutMenu(view, itemInfo)
        isInShortcutMenuMode = true
    }

    override fun isInShortcutMenuState() = isInShortcutMenuMode

    /**
     * Returns the same flag as isInShortcutMenuState.
     */
    fun isInShortcutMenuMode(): Boolean {
        return isInShortcutMenuMode
    }

    /**
     * The hide is started before the exiting flag is set, so showDockbar does not ignore this
     * request.
     */
    override fun onDockLeaveCurrMode() {
        Log.d("LaptopDockController", "onDockLeaveCurrMode")
        showDockbar(false, true)
        mLaptopModeExiting = true
    }

    /**
     * The fraction is reset to 0 so the dock animates in from fully hidden. If the launcher is not
     * visible, the target is also 0 and the dock stays hidden.
     */
    override fun onDockEnterNewMode() {
        Log.d("LaptopDockController", "onDockEnterNewMode")
        mLaptopModeExiting = false
        mAppearFraction = 0.0f
        showDockbar(mIsLauncherVisible, true)
    }

    override fun onEnterOrExitSmallWindow(isEnter: Boolean) {
    }

    /**
     * When the window loses focus, the app snapshot preview is hidden.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (!hasFocus) {
            mShortcutMenuLayer.hideAppSnapshotPreview()
        }
    }

    /**
     * Any orientation change hides the app snapshot preview.
     */
    override fun onOrientationChanged(orientation: Int) {
        super.onOrientationChanged(orientation)

        mShortcutMenuLayer.hideAppSnapshotPreview()
    }

}
