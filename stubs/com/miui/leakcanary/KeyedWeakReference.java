package com.miui.leakcanary;

/** Stand-in for the OS leak watcher's watched reference (not served): keeps the last heap-dump time. */
public final class KeyedWeakReference {
    private static volatile long sHeapDumpUptimeMillis;

    private KeyedWeakReference() {
    }

    public static void setHeapDumpUptimeMillis(long heapDumpUptimeMillis) {
        sHeapDumpUptimeMillis = heapDumpUptimeMillis;
    }
}
