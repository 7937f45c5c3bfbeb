/*
 * Holds three shared executors: an IO pool, a single-thread serial executor and an executor for
 * the main looper. The IO pool has no core threads and a SynchronousQueue. Each task is therefore
 * handed to an idle thread or runs on a new one, up to 300 threads; past that, the default
 * ThreadPoolExecutor policy rejects it with RejectedExecutionException. Both pools create their
 * threads through FinderThreadFactory, which names them with the prefix plus a counter.
 */
package com.mi.appfinder.launcher.thread;

import android.os.Looper;
import com.miui.launcher.utils.LooperExecutor;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** 线程池管理 */
public class GlobalExecutors {
    public static final String IO_THREAD_POOL_PREFIX = "ioThreadPool";
    public static final String SERIAL_THREAD_POOL_PREFIX = "serial_task_executor";

    // IO线程池
    public static final ThreadPoolExecutor THREAD_POOL_IO =
            new ThreadPoolExecutor(
                    0,
                    300,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new FinderThreadFactory(IO_THREAD_POOL_PREFIX));

    // 序列化线程池
    public static final ThreadPoolExecutor SERIAL_TASK_EXECUTOR = createSerialTaskExecutor();

    // 主线程执行器
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    /**
     * With one thread and an unbounded queue, tasks run one at a time in the order they were
     * submitted. allowCoreThreadTimeOut lets the thread exit after 60 ms of idleness, and a new
     * one is made on the next submit, so the names go serial_task_executor1, serial_task_executor2
     * and so on.
     */
    private static ThreadPoolExecutor createSerialTaskExecutor() {
        ThreadPoolExecutor serialTaskExecutor =
                new ThreadPoolExecutor(
                        1,
                        1,
                        60L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new FinderThreadFactory(SERIAL_THREAD_POOL_PREFIX));
        serialTaskExecutor.allowCoreThreadTimeOut(true);
        return serialTaskExecutor;
    }

    private static class FinderThreadFactory implements ThreadFactory {
        /**
         * Each factory has its own counter, so each pool numbers its threads from 1.
         */
        private final AtomicInteger mCount;
        private final String mNamePrefix; // 线程名前缀
        private final int mPriority;

        /**
         * @param priority 线程优先级，Integer.MAX_VALUE表示不设置
         */
        public FinderThreadFactory(String namePrefix, int priority) {
            mCount = new AtomicInteger();
            mNamePrefix = namePrefix;
            mPriority = priority;
        }

        /**
         * Passes the Integer.MAX_VALUE sentinel, so both pools here run their threads at the
         * default priority.
         */
        public FinderThreadFactory(String namePrefix) {
            this(namePrefix, Integer.MAX_VALUE);
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(
                    /*group*/ null,
                    () -> {
                        // The priority is set inside the new thread, because
                        // Process.setThreadPriority applies to the thread that calls it.
                        if (mPriority != Integer.MAX_VALUE) {
                            Process.setThreadPriority(mPriority);
                        }
                        r.run();
                    },
                    mNamePrefix + mCount.incrementAndGet(),
                    /* stackSize, 减少创建后的内存占用 */
                    -524288L);
        }
    }
}
