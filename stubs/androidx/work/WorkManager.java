package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the androidx WorkManager (not served): runs enqueued work one after another on a
 * background thread, in this process only (nothing persists across restarts). A REPLACE cancels
 * the unfinished work only if it has not started yet.
 */
public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager sInstance;

    private final Context mAppContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> mUniqueWork = new HashMap<>();

    private WorkManager(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new WorkManager(app != null ? app : context);
        }
        return sInstance;
    }

    /** Enqueues request under name; policy says what happens to unfinished work of that name. */
    public synchronized void enqueueUniqueWork(String name, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        Future<?> existing = mUniqueWork.get(name);
        boolean unfinished = existing != null && !existing.isDone();
        if (unfinished && policy == ExistingWorkPolicy.KEEP) {
            return;
        }
        if (unfinished && policy == ExistingWorkPolicy.REPLACE) {
            existing.cancel(false);
        }
        // The single thread runs work in order, so APPEND needs nothing more.
        mUniqueWork.put(name, mExecutor.submit(() -> run(request)));
    }

    private void run(OneTimeWorkRequest request) {
        ListenableWorker worker;
        try {
            worker = request.getWorkerClass().getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mAppContext, new WorkerParameters(request.getId(), request.getInputData()));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Could not create worker " + request.getWorkerClass().getName(), e);
            return;
        }
        try {
            worker.runWork();
        } catch (RuntimeException e) {
            Log.e(TAG, "Worker " + request.getWorkerClass().getName() + " failed", e);
        }
    }
}
