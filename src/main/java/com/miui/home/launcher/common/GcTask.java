/*
 * Runs a garbage collection on a background thread once the caller's message queue goes idle after
 * onStop, but only on two specific device names. onStop registers a one-shot idle handler that
 * posts the collection. onStart removes that handler and any collection still queued. On other
 * devices every method does nothing and no thread is created.
 */
package com.miui.home.launcher.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.util.Log;

import miui.os.Build;

public class GcTask {
    /**
     * Evaluated once when the class loads.
     */
    private static final boolean sSupport =  (Build.DEVICE.equals("sky") || Build.DEVICE.equals("river"));
    private static GcTask sInstance = null;
    private final Runnable mGcTask = this::doGc;
    private final MessageQueue.IdleHandler idleTask = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // Returning false removes the idle handler after its first run, so each onStop yields
            // at most one collection.
            if (sSupport)
                mHandler.post(mGcTask);
            return false;
        }
    };
    /**
     * Stays null on unsupported devices; each use is guarded by sSupport.
     */
    private Handler mHandler;

    private GcTask() {
        if (sSupport) {
            HandlerThread thread = new HandlerThread("GcTask",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
    }

    public static GcTask getInstance() {
        if (sInstance == null) {
            sInstance = new GcTask();
        }
        return sInstance;
    }

    public void onStop() {
        if (sSupport)
            Looper.myQueue().addIdleHandler(idleTask);
    }

    public void onStart() {
        if (sSupport) {
            Looper.myQueue().removeIdleHandler(idleTask);
            // Drops a collection that was posted but has not run yet.
            mHandler.removeCallbacks(mGcTask);
        }
    }

    private void doGc() {
        Log.i("GcTask", "doGc: ");
        Runtime.getRuntime().gc();
    }
}
