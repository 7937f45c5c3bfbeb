/*
 * Detects home key presses by listening for the system-dialogs close broadcast and checking its
 * reason extra. A HomeKeyWatcher hears nothing until register is called with a context and stops
 * after unRegister. The registered flag makes repeated calls to either method do nothing.
 */
package com.mi.globallauncher.branchInterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Watches for presses of the home key. */
public interface IHomeKeyWatcher {

    /** Hears the system-dialogs close broadcast that a home key press sends. */
    class HomeKeyWatcher extends BroadcastReceiver {
        /**
         * That broadcast is also sent for other reasons; only the reason value "homekey" counts as
         * a press.
         */
        private static final String REASON = "reason";
        private static final String REASON_HOME_KEY = "homekey";

        /** Told when the home key is pressed. */
        public interface HomePressListener {
            void onHomeKeyPressed();
        }

        private final HomePressListener mListener;
        /**
         * Guards unRegister, since unregistering a receiver that is not registered throws
         * IllegalArgumentException, and stops a second register call.
         */
        private boolean mRegistered;

        public HomeKeyWatcher(HomePressListener listener) {
            mListener = listener;
        }

        public void register(Context context) {
            if (!mRegistered) {
                // RECEIVER_EXPORTED lets the broadcast arrive from outside the app.
                context.registerReceiver(this,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                        Context.RECEIVER_EXPORTED);
                mRegistered = true;
            }
        }

        public void unRegister(Context context) {
            if (mRegistered) {
                context.unregisterReceiver(this);
                mRegistered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null listener a press is ignored rather than causing a crash.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                    && REASON_HOME_KEY.equals(intent.getStringExtra(REASON))
                    && mListener != null) {
                mListener.onHomeKeyPressed();
            }
        }
    }
}
