package com.miui.leakcanary;

/** Stand-in for the leak watcher's listener (not served): told when a watched object outlives its owner. */
public interface OnObjectRetainedListener {
    void onObjectRetained();
}
