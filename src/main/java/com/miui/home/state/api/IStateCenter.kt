/*
 * Read-only queries about launcher and device state, such as editing, dragging, folders, dialogs,
 * fold and split modes, TalkBack and wallpaper lightness. They are reached through one global
 * instance, so callers never need a launcher reference of their own.
 */
package com.miui.home.state.api

import com.miui.launcher.sosc.module.SoscEvent

interface IStateCenter {
    fun isInShortcutMenuState(): Boolean

    fun isInAllAppsState(): Boolean

    fun isDragging(): Boolean

    fun isInNormalEditing(): Boolean

    fun isInEditing(): Boolean

    fun isFolderOpened(): Boolean

    fun isFolderAnimating(): Boolean

    fun isWorkspaceInNormalEditingMode(): Boolean

    fun isDarkMode(): Boolean

    fun isRestoring(): Boolean

    fun isInNormalState(): Boolean

    fun isNoWordModel(): Boolean

    fun isOnlyWidgetNoWordModel(): Boolean

    fun isElderlyManMode(): Boolean

    fun isInQuickEditingMode(): Boolean

    fun isInNormalEditingMode(): Boolean

    fun isInHalfSoscSplitMode(): Boolean

    fun isInFoldLargeScreenMode(): Boolean

    fun isTalkBackEnable(): Boolean

    fun isUninstallDialogShowing(): Boolean

    fun isUninstallDialogAnimShowing(): Boolean

    fun isInFoldLargeScreen(): Boolean

    fun isFolderSheetViewShow(): Boolean

    fun isDrawerMode(): Boolean

    val hasAppliedLightWallpaper: Boolean

    val hasLightBgForStatusBar: Boolean

    fun isInSFDeviceFoldedMode(): Boolean

    val soscEvent: SoscEvent

    /**
     * Nullable: an implementation may return null when no launcher is available, as the shown
     * proxy does.
     */
    val launcherStateManager: ILauncherStateManager?

    fun isDragAnimRunning(): Boolean

    fun isElementInEditForNoWord(): Boolean

    /**
     * Overload of the no-argument isInNormalEditing that takes an index; the shown proxy forwards
     * that index unchanged to the launcher.
     */
    fun isInNormalEditing(index: Int): Boolean

    companion object {
        /**
         * lateinit: reading this before something assigns it throws
         * UninitializedPropertyAccessException, so it must be set before the first state query
         * runs.
         */
        lateinit var instance: IStateCenter
    }
}
