/*
 * A ConflictsListener base that stores an integer priority and leaves the lock callbacks empty;
 * onSomeoneReleaseLock returns false, so it never takes a released lock unless a subclass
 * overrides it.
 */
package com.miui.home.launcher.common;

public class ConflictsListenerAdapter implements ConflictsManager.ConflictsListener {
    private int mConflictsManagerPriority;

    public int getPriority() {
        return this.mConflictsManagerPriority;
    }

    public void setPriority(int priority) {
        this.mConflictsManagerPriority = priority;
    }

    /**
     * Higher priority sorts first: other at 5 minus this at 3 gives 2, so this sorts after; a null
     * other counts as smaller.
     */
    public int compareTo(ConflictsManager.ConflictsListener other) {
        if (other == null) {
            return 1;
        }
        return other.getPriority() - getPriority();
    }

    public void onGainLock() {
    }

    public void onLoseLock() {
    }

    public boolean onSomeoneReleaseLock() {
        return false;
    }

    public void onReleaseLock() {
    }
}
