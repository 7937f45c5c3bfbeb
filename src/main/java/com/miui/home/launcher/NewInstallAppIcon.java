package com.miui.home.launcher;

/**
 * This is a shortcut icon interface.
 */

public interface NewInstallAppIcon {

    /**
     * Whether is this app new installed.
     *
     * @return false is can't be the new install anim app.
     */
    boolean isNewInstalled();

    /**
     * start app new install anim.
     */
    void startNewInstallAnim();

    /**
     * Whether need play add item new install anim
     *
     * @return true is need play add icon anim.
     */
    boolean isNeedNewInstalledAnim();

    /**
     * Package name of the app's installer.
     */
    String getInstallerPackageName();

    /**
     * Shortcut info backing this icon.
     */
    ShortcutInfo getShortcutInfo();
}
