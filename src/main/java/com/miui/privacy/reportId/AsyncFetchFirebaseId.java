/*
 * Base for fetching a Firebase identifier off the caller's thread. A subclass implements
 * getFromRemote, and get() runs it on its own executor with a wrapper that forwards success or
 * failure to the callback given at construction. The Factory picks the subclass from an id type
 * string: "5_1" gives an installations id, "5_2" gives an app instance id, and anything else gives
 * null. Callers must therefore pass a known type before calling get().
 */
package com.miui.privacy.reportId;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncFetchFirebaseId {

    private AsyncFetchFirebaseIdCallback firebaseIdFetchCallback;

    public AsyncFetchFirebaseId(AsyncFetchFirebaseIdCallback firebaseIdFetchCallback) {
        this.firebaseIdFetchCallback = firebaseIdFetchCallback;
    }

    /**
     * Each call creates a new single-thread executor that is shut down once its fetch task has
     * run; callbacks run on whatever thread the Firebase task completes on.
     */
    public void get() {
        ExecutorService executor = createIdFetchThread();
        // The wrapper lets subclasses call back without checks; if the outer callback is null,
        // results are discarded.
        executor.execute(() -> getFromRemote(new AsyncFetchFirebaseIdCallback() {
            @Override
            public void onSucceed(String firebaseId) {
                if (firebaseIdFetchCallback != null) {
                    firebaseIdFetchCallback.onSucceed(firebaseId);
                }
            }

            @Override
            public void onFailed(String message) {
                if (firebaseIdFetchCallback != null) {
                    firebaseIdFetchCallback.onFailed(message);
                }
            }
        }));
        // get() does not block: it returns before the fetch has necessarily started, let alone
        // finished.
        executor.shutdown();
    }

    private ExecutorService createIdFetchThread() {
        return Executors.newSingleThreadExecutor();
    }

    protected abstract void getFromRemote(AsyncFetchFirebaseIdCallback firebaseIdCallback);

    public interface AsyncFetchFirebaseIdCallback {

        void onSucceed(String firebaseId);

        void onFailed(String message);
    }

    public static class Factory {
        /**
         * The context is used only for "5_2". TextUtils.equals makes a null idType simply return
         * null.
         */
        public static AsyncFetchFirebaseId create(Context context, String idType, AsyncFetchFirebaseIdCallback callback) {
            if (TextUtils.equals("5_1", idType)) {
                return new FirebaseInstallationsId(callback);
            } else if (TextUtils.equals("5_2", idType)) {
                return new FirebaseAppInstanceId(context, callback);
            }
            return null;
        }
    }
}
