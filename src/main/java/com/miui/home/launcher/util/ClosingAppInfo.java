package com.miui.home.launcher.util;

import android.content.ComponentName;

/**
 * The app that is closing back to home: its component and user, whether it runs as an app pair,
 * and whether the icon layout changed with the split screen.
 */
public class ClosingAppInfo {
    public final ComponentName componentName;
    public final int userId;
    public final boolean isAppPair;
    public final boolean isIconLayoutFromSoscChange;

    public ClosingAppInfo(ComponentName componentName, int userId, boolean isAppPair,
            boolean isIconLayoutFromSoscChange) {
        this.componentName = componentName;
        this.userId = userId;
        this.isAppPair = isAppPair;
        this.isIconLayoutFromSoscChange = isIconLayoutFromSoscChange;
    }

    @Override
    public String toString() {
        return "ClosingAppInfo{" + componentName + ", user=" + userId + ", appPair=" + isAppPair
                + ", soscLayout=" + isIconLayoutFromSoscChange + "}";
    }
}
