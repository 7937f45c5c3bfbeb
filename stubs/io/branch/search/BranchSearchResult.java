package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's remote search result (not served): the request and the app results. */
public class BranchSearchResult {
    private final BranchSearchRequest mRequest;
    private final List<BranchAppResult> mResults;

    public BranchSearchResult(BranchSearchRequest request, List<BranchAppResult> results) {
        mRequest = request;
        mResults = results;
    }

    public BranchSearchRequest getBranchSearchRequest() {
        return mRequest;
    }

    public List<BranchAppResult> getResults() {
        return mResults;
    }
}
