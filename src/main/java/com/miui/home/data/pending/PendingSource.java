/*
 * Registry to which PendingItem objects are added and from which they are removed.
 */
package com.miui.home.data.pending;

public interface PendingSource {
    void addPendingItem(PendingItem item);

    void removePendingItem(PendingItem item);
}
