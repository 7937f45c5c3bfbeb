package androidx.work;

import android.content.Context;

/** Stand-in for the androidx WorkManager Worker (not served): work done synchronously on WorkManager's thread. */
public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    Result runWork() {
        return doWork();
    }
}
