package io.branch.search;

/** Stand-in for the search SDK's search request (not served): the query text. */
public class BranchSearchRequest extends BranchBaseRequest<BranchSearchRequest> {
    private final String mQuery;

    private BranchSearchRequest(String query) {
        mQuery = query;
    }

    public static BranchSearchRequest create(String query) {
        return new BranchSearchRequest(query);
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public RequestRecord buildEntry(String id, String source) {
        return new RequestRecord(id, System.currentTimeMillis(), source, mQuery, QueryNormalizer.normalize(mQuery, true));
    }
}
