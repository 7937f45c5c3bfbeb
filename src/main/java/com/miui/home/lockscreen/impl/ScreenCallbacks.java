/*
 * Gives elements a narrow way back to their host: registration and element lookup go to the
 * element listener, while haptics and unlocking go to the host.
 */
package com.miui.home.lockscreen.impl;

import android.content.Intent;

import com.miui.home.lockscreen.core.ElementInfo;

/**
 * What the lock screen's elements may ask of the screen that hosts them.
 */
public class ScreenCallbacks {
    private final LockscreenHost mHost;
    private final LockscreenElementListener mListener;

    public ScreenCallbacks(LockscreenHost host, LockscreenElementListener listener) {
        mHost = host;
        mListener = listener;
    }

    public void addUnlockerElement(UnlockerScreenElement element) {
        mListener.addUnlockerElement(element);
    }

    public void removeUnlockerElement(UnlockerScreenElement element) {
        mListener.removeUnlockerElement(element);
    }

    public ElementInfo getScreenElement(String id) {
        return mListener.getScreenElement(id);
    }

    public void performHaptic(int keyCode) {
        mHost.performHaptic(keyCode);
    }

    public void unlock() {
        // Unlocks with no target to open, then tells the host the unlock is done, so the report
        // always comes after the unlock request.
        mHost.startTargetAndFinish(null);
        mHost.onUnlockDone();
    }
}
