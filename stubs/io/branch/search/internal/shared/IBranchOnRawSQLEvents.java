package io.branch.search.internal.shared;

/** Stand-in for the search SDK's bundle update events (not served). */
public interface IBranchOnRawSQLEvents {
    void onBundleUpdateInit();

    void onBundleUpdateComplete(boolean success);
}
