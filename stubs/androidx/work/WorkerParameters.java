package androidx.work;

import java.util.UUID;

/** Stand-in for the androidx WorkManager worker parameters (not served): the id and input of one run. */
public final class WorkerParameters {
    private final UUID mId;
    private final Data mInputData;

    WorkerParameters(UUID id, Data inputData) {
        mId = id;
        mInputData = inputData;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }
}
