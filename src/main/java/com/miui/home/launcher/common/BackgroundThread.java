/*
 * Runs background work on two lazily created handler threads, a "safety" one and an "unsafety"
 * one, whose handlers do not run posted runnables themselves. Instead each handler hands the
 * runnable to its own single-thread executor and blocks its looper for up to ten seconds waiting
 * for it. The static post helpers all use the safety handler. Both handlers and both executors are
 * process-wide statics, and the handler getters lock on the class so each handler is created once.
 */
package com.miui.home.launcher.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundThread extends HandlerThread {
    /**
     * Both handlers are created lazily inside the class lock and are never replaced afterwards.
     */
    private static BackgroundHandler sHandler;
    private static BackgroundHandler sUnsafetyHandler;
    
    private static ExecutorService sSingleThreadExecutor;
    private static ExecutorService sUnsafetySingleThreadExecutor;
    
    private BackgroundThread() {
        super("Launcher.Background", Process.THREAD_PRIORITY_DEFAULT);
        // The shared static executors are created by the first construction only and are
        // reused by every later handler thread.
        if (sSingleThreadExecutor == null) {
            // Each executor runs one task at a time, so runnables sent through the same handler
            // run in posting order.
            sSingleThreadExecutor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory("Launcher.Background-pool-"));
            sUnsafetySingleThreadExecutor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory("Background-unsafety-pool-"));
        }
    }

    public static Handler getHandler() {
        synchronized(BackgroundThread.class) {
            // The constructor's unsynchronised check of sSingleThreadExecutor is reached only from
            // this and the matching locked block below, so the executors are set up under the same
            // lock.
            if (sHandler == null) {
                HandlerThread thread = new BackgroundThread();
                thread.start();
                sHandler = new BackgroundHandler(thread.getLooper(), true);
            }
            return sHandler;
        }
    }
    
    public static Handler getUnsafetyHandler() {
        synchronized(BackgroundThread.class) {
            if (sUnsafetyHandler == null) {
                HandlerThread thread = new BackgroundThread();
                thread.start();
                sUnsafetyHandler = new BackgroundHandler(thread.getLooper(), false);
            }
            return sUnsafetyHandler;
        }
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postAtFrontOfQueue(Runnable runnable) {
        getHandler().postAtFrontOfQueue(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
    
    static class BackgroundHandler extends Handler {
        /**
         * This flag selects which executor runs this handler's callbacks: true uses
         * sSingleThreadExecutor, false uses sUnsafetySingleThreadExecutor.
         */
        private boolean mSafety;
        
        public BackgroundHandler(Looper looper, boolean safety) {
            super(looper);
            mSafety = safety;
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.getCallback() != null) {
                // Run the callback on the executor and wait for it with a timeout
                FutureTask<Boolean> task = new FutureTask<>(msg.getCallback(), true);
                if (mSafety) {
                    sSingleThreadExecutor.execute(task);
                } else {
                    sUnsafetySingleThreadExecutor.execute(task);
                }
                try {
                    // The handler thread blocks here, so the next message is dispatched only after
                    // the task finishes, fails or times out. A timeout, or an exception from the
                    // runnable, is logged with the runnable's class name and the task is cancelled
                    // with an interrupt. A task that ignores the interrupt keeps its executor
                    // thread, and later tasks queue behind it.
                    task.get(10L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    String clsName = msg.getCallback().getClass().getName();
                    Log.e("Launcher.Background", (mSafety ? "safety" : "unsafety") + "-handle any runnable failed:" + clsName, e);
                    task.cancel(true);
                }
            } else {
                // Messages without a callback skip the executor and are handled on the handler
                // thread in the usual way.
                super.dispatchMessage(msg);
            }
        }
    }

    /**
     * A ThreadFactory that creates named, non-daemon threads with normal priority.
     */
    static class BackgroundThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        /**
         * The counter starts at 1, so the first thread is named, for example,
         * "Launcher.Background-pool-1".
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private String mThreadName;

        public BackgroundThreadFactory(String name) {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.mThreadName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(group, r,
                    mThreadName + threadNumber.getAndIncrement(),
                    0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here to keep pool threads non-daemon at normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
