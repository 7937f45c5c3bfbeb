/*
 * Lazily creates a single process-wide background thread and starts its looper on first access, so
 * callers can run work through the inherited executor or handler.
 */
package com.miui.launcher.common;

public class ActivityStartThread extends BaseBackgroundThread{

    private ActivityStartThread() {
        super("ActivityStartThread", 0);
    }

    private static volatile ActivityStartThread sInstance;

    public static ActivityStartThread getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops racing callers from each creating a thread.
        if (sInstance == null) {
            synchronized (ActivityStartThread.class) {
                if (sInstance == null) {
                    sInstance = createAndInitializeInstance();
                }
            }
        }
        return sInstance;
    }

    private static ActivityStartThread createAndInitializeInstance() {
        ActivityStartThread result = new ActivityStartThread();
        result.init();
        return result;
    }

}
