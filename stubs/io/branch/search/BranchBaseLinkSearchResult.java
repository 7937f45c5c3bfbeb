package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's result of a link search (not served): the request id and the links. */
public class BranchBaseLinkSearchResult<T extends BranchBaseLinkResult> {
    private final String mRequestId;
    private final List<T> mResults;

    public BranchBaseLinkSearchResult(String requestId, List<T> results) {
        mRequestId = requestId;
        mResults = results;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public List<T> getResults() {
        return mResults;
    }
}
