package androidx.work;

/** Stand-in for the androidx WorkManager unique-work policy (not served). */
public enum ExistingWorkPolicy {
    /** Cancels the unfinished work of that name and enqueues the new one. */
    REPLACE,
    /** Keeps the unfinished work of that name and drops the new one. */
    KEEP,
    /** Runs the new work after the unfinished work of that name. */
    APPEND
}
