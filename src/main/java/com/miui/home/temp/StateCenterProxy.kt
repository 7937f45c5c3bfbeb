/*
 * Answers the state-center queries by reading live values on every call, from the current
 * launcher, its workspace and drag controller, or from device-wide helpers and singletons.
 * Launcher-backed queries start from the nullable Application.getLauncher(). When the launcher or
 * any object along the chain is missing, they fall back to false, or to null for the state
 * manager, so callers can query at any time without their own null checks. Nothing is stored
 * between calls.
 */
package com.miui.home.temp

import com.miui.home.common.device.DeviceConfigs
import com.miui.home.isolate.wallpaper.WallpaperUtil
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.LauncherState
import com.miui.home.common.utils.WallpaperUtils
import com.miui.home.launcher.backup.LauncherBackupAgent
import com.miui.home.launcher.common.Utilities
import com.miui.home.recents.SpecialFDeviceGestureHelper
import com.miui.home.state.api.ILauncherStateManager
import com.miui.home.state.api.IStateCenter
import com.miui.launcher.sosc.module.SoscEvent

class StateCenterProxy : IStateCenter {
    override fun isInShortcutMenuState(): Boolean {
        // When the launcher is null the ?. chain yields null and the elvis turns it into false, so
        // a missing launcher reads as not being in shortcut-menu state.
        return Application.getLauncher()?.isInShortcutMenuState ?: false
    }

    override fun isInAllAppsState(): Boolean {
        return Application.getLauncher()?.isInState(LauncherState.ALL_APPS) ?: false
    }

    override fun isDragging(): Boolean {
        // There are two nullable hops here: a missing launcher and a missing drag controller both
        // report as not dragging.
        return Application.getLauncher()?.getDragController()?.isDragging ?: false
    }

    override fun isInNormalEditing(): Boolean {
        return Application.getLauncher()?.isInNormalEditing ?: false
    }

    override fun isInEditing(): Boolean {
        return Application.getLauncher()?.isInEditing ?: false
    }

    override fun isFolderOpened(): Boolean {
        return Application.getLauncher()?.isFolderOpened ?: false
    }

    override fun isFolderAnimating(): Boolean {
        return Application.getLauncher()?.isFolderAnimating ?: false
    }

    override fun isWorkspaceInNormalEditingMode(): Boolean {
        // Reads the same workspace property as isInNormalEditingMode below, so the two methods
        // always return the same value.
        return Application.getLauncher()?.getWorkspace()?.isInNormalEditingMode ?: false
    }

    override fun isDarkMode(): Boolean {
        // Device-wide values like this one bypass the launcher, so there is no false fallback when
        // the launcher is absent.
        return DeviceConfigs.isDarkMode()
    }

    override fun isRestoring(): Boolean {
        return LauncherBackupAgent.isRestoring()
    }

    override fun isInNormalState(): Boolean {
        return Application.getLauncher()?.isInState(LauncherState.NORMAL) ?: false
    }

    override fun isNoWordModel(): Boolean {
        return Utilities.isNoWordModel()
    }

    override fun isOnlyWidgetNoWordModel(): Boolean {
        return Utilities.isOnlyWidgetNoWordModel()
    }

    override fun isElderlyManMode(): Boolean {
        return Application.getLauncher()?.isElderlyManMode() ?: false
    }

    override fun isInQuickEditingMode(): Boolean {
        // A missing launcher or a missing workspace both yield false.
        return Application.getLauncher()?.getWorkspace()?.isInQuickEditingMode ?: false
    }

    override fun isInNormalEditingMode(): Boolean {
        return Application.getLauncher()?.getWorkspace()?.isInNormalEditingMode ?: false
    }

    override fun isInHalfSoscSplitMode(): Boolean {
        return DeviceConfig.isInHalfSoscSplitMode()
    }

    override fun isInFoldLargeScreenMode(): Boolean {
        // Reads the launcher application object, while isInFoldLargeScreen below reads a different
        // property on Application.getInstance(). The two results need not match.
        return Application.getLauncherApplication().isInFoldLargeScreenMode
    }

    override fun isTalkBackEnable(): Boolean {
        // recentsImpl may be null, in which case TalkBack is reported as disabled instead of the
        // call throwing.
        return Application.getInstance().recentsImpl?.isTalkBackEnable ?: false
    }

    override fun isUninstallDialogShowing(): Boolean {
        return Application.getLauncher()?.isUninstallDialogShowing ?: false
    }

    override fun isUninstallDialogAnimShowing(): Boolean {
        return Application.getLauncher()?.isUninstallDialogAnimShowing ?: false
    }

    override fun isInFoldLargeScreen(): Boolean {
        return Application.getInstance().isInFoldLargeScreen
    }

    override fun isFolderSheetViewShow(): Boolean {
        return Application.getLauncher()?.isFolderSheetShow ?: false
    }

    override fun isDrawerMode(): Boolean {
        return Application.getLauncher()?.isDrawerMode() ?: false
    }

    override val soscEvent: SoscEvent
        get() = LauncherSoscController.getInstance().soscEvent

    override val hasAppliedLightWallpaper: Boolean
        get() = WallpaperUtil.hasAppliedLightWallpaper()

    override val hasLightBgForStatusBar: Boolean
        get() = WallpaperUtils.hasLightBgForStatusBar()

    override fun isInSFDeviceFoldedMode(): Boolean {
        return SpecialFDeviceGestureHelper.getInstance().isInSFDeviceFoldedMode()
    }

    override val launcherStateManager: ILauncherStateManager?
        get() = Application.getLauncher()?.stateManager

    override fun isDragAnimRunning(): Boolean {
        return Application.getLauncher()?.isDragAnimRunning ?: false
    }

    override fun isElementInEditForNoWord(): Boolean {
        return Application.getLauncher()?.isElementInEditForNoWord ?: false
    }

    override fun isInNormalEditing(index: Int): Boolean {
        // Forwards the index unchanged; with no launcher the answer is false for every index.
        return Application.getLauncher()?.isInNormalEditing(index) ?: false
    }
}
