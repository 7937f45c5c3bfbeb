/*
 * Registers a window-manager input consumer under a fixed name on the default display, tied to a
 * private binder token. While it is registered, its events go to a touch listener.
 * registerInputConsumer binds the receiver to the calling thread's looper, so events arrive on
 * that thread. unregisterInputConsumer destroys the consumer and disposes the receiver. Either
 * call does nothing when the consumer is already in that state.
 */
package com.android.systemui.shared.recents.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

/**
 * Takes the touches of the recents animation: while registered, the window manager's input
 * consumer of that name sends every touch here instead of to the app under the finger.
 */
public class InputConsumerController {
    private static final String TAG = "InputConsumerController";

    /** Hears the consumed touches; returns whether the event was handled. */
    public interface TouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private final String mName;
    /**
     * Each instance has its own token, which names its consumer in the create and destroy calls.
     */
    private final IBinder mToken = new Binder();
    private InputEventReceiver mInputEventReceiver;
    private TouchListener mListener;

    private InputConsumerController(String name) {
        mName = name;
    }

    public static InputConsumerController getRecentsAnimationInputConsumer() {
        return new InputConsumerController(WindowManager.INPUT_CONSUMER_RECENTS_ANIMATION);
    }

    public void setTouchListener(TouchListener listener) {
        mListener = listener;
    }

    public boolean isRegistered() {
        return mInputEventReceiver != null;
    }

    public void registerInputConsumer() {
        if (mInputEventReceiver != null) {
            return;
        }
        InputChannel inputChannel = new InputChannel();
        try {
            // Destroying first clears any consumer still left under this token, so the create call
            // starts fresh.
            WindowManagerGlobal.getWindowManagerService().destroyInputConsumer(mToken, Display.DEFAULT_DISPLAY);
            WindowManagerGlobal.getWindowManagerService().createInputConsumer(mToken, mName,
                    Display.DEFAULT_DISPLAY, inputChannel);
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to create input consumer", e);
            // On failure no receiver is kept, so isRegistered stays false and a later call may try
            // again.
            return;
        }
        mInputEventReceiver = new InputEventReceiver(inputChannel, Looper.myLooper()) {
            @Override
            public void onInputEvent(InputEvent event) {
                boolean handled = false;
                // The listener is read on each event, so setTouchListener may change it at any
                // time. Non-motion events, or events with no listener, are finished as not
                // handled.
                if (event instanceof MotionEvent && mListener != null) {
                    handled = mListener.onTouchEvent((MotionEvent) event);
                }
                // Every event is finished exactly once, so the channel keeps delivering.
                finishInputEvent(event, handled);
            }
        };
    }

    public void unregisterInputConsumer() {
        if (mInputEventReceiver == null) {
            return;
        }
        try {
            WindowManagerGlobal.getWindowManagerService().destroyInputConsumer(mToken, Display.DEFAULT_DISPLAY);
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to destroy input consumer", e);
        }
        // The local receiver is disposed even when the remote destroy failed, leaving the instance
        // free to register again.
        mInputEventReceiver.dispose();
        mInputEventReceiver = null;
    }
}
