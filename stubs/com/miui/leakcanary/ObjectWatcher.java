package com.miui.leakcanary;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OS leak watcher's object registry (not served): no object is handed to it to
 * watch, so it never holds a retained one and never tells its listeners.
 */
public final class ObjectWatcher {
    private static final ObjectWatcher sInstance = new ObjectWatcher();
    private final CopyOnWriteArrayList<OnObjectRetainedListener> mListeners =
            new CopyOnWriteArrayList<>();

    private ObjectWatcher() {
    }

    public static ObjectWatcher getInstance() {
        return sInstance;
    }

    public void addOnObjectRetainedListener(OnObjectRetainedListener listener) {
        mListeners.add(listener);
    }

    public int getRetainedObjectCount() {
        return 0;
    }

    /** Drops the objects watched before the given uptime; there are none here. */
    public void clearObjectsWatchedBefore(long heapDumpUptimeMillis) {
    }
}
