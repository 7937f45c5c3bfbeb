package io.branch.search;

/** Stand-in for the search SDK's search callbacks (not served). */
public interface IBranchSearchEvents {
    void onBranchSearchResult(BranchSearchResult result);

    void onBranchSearchError(BranchSearchError error);
}
