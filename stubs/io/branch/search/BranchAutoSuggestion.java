package io.branch.search;

/** Stand-in for the search SDK's auto-suggestion (not served): one suggested query. */
public class BranchAutoSuggestion {
    private final String mQuery;

    public BranchAutoSuggestion(String query) {
        mQuery = query;
    }

    @Override
    public String toString() {
        return mQuery;
    }
}
