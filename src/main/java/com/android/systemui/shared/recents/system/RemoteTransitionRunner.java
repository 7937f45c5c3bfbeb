package com.android.systemui.shared.recents.system;

import android.os.IBinder;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

/**
 * Handles the lifecycle of a remote transition for a specific implementation.
 */
public interface RemoteTransitionRunner {
    /**
     * Starts the animation of the given transition.
     */
    void startAnimation(IBinder transition,
            com.android.systemui.shared.recents.system.TransitionInfoCompat info,
            SurfaceControl.Transaction t,
            Runnable finishCallback);

    /**
     * Merges another transition into the running one; does nothing by default.
     */
    default void mergeAnimation(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, IBinder mergeTarget, Runnable finishCallback) {
        // Not applicable
    }
}
