/*
 * Runs posted Runnables one by one on a lazily started background HandlerThread, giving each one
 * 10 seconds. The handler does not run a Runnable itself. It hands it to a single-thread executor,
 * then blocks until the task finishes or the time runs out. On timeout or failure it cancels the
 * task with an interrupt. Because the handler thread blocks while it waits, tasks run in the order
 * they were posted. The executor is created in the constructor, before the handler that uses it is
 * published.
 */
package com.miui.home.safemode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 背景线程，每个投递的任务都带有超时机制
 */
public final class SafeBgThread extends HandlerThread {

    /**
     * Volatile so that the double-checked locking in getHandler never hands out a handler that is
     * only partly built.
     */
    private static volatile BackgroundHandler sHandler;
    // 单个线程的线程池，任务超过10秒就要强行取消
    private static ExecutorService sSingleThreadExecutor;

    @SuppressWarnings("ConstantConditions")
    private SafeBgThread() {
        super("Safe.Background", 0);
        // This static is set only once, because getHandler builds at most one instance.
        sSingleThreadExecutor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory("Safe.Background-"));
    }

    /**
     * 获取背景线程的Handler
     * @return {@link Handler}
     */
    public static Handler getHandler() {
        if (sHandler == null) {
            synchronized (SafeBgThread.class) {
                if (sHandler == null) {
                    final SafeBgThread thread = new SafeBgThread();
                    // The thread must be started before getLooper, which blocks until the thread's
                    // looper is ready.
                    thread.start();
                    sHandler = new BackgroundHandler(thread.getLooper());
                }
            }
        }
        return sHandler;
    }

    /**
     * 投递
     * @param r 任务
     */
    public static void post(Runnable r) {
        getHandler().post(r);
    }

    /**
     * 专用Handler，所有的Post任务都放在单个线程的线程池里，阻塞等待，一旦超时就强制取消任务
     */
    static class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            if (msg.getCallback() != null) {
                // The fixed result true only marks success. An exception thrown by the Runnable
                // comes out of get as an ExecutionException.
                FutureTask<Boolean> task = new FutureTask<>(msg.getCallback(), true);
                sSingleThreadExecutor.execute(task);
                try {
                    task.get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // Cancelling interrupts the executor thread. A task that ignores interrupts
                    // keeps that one thread busy, and later tasks wait behind it.
                    task.cancel(true);
                }
            } else {
                // Messages that carry no Runnable take normal Handler dispatch on this thread,
                // with no timeout.
                super.dispatchMessage(msg);
            }
        }

    }

    /**
     * 自定义后台线程池构造工厂
     */
    static class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String mThreadName;

        BackgroundThreadFactory(String threadName) {
            SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // group of the thread that creates the factory.
            group = (securityManager != null) ? securityManager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            mThreadName = threadName;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names threads Safe.Background-1, Safe.Background-2 and so on. A stack size of 0
            // means the platform default.
            Thread t = new Thread(group, r,
                    mThreadName + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // here.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
