package io.branch.search;

/** Stand-in for the search SDK's local search errors (not served): one subclass per cause. */
public abstract class BranchLocalError {
    private final String mInternalMessage;

    protected BranchLocalError(String internalMessage) {
        mInternalMessage = internalMessage;
    }

    public String getInternalMessage() {
        return mInternalMessage;
    }

    public String getMessage() {
        return mInternalMessage;
    }

    public static class OptedOut extends BranchLocalError {
        public OptedOut() {
            super("Request not executed: data collection is opted out.");
        }
    }

    public static class WasCancelled extends BranchLocalError {
        public WasCancelled() {
            super("Request was cancelled.");
        }
    }

    public static class Unknown extends BranchLocalError {
        public Unknown() {
            super("Request failed for an unknown reason.");
        }
    }

    public static class EmptyQuery extends BranchLocalError {
        public EmptyQuery() {
            super("Request not executed: the query is empty.");
        }
    }

    public static class DBNotReady extends BranchLocalError {
        public DBNotReady(String internalMessage) {
            super(internalMessage);
        }
    }

    public static class CorruptDB extends BranchLocalError {
        public CorruptDB(String internalMessage) {
            super(internalMessage);
        }
    }
}
