package com.android.systemui.shared.recents.system;

import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.Choreographer;
import android.view.InputMonitor;

/** Watches the touches of a display for gestures (the navigation gestures), as a spy on input. */
public class InputMonitorCompat {
    private final InputMonitor mInputMonitor;

    public InputMonitorCompat(String name, int displayId) {
        mInputMonitor = InputManagerGlobal.getInstance().monitorGestureInput(name, displayId);
    }

    /** Takes the pointers for the gesture: the windows below get a cancel. */
    public void pilferPointers() {
        mInputMonitor.pilferPointers();
    }

    public InputChannelCompat.InputEventReceiver getInputReceiver(Looper looper, Choreographer choreographer,
            InputChannelCompat.InputEventListener listener) {
        return new InputChannelCompat.InputEventReceiver(mInputMonitor.getInputChannel(), looper, choreographer,
                listener);
    }

    public void dispose() {
        mInputMonitor.dispose();
    }
}
