package android.os;

/** Stand-in for the OS process helpers: sets a thread's priority, logging a refusal under the tag. */
public final class MiuiProcess {

    private MiuiProcess() {
    }

    public static void setThreadPriority(int tid, int priority, String tag) {
        try {
            Process.setThreadPriority(tid, priority);
        } catch (IllegalArgumentException | SecurityException e) {
            android.util.Log.w(tag, "setThreadPriority(" + tid + ", " + priority + ") failed", e);
        }
    }
}
