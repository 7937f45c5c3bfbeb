/*
 * Contract for an icon that reports whether it is newly installed, its installer and its shortcut,
 * and can play an install animation.
 */
package com.miui.home.icon;

import com.miui.home.data.IShortcutInfo;

public interface NewInstallAppIcon {

    boolean isNeedNewInstalledAnim();

    boolean isNewInstalled();

    void startNewInstallAnim();

    String getInstallerPackageName();

    IShortcutInfo getShortcutInfo();
}
