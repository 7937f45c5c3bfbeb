/*
 * Holds a platform TransitionInfo and forwards its type and flags; getWrapped returns the same
 * instance, so changes made through it show here too.
 */
package com.android.systemui.shared.recents.system;

import android.window.TransitionInfo;

/** Wraps a shell transition's info for the launcher's transition code. */
public class TransitionInfoCompat {
    private final TransitionInfo mInfo;

    public TransitionInfoCompat(TransitionInfo info) {
        mInfo = info;
    }

    public TransitionInfo getWrapped() {
        return mInfo;
    }

    public int getType() {
        return mInfo.getType();
    }

    public int getFlags() {
        return mInfo.getFlags();
    }

    @Override
    public String toString() {
        return "TransitionInfoCompat{" + mInfo + "}";
    }
}
