/*
 * Holds the one gesture-state callback registered from the remote side and forwards gesture states
 * to it. The first non-null callback is kept until its binder dies. The death recipient then
 * unlinks and clears it, so a new registration can take its place.
 */
package com.miui.home.recents;

import android.os.IBinder;
import android.util.Log;
import android.window.IGestureStateUpdateCallback;

import com.android.systemui.shared.recents.system.BarFollowAnimationListener;

public class BarFollowAnimationRunnerImpl implements BarFollowAnimationListener {
    private static final String TAG = "IBarFollowAnimationRunnerImpl";

    private IGestureStateUpdateCallback mGestureStateUpdateCallback;
    /**
     * Runs when the process behind the held callback dies, freeing the slot for the next
     * registration.
     */
    private final IBinder.DeathRecipient mGestureStateDeathRecipient = () -> {
        Log.i(TAG, "onGestureStateUpdated binderDied.");
        unlinkAndReset();
    };

    @Override
    public void onGestureStateUpdateCallback(IGestureStateUpdateCallback gestureStateUpdateCallback) {
        if (gestureStateUpdateCallback == null) {
            Log.i(TAG, "onGestureStateUpdateCallback, callback=null.");
            return;
        }
        // Later registrations are ignored while one is held, so the first callback wins.
        if (isGestureStateUpdateCallbackValid()) {
            Log.i(TAG, "onGestureStateUpdateCallback, mGestureStateUpdateCallback not null.");
            return;
        }
        Log.d(TAG, "onGestureStateUpdateCallback, set mGestureStateUpdateCallback");
        mGestureStateUpdateCallback = gestureStateUpdateCallback;
        // The field is set before linking, so if linkToDeath throws, the callback is still kept,
        // only without death tracking.
        try {
            mGestureStateUpdateCallback.asBinder().linkToDeath(mGestureStateDeathRecipient, 0);
        } catch (Exception e) {
            Log.e(TAG, "onGestureStateUpdateCallback ex:", e);
        }
    }

    private void unlinkAndReset() {
        if (mGestureStateUpdateCallback != null) {
            mGestureStateUpdateCallback.asBinder().unlinkToDeath(mGestureStateDeathRecipient,
                    0);
            mGestureStateUpdateCallback = null;
        }
    }

    @Override
    public boolean isGestureStateUpdateCallbackValid() {
        return mGestureStateUpdateCallback != null;
    }

    /**
     * Does nothing when no callback is registered; exceptions from the remote call are logged and
     * swallowed.
     */
    public void updateGestureStateToRemote(int state) {
        if (mGestureStateUpdateCallback != null) {
            try {
                Log.i(TAG, "updateGestureStateToRemote state: " + state);
                mGestureStateUpdateCallback.onGestureStateUpdated(state);
            } catch (Exception e) {
                Log.e(TAG, "updateGestureStateToRemote ex: ", e);
            }
        }
    }
}
