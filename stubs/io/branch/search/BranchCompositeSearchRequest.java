package io.branch.search;

/** Stand-in for the search SDK's composite search request (not served): the query text. */
public class BranchCompositeSearchRequest extends BranchBaseRequest<BranchCompositeSearchRequest> {
    private final String mQuery;

    private BranchCompositeSearchRequest(String query) {
        mQuery = query;
    }

    public static BranchCompositeSearchRequest create(String query) {
        return new BranchCompositeSearchRequest(query);
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public RequestRecord buildEntry(String id, String source) {
        return new RequestRecord(id, System.currentTimeMillis(), source, mQuery, QueryNormalizer.normalize(mQuery, true));
    }
}
