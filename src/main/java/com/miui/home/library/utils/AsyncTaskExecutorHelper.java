/*
 * Runs launcher background work on a shared fixed-size pool, a single widget thread and named
 * serial executors, handing results back through AsyncTask callbacks. Every exec variant funnels
 * into the private exec, which wraps a Function and Consumers in an AsyncTask and starts it on the
 * chosen executor. Once initDefaultExecutor has installed RejectedExecutionPolicy, tasks the pool
 * rejects are parked in sRejectedTaskList and fed back one per pass by a monitor runnable posted
 * to sDeferredHandler. The unlock helpers queue a polling wait on the unlock serial executor, so
 * waiting callers are served in order.
 */
package com.miui.home.library.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.UserHandle;

import com.miui.home.library.compat.UserManagerCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;

public class AsyncTaskExecutorHelper {
    /**
     * Installed on the pool only by initDefaultExecutor; until then the pool keeps
     * ThreadPoolExecutor's default handler.
     */
    private static AsyncTaskExecutorHelper.RejectedExecutionPolicy sRejectedPolicy;
    private static DeferredHandler sDeferredHandler;
    /**
     * Holds rejected runnables in arrival order and is also the lock for every read or write of
     * itself, including each monitor pass.
     */
    private static final ArrayList<Runnable> sRejectedTaskList;
    private static final BlockingQueue<Runnable> sPoolWorkQueue;
    private static final int CPU_COUNT;
    private static final int CORE_POOL_SIZE;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 1 in creation order, e.g. "LauncherTask #1", then
            // "LauncherTask #2".
            return new Thread(runnable, "LauncherTask #" + this.mCount.getAndIncrement());
        }
    };
    public static final ThreadPoolExecutor LAUNCHER_THREAD_POOL_EXECUTOR;
    private static final ExecutorService LAUNCHER_WIDGET_CORE_EXECUTOR;
    private static EventBus sEventBus;
    private static Runnable sExecuteMonitorRunnable;
    public static final Executor DEBUG_EXECUTOR;

    public static EventBus getEventBus() {
        return sEventBus;
    }

    /**
     * Call once at startup: it installs the rejection policy, hands the pool to LauncherUtils as
     * the AsyncTask default, and sets the deferred handler's delay to 200.
     */
    public static void initDefaultExecutor() {
        ThreadPoolExecutor executor = LAUNCHER_THREAD_POOL_EXECUTOR;
        executor.setRejectedExecutionHandler(sRejectedPolicy);
        LauncherUtils.setAsyncTaskDefaultExecutor(executor);
        sDeferredHandler.setDeferedDelay(200L);
    }

    /**
     * Called only while sRejectedTaskList is locked, from the rejection handler and from each
     * drain pass, so a pass that leaves entries behind schedules the next pass.
     */
    private static void startExectueMonitor() {
        sDeferredHandler.cancel();
        sDeferredHandler.post(sExecuteMonitorRunnable);
    }

    /**
     * consumer runs with the result after doInBackground; cancelConsumer runs instead when the task
     * was cancelled, receiving null if it never ran.
     */
    private static <T, R> AsyncTask exec(Function<T, R> function, Consumer<R> consumer, T obj, Executor executor, Consumer<R> cancelConsumer) {
        // The task is started before returning, so the returned AsyncTask can only be cancelled or
        // queried, not executed again.
        return new AsyncTask<Void, Void, R>() {
            protected R doInBackground(Void... voidArr) {
                // With a null function nothing runs in the background and null reaches consumer,
                // which still waits its turn on the executor; doUIConsumerSerialized relies on
                // this.
                return (function == null || isCancelled()) ? null : function.apply(obj);
            }

            // Runs on the main thread, and only when the task was not cancelled.
            protected void onPostExecute(R r) {
                if (consumer != null) {
                    consumer.accept(r);
                }
            }

            protected void onCancelled(R r) {
                if (cancelConsumer != null) {
                    cancelConsumer.accept(r);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * No cancel consumer is given, so a cancelled task invokes no callback.
     */
    public static <T, R> void exec(Function<T, R> function, Consumer<R> consumer, T obj, Executor executor) {
        exec(function, consumer, obj, executor, null);
    }

    /**
     * Ordering comes only from the executor passed in; this method adds none of its own.
     */
    public static <T, R> void execSerial(Function<T, R> function, Consumer<R> consumer, T obj, Executor executor) {
        exec(function, consumer, obj, executor);
    }

    /**
     * The only variant returning the task, so the caller can cancel it; cancelConsumer then runs
     * on the main thread instead of consumer.
     */
    public static <T, R> AsyncTask execCancelableTaskParallel(Function<T, R> function, Consumer<R> consumer, Consumer<R> cancelConsumer, T t) {
        return exec(function, consumer, t, LAUNCHER_THREAD_POOL_EXECUTOR, cancelConsumer);
    }

    public static <T, R> void execParallel(Function<T, R> function, Consumer<R> consumer, T obj) {
        exec(function, consumer, obj, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static <T> void execParallel(Supplier<T> supplier, Consumer<T> consumer) {
        // The function ignores its null input and only calls supplier.
        exec(v -> {
            return supplier.get();
        }, consumer, null, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static void execParallel(Runnable runnable) {
        // Fire-and-forget: the result is null and no consumer runs.
        exec(v -> {
            runnable.run();
            return null;
        }, null, null, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static Executor getParallelExecutor() {
        return LAUNCHER_THREAD_POOL_EXECUTOR;
    }

    public static Executor getWidgetCoreExecutor() {
        return LAUNCHER_WIDGET_CORE_EXECUTOR;
    }

    /**
     * Queues an empty task on executor so consumer runs on the main thread only after every task
     * queued there earlier has run.
     */
    public static <R> void doUIConsumerSerialized(Consumer<R> consumer, AsyncTaskExecutorHelper.SerialExecutor executor) {
        execSerial(null, consumer, null, executor);
    }

    private static final AsyncTaskExecutorHelper.SerialExecutor sScreenSerialExecutor = new SerialExecutor("Screen Task");
    private static final SerialExecutor sUnlockSerialExecutor = new SerialExecutor("Unlock Task");
    private static final SerialExecutor sFolderRecommendSerialExecutor = new SerialExecutor("Recommend Task");
    /**
     * This thread may end after 60 idle seconds; the other four serial executors keep theirs.
     */
    private static final SerialExecutor sFolderPreviewSerialExecutor = new SerialExecutor("Folder Task", 60L);
    private static final SerialExecutor sAssistantSerialExecutor = new SerialExecutor("Assistant Task");

    public static AsyncTaskExecutorHelper.SerialExecutor getScreenSerialExecutor() {
        return sScreenSerialExecutor;
    }

    public static AsyncTaskExecutorHelper.SerialExecutor getUnlockSerialExecutor() {
        return sUnlockSerialExecutor;
    }

    public static AsyncTaskExecutorHelper.SerialExecutor getFolderRecommendSerialExecutor() {
        return sFolderRecommendSerialExecutor;
    }

    public static SerialExecutor getFolderPreviewSerialExecutor() {
        return sFolderPreviewSerialExecutor;
    }

    public static SerialExecutor getAssistantExecutor() {
        return sAssistantSerialExecutor;
    }

    /**
     * Blocks the calling thread, polling every 50 ms until the user is unlocked; an interrupt
     * during sleep ends the wait with InterruptedException.
     */
    private static void waitForUserUnlock(UserHandle userHandle, Context context) throws InterruptedException {
        Preconditions.assertNonUiThread();
        while (!UserManagerCompat.getInstance(context).isUserUnlocked(userHandle)) {
            Thread.sleep(50L);
        }
    }

    /**
     * The wait runs on the unlock serial executor, so one pending wait holds back every later task
     * there until that user unlocks. runnable runs on that background thread after unlock, and
     * consumer runs there too if the wait is interrupted.
     */
    protected static void waitForUnlockAndRun(Runnable runnable, Runnable uiRunnable, Consumer<InterruptedException> consumer, UserHandle userHandle, Context context) {
        execSerial(v -> {
            try {
                waitForUserUnlock(userHandle, context);
                if (runnable != null) {
                    runnable.run();
                }
                return true;
            } catch (InterruptedException e) {
                if (consumer != null) {
                    consumer.accept(e);
                }
                return false;
            }
        }, bool -> {
            // uiRunnable runs from onPostExecute, on the UI thread, and only when the wait was not
            // interrupted.
            if (bool && uiRunnable != null) {
                uiRunnable.run();
            }
        }, null, getUnlockSerialExecutor());
    }

    public static void waitForUnlockAndRunOnUiThread(Runnable runnable, Consumer<InterruptedException> consumer, Context context) {
        // Waits for this process's own user, then runs runnable on the main thread.
        waitForUnlockAndRun(null, runnable, consumer, android.os.Process.myUserHandle(), context);
    }

    public static void waitForUserUnlockAndRunOnNonUiThread(Runnable runnable, Consumer<InterruptedException> consumer, UserHandle userHandle, Context context) {
        waitForUnlockAndRun(runnable, null, consumer, userHandle, context);
    }

    public static void waitForUnlockAndRunOnNonUiThread(Runnable runnable, Consumer<InterruptedException> consumer, Context context) {
        waitForUserUnlockAndRunOnNonUiThread(runnable, consumer, android.os.Process.myUserHandle(), context);
    }

    static {
        sRejectedPolicy = new AsyncTaskExecutorHelper.RejectedExecutionPolicy();
        sDeferredHandler = new DeferredHandler();
        sRejectedTaskList = new ArrayList<>();
        sPoolWorkQueue = new LinkedBlockingQueue<>();
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // Keeps 2 to 4 threads: 8 CPUs give min(7, 4) = 4, while 2 CPUs give min(1, 4) = 1, raised
        // to 2.
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
        // Core and maximum sizes match and the queue is unbounded, so the pool never grows past
        // CORE_POOL_SIZE and extra tasks wait in sPoolWorkQueue.
        LAUNCHER_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 0L, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        LAUNCHER_THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(false);
        LAUNCHER_WIDGET_CORE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "LauncherAppWidgetCoreThread"));
        // Events that EventBus hands to an executor run on the shared launcher pool.
        sEventBus = EventBus.builder().executorService(LAUNCHER_THREAD_POOL_EXECUTOR).build();
        // Each pass resubmits at most one rejected task; executeRejectedTaskIfNeeded posts the
        // next pass while entries remain.
        sExecuteMonitorRunnable = new Runnable() {
            public void run() {
                synchronized (sRejectedTaskList) {
                    if (!sRejectedTaskList.isEmpty()) {
                        AsyncTaskExecutorHelper.RejectedExecutionPolicy.executeRejectedTaskIfNeeded();
                    }
                }
            }
        };
        DEBUG_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "Debug Task"));
    }

    public static class RejectedExecutionPolicy implements RejectedExecutionHandler {
        /**
         * Appends the task and schedules a monitor pass instead of throwing, so the rejected task
         * is retried later.
         */
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            synchronized (sRejectedTaskList) {
                sRejectedTaskList.add(runnable);
                startExectueMonitor();
            }
        }

        /**
         * Resubmits the oldest rejected task; if the pool rejects it again, the policy appends it
         * to the end of the list. E.g. with three entries, each pass resubmits one and reposts, so
         * three passes empty the list.
         */
        public static void executeRejectedTaskIfNeeded() {
            synchronized (sRejectedTaskList) {
                Runnable runnable;
                if (sRejectedTaskList.size() > 0 && (runnable = sRejectedTaskList.remove(0)) != null) {
                    LAUNCHER_THREAD_POOL_EXECUTOR.execute(runnable);
                }

                if (!sRejectedTaskList.isEmpty()) {
                    startExectueMonitor();
                }

            }
        }
    }

    /**
     * Runs submitted tasks one at a time, in submission order, on its own thread. mTasks holds
     * waiting wrappers and mActive is the wrapper handed to the thread, or null when idle.
     */
    public static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;
        private final ExecutorService mSingleThreadExecutor;

        public SerialExecutor(String name) {
            this.mSingleThreadExecutor = Executors.newSingleThreadExecutor( runnable -> new Thread(runnable, name));
        }

        /**
         * The one pool thread ends after coreThreadsTimeoutSec idle seconds, and a new one is
         * created for the next task.
         */
        public SerialExecutor(String name, long coreThreadsTimeoutSec) {
            if (coreThreadsTimeoutSec < 0 || name == null) {
                throw new IllegalArgumentException("coreTimeout must be >= 0 and name must not be null");
            }
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, coreThreadsTimeoutSec, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> new Thread(runnable, name));
            executor.allowCoreThreadTimeOut(true);
            this.mSingleThreadExecutor = executor;
        }

        /**
         * Wraps task so scheduleNext runs when it finishes, even if it throws, which starts the
         * following task. Only an idle executor (mActive null) starts the chain directly;
         * otherwise the task waits in mTasks.
         */
        public synchronized void execute(final Runnable task) {
            this.mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }

                }
            });
            if (this.mActive == null) {
                this.scheduleNext();
            }

        }

        /**
         * Synchronized with execute, so a finishing task and a new submission cannot both start a
         * task; polling an empty queue sets mActive to null, marking the executor idle.
         */
        protected synchronized void scheduleNext() {
            this.mActive = this.mTasks.poll();
            if (this.mActive != null) {
                this.mSingleThreadExecutor.execute(this.mActive);
            }
        }
    }
}
