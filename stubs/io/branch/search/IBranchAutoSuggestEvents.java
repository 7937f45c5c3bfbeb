package io.branch.search;

/** Stand-in for the search SDK's auto-suggest callbacks (not served). */
public interface IBranchAutoSuggestEvents {
    void onBranchAutoSuggestResult(BranchAutoSuggestResult result);

    void onBranchAutoSuggestError(BranchSearchError error);
}
