/*
 * Runs a wrapped Runnable on a LooperExecutor at most once: either when a caller invokes run()
 * directly or when the delayed post from postTimeout() fires, whichever comes first. The hasCalled
 * flag and the nulled originRunnable, both guarded by the instance lock, decide the winner. The
 * default delay is TIMEOUT, 50 ms.
 */
package com.android.systemui.shared.recents.system;

import android.util.Log;

import com.miui.launcher.utils.LooperExecutor;

/**
 * 超时任务的封装，超过一定时间之后执行
 * 被执行完成后则取消
 */
public class TimeOutTask implements Runnable {

    public static final String TAG = "TimeOutTask";
    private final LooperExecutor executors;

    private Runnable originRunnable;

    private final int timeoutMs;

    public static final int TIMEOUT = 50;

    private volatile boolean hasCalled = false;

    public TimeOutTask(LooperExecutor executors, Runnable originRunnable) {
        this.executors = executors;
        this.originRunnable = originRunnable;
        this.timeoutMs = TIMEOUT;
    }

    public TimeOutTask(LooperExecutor executors, Runnable originRunnable, int timeoutMs) {
        this.executors = executors;
        this.originRunnable = originRunnable;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        Log.d(TAG, this + " run: hasCalled = " + hasCalled);
        Runnable task;
        synchronized (this) {
            if (hasCalled) {
                return;
            }
            hasCalled = true;
            task = originRunnable;
            originRunnable = null;
        }
        // Cancels the pending postTimeout() callback so a direct call does not leave a stale post
        // in the queue. The task then goes through the executor rather than running inline on the
        // calling thread.
        executors.getHandler().removeCallbacks(this);
        executors.execute(task);
    }

    public LooperExecutor getExecutors() {
        return executors;
    }

    public void postTimeout() {
        executors.getHandler().postDelayed(this, timeoutMs);
    }
}
