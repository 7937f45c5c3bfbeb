package com.miui.home.launcher.common.messages

/**
 * Immutable holder for a single Boolean flag set at construction.
 */
class LauncherUninstallDialogShowState(val isShow: Boolean)
