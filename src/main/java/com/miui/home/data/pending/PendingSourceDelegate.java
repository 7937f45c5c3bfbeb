/*
 * Keeps pending items in a HashSet, so adding the same item twice stores it once, and removal
 * depends on matching equals and hashCode.
 */
package com.miui.home.data.pending;

import java.util.HashSet;

public class PendingSourceDelegate implements PendingSource {
    HashSet<PendingItem> mItemInfoSet = new HashSet<>();

    @Override
    public void addPendingItem(PendingItem item) {
        mItemInfoSet.add(item);
    }

    @Override
    public void removePendingItem(PendingItem item) {
        mItemInfoSet.remove(item);
    }

    public boolean isPendingItemsEmtpy() {
        return mItemInfoSet.isEmpty();
    }

    public int pendingItemsSize() {
        return mItemInfoSet.size();
    }

    public HashSet<PendingItem> getPendingItems() {
        // The copy is shallow: callers may change the returned set without touching the stored
        // one, but the items themselves are shared.
        return (HashSet<PendingItem>) mItemInfoSet.clone();
    }

}
