/*
 * Wraps a HandlerThread with a LooperExecutor built on its looper, giving callers two ways to run
 * tasks on that thread. init() must run first: until then the executor is null, and both task
 * methods drop their work.
 */
package com.miui.launcher.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.miui.launcher.utils.LooperExecutor;

public class BaseBackgroundThread extends HandlerThread {

    private volatile boolean mIsInit = false;
    private LooperExecutor mExecutor;

    private static final String TAG = "BaseBackgroundThread";

    public BaseBackgroundThread(String name) {
        super(name);
    }

    public BaseBackgroundThread(String name, int priority) {
        super(name, priority);
    }

    public LooperExecutor getExecutor() {
        return mExecutor;
    }

    public synchronized void init() {
        if (!mIsInit) {
            mIsInit = true;

            // The thread must be started before getLooper(), which waits until the looper exists;
            // the flag makes repeated init() calls do nothing.
            start();
            mExecutor = new LooperExecutor(getLooper());
        }
    }

    public Handler getBgHandler() {
        if(mExecutor != null) {
            return mExecutor.getHandler();
        } else {
            Log.e(TAG, "getHandler mAnimExecutor is null");
            return null;
        }
    }

    /**
     * A null task is ignored without logging; before init() the task is discarded with only an
     * error log.
     */
    public void executeInBg(Runnable task) {
        if (task != null) {
            if(mExecutor != null) {
                mExecutor.execute(task);
            } else {
                Log.e(TAG, "mAnimExecutor is null");
            }
        }
    }

    public void postToBg(Runnable task) {
        if (task != null) {
            Handler handler = getBgHandler();
            // The handler is null until init() has been called
            if (handler != null) {
                handler.post(task);
            }
        }
    }

    public int getBgThreadId() {
        return getThreadId();
    }

}
