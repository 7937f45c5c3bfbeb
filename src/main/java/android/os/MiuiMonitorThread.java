/*
 * Lazily starts one process-wide HandlerThread with a Handler bound to its looper; both getters
 * lock on the class, create and start them on first use, and afterwards return the same two
 * objects.
 */
package android.os;

import android.util.Log;

public final class MiuiMonitorThread extends HandlerThread {
    private static final String TAG = "MiuiMonitorThread";
    private static MiuiMonitorThread mInstance;
    private static Handler mHandler;

    private MiuiMonitorThread() {
        super("MiuiMonitorThread");
        Log.d(TAG, "Shared singleton Thread for stability monitor start");
    }

    /**
     * Callers hold the class lock; getLooper blocks until the new thread has prepared its looper,
     * so the Handler gets a non-null looper.
     */
    private static void ensureThreadLocked() {
        if (mInstance == null) {
            mInstance = new MiuiMonitorThread();
            mInstance.start();
            mHandler = new Handler(mInstance.getLooper());
        }
    }

    public static MiuiMonitorThread getThread() {
        synchronized (MiuiMonitorThread.class) {
            ensureThreadLocked();
            return mInstance;
        }
    }

    public static Handler getHandler() {
        synchronized (MiuiMonitorThread.class) {
            ensureThreadLocked();
            return mHandler;
        }
    }

}
