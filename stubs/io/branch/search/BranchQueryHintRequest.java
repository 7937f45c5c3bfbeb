package io.branch.search;

/** Stand-in for the search SDK's query hint request (not served): carries no query. */
public class BranchQueryHintRequest extends BranchBaseRequest<BranchQueryHintRequest> {
    private BranchQueryHintRequest() {
    }

    public static BranchQueryHintRequest create() {
        return new BranchQueryHintRequest();
    }

    @Override
    public RequestRecord buildEntry(String id, String source) {
        return new RequestRecord(id, System.currentTimeMillis(), source, "", "");
    }
}
