package com.android.systemui.shared.recents.utilities;

import com.android.systemui.shared.recents.system.RecentsAnimationListener;

/** Keeps the launcher's recents animation listener for transitions that start without one. */
public class RecentsAnimationHelper {
    private static final RecentsAnimationHelper sInstance = new RecentsAnimationHelper();
    private volatile RecentsAnimationListener mRecentsAnimationListener;

    public static RecentsAnimationHelper getInstance() {
        return sInstance;
    }

    public void setRecentsAnimationListener(RecentsAnimationListener listener) {
        mRecentsAnimationListener = listener;
    }

    public RecentsAnimationListener getRecentsAnimationListenerImpl() {
        return mRecentsAnimationListener;
    }

    /** Forgets the listener (the launcher is going away). */
    public void reset() {
        mRecentsAnimationListener = null;
    }
}
