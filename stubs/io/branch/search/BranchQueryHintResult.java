package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's query hint result (not served). */
public class BranchQueryHintResult {
    private final List<BranchQueryHint> mHints;

    public BranchQueryHintResult(List<BranchQueryHint> hints) {
        mHints = hints;
    }

    public List<BranchQueryHint> getHints() {
        return mHints;
    }
}
