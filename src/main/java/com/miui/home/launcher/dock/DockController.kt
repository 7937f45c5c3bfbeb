/*
 * Declares what a dock implementation provides to the launcher, combining gesture interception and
 * drag-controller callbacks with lifecycle, layout, touch and state queries. Members declared
 * without a body must be supplied by every implementation. Nearly all others default to doing
 * nothing or to returning false, zero or null, so an implementation overrides only what it uses,
 * and callers must cope with these defaults.
 */
package com.miui.home.launcher.dock

import android.util.Log
import android.view.InputEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.launcher.dock.v3.dependencies.ControlPanelStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.DrawerStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.FolderStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.dock.v3.dependencies.UninstallStatusServiceImpl
import com.miui.home.launcher.dock.v3.dependencies.WorkspaceStatusServiceImpl
import com.miui.home.state.api.CancelShortcutMenuReason
import com.miui.home.dragdrop.IDragObject
import com.miui.home.recents.InterceptingGestureInputHelper

/**
 * A dock controller which manags dock's lifecycle.
 * Compared with [DockView], it just controls the highter level things
 * such as create/destroy, layout and handle ui interaction.
 * It SHOULD NOT contains any low level dock bar logic as much as possible.
 */
interface DockController:
        InterceptingGestureInputHelper.GestureInterceptor,
        DragController.DragControllerCallback {
    /**
     * Initialize this dock, such as add root view to dock container
     */
    fun initialize()

    /**
     * Currently wether dock support the entire switch animation
     */
    fun enableDockWindowSwitch(): Boolean =
        false

    /**
     * Destroy current dock and reset state, after which the [initialize]
     * function could be called again.
     */
    fun destroy()

    /**
     * The status launcher visibility changed
     */
    fun isLauncherVisible(visible: Boolean)

    /**
     * The default ignores isInDockArea and leaves the window height unchanged.
     */
    fun updateDockWindowHeight(isInDockArea: Boolean) {}

    /**
     * This has no default getter, so each implementation reports whether its animation is running.
     */
    val isDockFolmeAnimRunning: Boolean

    fun isSplitScreenResizing(): Boolean

    fun onDockEnterNewMode()

    fun onDockLeaveCurrMode()

    /**
     * Null by default, so callers must handle a dock that exposes no root view.
     */
    fun getDockRootView(): ViewGroup? =
        null

    // Dock layout manager
    fun getLeaveSafeAreaX(): Float =
        0f
    fun getLeaveSafeAreaOffsetY(): Float =
        0f
    /**
     * This is a no-op by default, which keeps it consistent with the zero offsets and the false
     * isLeaveSafeArea below.
     */
    fun updateLeaveSafeAreaStatus(x: Float, y: Float, animateSpringBack: Boolean) {}
    val isLeaveSafeArea: Boolean
        get() = false
    fun showShortcutMenu(v: IDragObject?) {}
    fun hideShortcutMenu(reason: CancelShortcutMenuReason? = null) {}
    fun getDockAppearancePosition(): Int =
        0
    /**
     * All five status dispatchers default to null, so forwarding any status to them needs a null
     * check.
     */
    val workspaceStatusDispatcher: WorkspaceStatusServiceImpl?
        get() = null
    val folderStatusDispatcher: FolderStatusServiceImpl?
        get() = null
    val drawerStatusDispatcher: DrawerStatusServiceImpl?
        get() = null
    val uninstallStatusDispatcher: UninstallStatusServiceImpl?
        get() = null
    val controlPanelStatusDispatcher: ControlPanelStatusServiceImpl?
        get() = null
    /**
     * These lifecycle and system callbacks default to empty bodies.
     */
    fun onOrientationChanged(orientation: Int) {}
    fun onScreenSizeChanged() {}
    fun onWindowFocusChanged(hasWindowFocus: Boolean) {}
    fun onMenuKeyClick() {}
    fun addMovement(ev: MotionEvent) {}
    fun onWindowDockItemDragStart() {}
    fun onWindowDockItemDragReset() {}
    fun onWindowDockItemDragEnd(dropToWorkspace: Boolean) {}
    fun onLauncherItemClicked() {}
    fun onNewIntentWhenAlreadyOnHome() {}
    fun onNavigationBarChanged() {}

    // Transition dock layout event manager
    fun slideDownDockEvent(x: Float, y: Float, downTime: Float): Boolean =
        false
    /**
     * Both transition handlers return false by default, so the event is reported as not consumed.
     */
    fun transitionDockEvent(x: Float, y: Float): Boolean =
        false

    // Touch event handling
    fun shouldInterceptTouchEvent(event: InputEvent): Boolean =
        false
    fun dispatchTouchEvent(touchX: Float, touchY: Float, event: MotionEvent) {}
    /**
     * Unless overridden, the drag controller receives zero for both screen dimensions.
     */
    override fun getScreenWidthForDragController(): Int =
        0
    override fun getScreenHeightForDragController(): Int =
        0
    override fun dispatchMoveEvent(ev: MotionEvent): Boolean =
        false
    /**
     * Every state query here defaults to false, so a dock that does not override them never
     * reports being in app, desktop or shortcut-menu state.
     */
    val isDockNotShowedInApp: Boolean
        get() = false
    val isInAppState: Boolean
        get() = false
    val isInDesktop: Boolean
        get() = false
    fun isInShortcutMenuState(): Boolean =
        false
    fun isDockShowInAppOrRecent(): Boolean =
        false
    fun isDockInAppOrRecentState(): Boolean =
        false
    fun isDockInAppState(): Boolean =
        false
    /**
     * The default only logs an error; the touch position and fromEdge are ignored.
     */
    override fun onStartGeature(touchX: Float, touchY: Float, fromEdge: Boolean) {
        Log.e("DockController", "onStartGeature: subclass not implements this method")
    }

    /**
     * This forwards to the GestureInterceptor default and adds nothing here.
     */
    override fun onTriggerGestureSuccess(mode: GestureTriggerMode) {
        super.onTriggerGestureSuccess(mode)
    }

    /**
     * Unless overridden, this follows DeviceConfig.USE_LIST_HOTSEATS, which is read on every
     * access because it is a getter.
     */
    val isDockEnabled: Boolean
        get() = DeviceConfig.USE_LIST_HOTSEATS

    /**
     * Down events are not intercepted by default.
     */
    override fun interceptDownEvent(ev: MotionEvent): Boolean =
        false
    /**
     * This is redeclared without a body, so every implementation must handle display changes
     * itself.
     */
    override fun onDisplayChanged(displayId: Int)
    /**
     * Up events are dropped by default, whatever contentViewCount is.
     */
    override fun dispatchUpEvent(ev: MotionEvent, contentViewCount: Int) {}
    fun hideDock() {}
    /**
     * Reports the user as inactive unless overridden.
     */
    override fun isUserActive(): Boolean =
        false
}
