package androidx.asynclayoutinflater.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the androidx AsyncLayoutInflater (not served): inflates on a background thread,
 * retries on the main thread when that fails, and calls back on the main thread.
 */
public final class AsyncLayoutInflater {
    private static final ExecutorService sInflateThread = Executors.newSingleThreadExecutor();

    private final LayoutInflater mInflater;
    /**
     * Results always go to the main looper here. androidx binds its handler to the looper of the
     * thread that builds the inflater, and fails where that thread has none.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncLayoutInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void inflate(int resid, ViewGroup parent, OnInflateFinishedListener callback) {
        if (callback == null) {
            throw new NullPointerException("callback argument may not be null!");
        }
        sInflateThread.execute(() -> {
            View view;
            try {
                view = mInflater.inflate(resid, parent, false);
            } catch (RuntimeException ex) {
                view = null;
            }
            final View inflated = view;
            mHandler.post(() -> {
                View result = inflated != null ? inflated : mInflater.inflate(resid, parent, false);
                callback.onInflateFinished(result, resid, parent);
            });
        });
    }

    /** Hears the inflated view. */
    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }
}
