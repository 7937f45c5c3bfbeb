package androidx.work;

import android.content.Context;

/** Stand-in for the androidx WorkManager ListenableWorker (not served): one unit of work with its input. */
public abstract class ListenableWorker {
    private final Context mAppContext;
    private final WorkerParameters mWorkerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mWorkerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final Data getInputData() {
        return mWorkerParams.getInputData();
    }

    /** Runs the work on the calling thread and answers its outcome. */
    abstract Result runWork();

    /** The outcome of a run. */
    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        static final class Success extends Result {
        }
    }
}
