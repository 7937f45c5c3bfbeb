/*
 * Carries a mode name as a string, set at construction and returned unchanged by getModeName.
 */
package com.miui.home.launcher.common.messages;

public class LauncherModeChangedMessage {
    private String mModeName;

    public LauncherModeChangedMessage(String modeName) {
        mModeName = modeName;
    }

    public String getModeName() {
        return mModeName;
    }
}
