package com.android.systemui.shared.recents.system;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the recents library's system calls, so they leave the calling
 * thread and run one at a time, in order.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "RecentsBackground"));

    public static BackgroundExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /** Raises the worker thread to foreground priority, for the work queued after this call. */
    public void boost() {
        mExecutor.execute(() -> Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND));
    }
}
