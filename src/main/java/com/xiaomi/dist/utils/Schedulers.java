/*
 * Builds shared background executors and single-threaded Looper workers. Thread pools are created
 * lazily and only once through a double-checked provider. Their threads come from a factory that
 * names each thread and applies a process priority once the thread starts running. The computation
 * pool has a bounded fair queue; when it is full, the oldest queued task is dropped and the new
 * one is resubmitted. Master threads pair a started HandlerThread with a Handler, and with an
 * Executor that posts to that Handler until the thread is closed.
 */
package com.xiaomi.dist.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.Closeable;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public final class Schedulers {
    private static final ISchedulerProvider<Executor> sIOProvider;

    static {
        // The I/O pool keeps 128 core threads, gives extra threads a 10 second idle timeout and
        // uses an unbounded queue; it is built only on the first provide call.
        sIOProvider = new SingleInstanceProvider<>(() ->
                new ThreadPoolExecutor(128, 512, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                        createThreadFactory("io", Process.THREAD_PRIORITY_BACKGROUND)));
    }

    /**
     * Each returned factory has its own counter, so one pool's threads are named dist-tag-1,
     * dist-tag-2 and so on. The priority is not set here but stored in the thread and applied once
     * it runs.
     */
    private static ThreadFactory createThreadFactory(String tag, int priority) {
        return new ThreadFactory() {
            private final AtomicInteger mThreadId = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                InnerThread thread = new InnerThread(r, priority);
                thread.setName(String.format("dist-%s-%s", tag, mThreadId.incrementAndGet()));
                return thread;
            }
        };
    }

    private static final ISchedulerProvider<Executor> sComputationExecutor;

    static {
        // Core size is one more than the CPU count but at least 5, and the maximum is twice that:
        // 4 CPUs give 5 and 10, 8 CPUs give 9 and 18. Threads beyond the core start only once the
        // 128-slot queue is full, and a submission that finds both the queue and the maximum full
        // goes to ExtraDiscardOldestPolicy.
        int ncpu = Math.max(Runtime.getRuntime().availableProcessors() + 1, 5);
        sComputationExecutor = new SingleInstanceProvider<>(() ->
                new ThreadPoolExecutor(
                        ncpu, ncpu << 1, 10, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(128, true/*fairness*/),
                        createThreadFactory("compute", -1),
                        new ExtraDiscardOldestPolicy()));
    }

    /**
     * 为 重运算 任务提供线程池，例如md5计算、消息处理等需要保证吞吐量、近似串行的任务
     * 默认使用最近的行为作为调度优先级（越近的任务响应越快），数据准确度较低
     */
    public static Executor computation() {
        // The first call builds the pool, and later calls return the same instance.
        return sComputationExecutor.provide();
    }

    public interface MasterThread extends Closeable {
        /**
         * 转换为主Handler
         */
        Handler asHandler();

        /**
         * 转换为Executor
         */
        Executor asExecutor();
    }

    public static MasterThread newMasterThread(String name) {
        return newMasterThread(name, null);
    }

    public static MasterThread newMasterThread(String name, Handler.Callback callback) {
        return new InnerMasterThread(Objects.requireNonNull(name), callback);
    }

    static class InnerMasterThread implements MasterThread {
        private final String mName;
        private final HandlerThread mHandlerThread;
        private final Handler mHandler;
        private final Executor mExecutor;

        InnerMasterThread(String name, Handler.Callback callback) {
            // The instance hash code is added so that two master threads given the same name
            // usually get different thread names.
            mName = "t-" + hashCode() + "-" + name;
            mHandlerThread = new HandlerThread(mName, 0);
            // The thread is started before getLooper, which returns null for a thread not yet
            // started and otherwise waits until its looper is ready.
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), callback);
            mExecutor = runnable -> {
                // After close has quit the thread, tasks are dropped and logged with a stack trace
                // instead of being posted.
                if (!mHandlerThread.isAlive()) {
                    Log.e("Schedulers", new Throwable(), "already closed! thread : %s", mName);
                    return;
                }
                Log.v("Schedulers", "post task in %s", mName);
                mHandler.post(runnable);
            };
        }

        @Override
        public Handler asHandler() {
            return mHandler;
        }

        @Override
        public Executor asExecutor() {
            return mExecutor;
        }

        @Override
        public void close() {
            // A null token removes every pending runnable and message, so nothing already queued
            // runs after close; quit then ends the looper and its thread.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }

    private static class InnerThread extends Thread {
        private final int mPriority;

        InnerThread(Runnable r, int priority) {
            super(r);
            mPriority = priority;
        }

        @Override
        public final void run() {
            // The priority is set from inside the new thread because the one-argument
            // setThreadPriority applies to the calling thread; the value given to the factory is
            // used as is.
            Process.setThreadPriority(mPriority);
            super.run();
        }
    }

    private static class SingleInstanceProvider<T> implements ISchedulerProvider<T> {

        /**
         * Volatile makes the instance written inside the lock visible to the unlocked read done
         * before the lock.
         */
        private volatile T inst;
        private final Supplier<T> mSupplier;

        SingleInstanceProvider(Supplier<T> supplier) {
            mSupplier = supplier;
        }

        @Override
        public T provide() {
            // With double-checked locking, the supplier runs at most once as long as it returns
            // non-null, and concurrent first callers get the same object.
            if (inst != null) {
                return inst;
            }
            synchronized (this) {
                if (inst == null) {
                    this.inst = mSupplier.get();
                }
            }
            return inst;
        }
    }

    private static class ExtraDiscardOldestPolicy implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // Once the executor is shut down, the new task is dropped without logging.
            if (!e.isShutdown()) {
                try {
                    // Removes the oldest waiting task to make room. If that task is itself a
                    // RejectedExecutionHandler, it is told about the new task and executor;
                    // otherwise only a warning is logged.
                    Runnable oldest = e.getQueue().poll();
                    if (oldest instanceof RejectedExecutionHandler) {
                        ((RejectedExecutionHandler) oldest).rejectedExecution(r, e);
                    } else {
                        Log.w("Schedulers", String.format("task %s reject from %s", r, e));
                    }
                } catch (Exception ex) {
                    Log.w("Schedulers", "rejectedExecution oldest task fail", ex);
                } finally {
                    // Runs even when the poll or the notification throws, so the new task is
                    // resubmitted while the pool is up.
                    e.execute(r);
                }
            }
        }
    }

    /**
     * Supplies an instance of T; here it is implemented with lazy, single creation.
     */
    interface ISchedulerProvider<T> {
        T provide();
    }
}
