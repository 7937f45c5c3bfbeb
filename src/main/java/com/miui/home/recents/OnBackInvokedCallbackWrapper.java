/*
 * Wraps a back callback given as a plain Object and forwards each step of the launcher's back
 * gesture to it. Each forwarding method returns early without a callback, and the two event
 * methods also when the event is not a BackMotionEvent. A RemoteException from the app's process
 * is logged instead of thrown, so callers need no checks of their own; isValid says up front
 * whether forwarding reaches anything.
 */
package com.miui.home.recents;

import android.os.RemoteException;
import android.util.Log;
import android.window.BackMotionEvent;
import android.window.IOnBackInvokedCallback;

/**
 * The app's back callback from the back navigation info, told the launcher's back gesture: start,
 * progress, cancel and invoke. Calls do nothing when the info had no callback.
 */
public class OnBackInvokedCallbackWrapper {
    private static final String TAG = "OnBackInvokedCallbackWrapper";
    private final IOnBackInvokedCallback mCallback;

    public OnBackInvokedCallbackWrapper(Object callback) {
        // Null or any other type leaves mCallback null, which every method checks first.
        mCallback = callback instanceof IOnBackInvokedCallback ? (IOnBackInvokedCallback) callback : null;
    }

    public boolean isValid() {
        return mCallback != null;
    }

    public void onBackStarted(Object backEvent) {
        // An event of another type is dropped rather than cast.
        if (mCallback == null || !(backEvent instanceof BackMotionEvent)) {
            return;
        }
        try {
            mCallback.onBackStarted((BackMotionEvent) backEvent);
        } catch (RemoteException e) {
            // Logged so a binder failure in the app's process does not stop the gesture.
            Log.e(TAG, "onBackStarted failed", e);
        }
    }

    public void onBackProgressed(Object progressEvent) {
        if (mCallback == null || !(progressEvent instanceof BackMotionEvent)) {
            return;
        }
        try {
            mCallback.onBackProgressed((BackMotionEvent) progressEvent);
        } catch (RemoteException e) {
            Log.e(TAG, "onBackProgressed failed", e);
        }
    }

    public void onBackCancelled() {
        if (mCallback == null) {
            return;
        }
        try {
            mCallback.onBackCancelled();
        } catch (RemoteException e) {
            Log.e(TAG, "onBackCancelled failed", e);
        }
    }

    public void onBackInvoked() {
        if (mCallback == null) {
            return;
        }
        try {
            mCallback.onBackInvoked();
        } catch (RemoteException e) {
            Log.e(TAG, "onBackInvoked failed", e);
        }
    }
}
