/*
 * Carries a show-or-hide flag, set once in the constructor and read through isShow.
 */
package com.miui.home.launcher.common.messages;

public class LauncherBottomMenuMessage {

    private boolean mIsShow;

    public LauncherBottomMenuMessage(boolean isShow) {
        mIsShow = isShow;
    }

    public boolean isShow() {
        return mIsShow;
    }
}
