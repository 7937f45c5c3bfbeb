package com.miui.home.launcher.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A class similar to AsyncTask, excpet that it put the result on main thread anyway.
 * @param <T> Result's type
 */
public abstract class AsyncTaskRunnable<T> implements Runnable {
    /**
     * Created on the main looper, so results are always delivered on the UI thread whichever
     * thread calls run().
     */
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    public AsyncTaskRunnable() {
    }

    protected abstract T doInBackground();

    protected abstract void onPostExecute(T result);

    @Override
    public void run() {
        T result = doInBackground();
        // If run() is already on the main thread, the result is delivered at once instead of being
        // posted to a later frame.
        if (sUIHandler.getLooper() == Looper.myLooper()) {
            onPostExecute(result);
        } else {
            sUIHandler.post(() -> onPostExecute(result));
        }
    }
}
