/*
 * An item told when pending starts, with its source, and when it finishes.
 */
package com.miui.home.data.pending;

public interface PendingItem {
    void startPending(PendingSource pendingSource);

    void finishPending();
}
