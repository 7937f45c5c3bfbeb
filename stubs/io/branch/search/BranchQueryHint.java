package io.branch.search;

/** Stand-in for the search SDK's query hint (not served): one hinted query. */
public class BranchQueryHint {
    private final String mQuery;

    public BranchQueryHint(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }
}
