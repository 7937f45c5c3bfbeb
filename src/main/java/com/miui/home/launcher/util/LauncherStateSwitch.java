package com.miui.home.launcher.util;

/**
 * Owner of a user-driven state switch, asked whether the switch may be cancelled now.
 */
public interface LauncherStateSwitch {
    boolean canCancel();
}
