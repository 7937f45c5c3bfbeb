/*
 * Arbitrates one lock among registered listeners by priority. A listener must first be registered
 * with addCandidate, or obtainLock ignores it. A holder is replaced only by a strictly
 * higher-priority candidate, which gets onGainLock after the old holder gets onLoseLock. When the
 * holder releases, candidates are sorted and asked in order, skipping the releaser, through
 * onSomeoneReleaseLock until one accepts.
 */
package com.miui.home.launcher.common;

import java.util.ArrayList;
import java.util.Collections;

public class ConflictsManager {
    private ArrayList<com.miui.home.launcher.common.ConflictsManager.ConflictsListener> mCandidates = new ArrayList();
    private com.miui.home.launcher.common.ConflictsManager.ConflictsListener mCurrentOwner;

    public interface ConflictsListener extends Comparable<com.miui.home.launcher.common.ConflictsManager.ConflictsListener> {
        int getPriority();

        void onGainLock();

        void onLoseLock();

        void onReleaseLock();

        boolean onSomeoneReleaseLock();

        void setPriority(int priority);
    }

    public void obtainLock(com.miui.home.launcher.common.ConflictsManager.ConflictsListener newOwner) {
        // Equal priority never preempts: a holder at 3 keeps the lock against a newcomer at 3, and
        // the newcomer gets no callback.
        if (this.mCandidates.contains(newOwner) && this.mCurrentOwner != newOwner) {
            if (this.mCurrentOwner == null) {
                this.mCurrentOwner = newOwner;
                this.mCurrentOwner.onGainLock();
            } else if (this.mCurrentOwner.getPriority() < newOwner.getPriority()) {
                this.mCurrentOwner.onLoseLock();
                this.mCurrentOwner = newOwner;
                this.mCurrentOwner.onGainLock();
            }
        }
    }

    public void releaseLock(com.miui.home.launcher.common.ConflictsManager.ConflictsListener owner) {
        if (this.mCurrentOwner == owner) {
            this.mCurrentOwner.onReleaseLock();
            this.mCurrentOwner = null;
            // Sorting relies on each listener's compareTo; with ConflictsListenerAdapter's
            // ordering, priority 5 sorts before 3, so higher priorities are asked first.
            Collections.sort(this.mCandidates);
            int i = 0;
            while (i < this.mCandidates.size()) {
                if (this.mCandidates.get(i) == owner || !((com.miui.home.launcher.common.ConflictsManager.ConflictsListener) this.mCandidates.get(i)).onSomeoneReleaseLock()) {
                    i++;
                } else {
                    // The first candidate that returns true becomes holder directly, without an
                    // onGainLock call; if none accepts, the lock stays free.
                    this.mCurrentOwner = (com.miui.home.launcher.common.ConflictsManager.ConflictsListener) this.mCandidates.get(i);
                    return;
                }
            }
        }
    }

    public boolean isHoldLock(com.miui.home.launcher.common.ConflictsManager.ConflictsListener owner) {
        return this.mCurrentOwner == owner;
    }

    public void addCandidate(com.miui.home.launcher.common.ConflictsManager.ConflictsListener candidate) {
        if (!this.mCandidates.contains(candidate)) {
            this.mCandidates.add(candidate);
        }
    }
}
