package io.branch.search;

/** Stand-in for the search SDK's query hint callbacks (not served). */
public interface IBranchLocalQueryHintEvents {
    void onBranchQueryHintResult(BranchQueryHintResult result);

    void onBranchQueryHintError(BranchLocalError error);
}
