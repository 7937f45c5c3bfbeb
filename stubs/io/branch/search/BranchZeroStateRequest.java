package io.branch.search;

/** Stand-in for the search SDK's zero state request (not served): carries no query. */
public class BranchZeroStateRequest extends BranchBaseRequest<BranchZeroStateRequest> {
    private BranchZeroStateRequest() {
    }

    public static BranchZeroStateRequest create() {
        return new BranchZeroStateRequest();
    }

    @Override
    public RequestRecord buildEntry(String id, String source) {
        return new RequestRecord(id, System.currentTimeMillis(), source, "", "");
    }
}
