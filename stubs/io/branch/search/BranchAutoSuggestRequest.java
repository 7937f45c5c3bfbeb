package io.branch.search;

/** Stand-in for the search SDK's auto suggest request (not served): the query text. */
public class BranchAutoSuggestRequest extends BranchBaseRequest<BranchAutoSuggestRequest> {
    private final String mQuery;

    private BranchAutoSuggestRequest(String query) {
        mQuery = query;
    }

    public static BranchAutoSuggestRequest create(String query) {
        return new BranchAutoSuggestRequest(query);
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public RequestRecord buildEntry(String id, String source) {
        return new RequestRecord(id, System.currentTimeMillis(), source, mQuery, QueryNormalizer.normalize(mQuery, true));
    }
}
