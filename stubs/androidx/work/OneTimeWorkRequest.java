package androidx.work;

import java.util.UUID;

/** Stand-in for the androidx WorkManager one-time request (not served): which worker to run once, with what input. */
public final class OneTimeWorkRequest {
    private final UUID mId = UUID.randomUUID();
    private final Class<? extends ListenableWorker> mWorkerClass;
    private final Data mInputData;

    OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData) {
        mWorkerClass = workerClass;
        mInputData = inputData;
    }

    UUID getId() {
        return mId;
    }

    Class<? extends ListenableWorker> getWorkerClass() {
        return mWorkerClass;
    }

    Data getInputData() {
        return mInputData;
    }

    /** Builds a OneTimeWorkRequest. */
    public static final class Builder {
        private final Class<? extends ListenableWorker> mWorkerClass;
        private Data mInputData = Data.EMPTY;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            mInputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(mWorkerClass, mInputData);
        }
    }
}
