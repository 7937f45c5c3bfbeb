package com.miui.home.common.messages;

/**
 * Tells receivers which lifecycle step the home activity reached (0 to 5, as the launcher posts
 * them).
 */
public class LauncherLifecycleMessage {
    private final int mLifecycle;

    public LauncherLifecycleMessage(int lifecycle) {
        mLifecycle = lifecycle;
    }

    public int getLifecycle() {
        return mLifecycle;
    }
}
