/*
 * Keeps at most one take-photo listener registered with a remote service at a time. The listener
 * is wrapped in a binder stub that holds it weakly, and that binder is passed through a
 * content-provider call. Registration fails with -1 if a wrapper already exists, or if the call
 * returns null or throws. In those failure cases the wrapper is cleared so a later attempt can
 * proceed. Unregistering succeeds only for the same listener object, and binderDied also clears
 * the shared wrapper field.
 */
package com.xiaomi.mirror.synergy;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.mirror.IMirrorTakePhotoCallback;

import java.lang.ref.WeakReference;

public class TakingPhotoManager implements IBinder.DeathRecipient {

    /**
     * Non-null while a registration is active; register and unregister both test it first.
     */
    private CallbackWrapper mCallbackWrapper;

    @Override
    public void binderDied() {
        if (mCallbackWrapper != null) {
            mCallbackWrapper.unlinkToDeath(this, 0);
            mCallbackWrapper = null;
        }
    }

    public int registerTakePhotoCallback(Context context, MirrorTakePhotoCallback cb) {
        // A second registration is refused, even with the same listener, rather than replacing the
        // first.
        if (mCallbackWrapper != null) {
            return -1;
        }
        mCallbackWrapper = new CallbackWrapper(cb);
        mCallbackWrapper.linkToDeath(this, 0);
        Bundle extra = new Bundle();
        extra.putBinder("callback", mCallbackWrapper.asBinder());
        try {
            Bundle result = CallMethod.doCall(context.getContentResolver(), "registerTakingPhone", null, extra);
            // Any non-null reply counts as success, and its contents are not read.
            if (result != null) {
                return 0;
            }
        } catch (Exception e) {
        }
        // Reached on a null reply or an exception; clearing the field lets a later call retry.
        mCallbackWrapper.unlinkToDeath(this, 0);
        mCallbackWrapper = null;
        return -1;
    }

    public int unregisterTakePhotoCallback(Context context, MirrorTakePhotoCallback cb) {
        if (mCallbackWrapper == null
                || mCallbackWrapper.mCallBack.get() != cb) {
            return -1;
        }
        Bundle extra = new Bundle();
        extra.putBinder("callback", mCallbackWrapper.asBinder());
        try {
            CallMethod.doCall(context.getContentResolver(), "unregisterTakingPhone", null, extra);
        } catch (Exception e) {
        }
        // Cleared even if the remote call threw, so local state always ends unregistered.
        mCallbackWrapper = null;
        return 0;
    }

    public static class CallbackWrapper extends IMirrorTakePhotoCallback.Stub {

        /**
         * The wrapper does not keep the listener alive, so the caller must hold its own reference.
         */
        private final WeakReference<MirrorTakePhotoCallback> mCallBack;

        public CallbackWrapper(MirrorTakePhotoCallback cb) {
            mCallBack = new WeakReference<>(cb);
        }

        @Override
        public void onTakePhotoChanged(String deviceCode, boolean taking) throws RemoteException {
            MirrorTakePhotoCallback callback = mCallBack.get();
            // Events that arrive after the listener is collected are dropped.
            if (callback != null) {
                callback.onTakePhotoChanged(deviceCode, taking);
            }
        }
    }
}
