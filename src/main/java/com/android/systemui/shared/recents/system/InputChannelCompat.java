package com.android.systemui.shared.recents.system;

import android.os.Looper;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;
import android.view.InputEvent;

/** Reads the events of an input channel, batched to the frames of a choreographer. */
public class InputChannelCompat {
    /** Hears each input event. */
    public interface InputEventListener {
        void onInputEvent(InputEvent event);
    }

    /** A receiver that hands every event to the listener and marks it handled. */
    public static class InputEventReceiver {
        private final BatchedInputEventReceiver mReceiver;

        public InputEventReceiver(InputChannel inputChannel, Looper looper, Choreographer choreographer,
                InputEventListener listener) {
            mReceiver = new BatchedInputEventReceiver(inputChannel, looper, choreographer) {
                @Override
                public void onInputEvent(InputEvent event) {
                    listener.onInputEvent(event);
                    finishInputEvent(event, true);
                }
            };
        }

        public void setBatchingEnabled(boolean batchingEnabled) {
            mReceiver.setBatchingEnabled(batchingEnabled);
        }

        public void dispose() {
            mReceiver.dispose();
        }
    }
}
