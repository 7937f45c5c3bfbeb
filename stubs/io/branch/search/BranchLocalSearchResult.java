package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's local search result (not served): the installed apps that matched. */
public class BranchLocalSearchResult {
    private final List<BranchLocalAppResult> mResults;

    public BranchLocalSearchResult(List<BranchLocalAppResult> results) {
        mResults = results;
    }

    public List<BranchLocalAppResult> getResults() {
        return mResults;
    }
}
