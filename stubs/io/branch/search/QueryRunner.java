package io.branch.search;

/** Stand-in for the search SDK's query runner (not served): hints and scheduled queries need server data, which never arrives. */
public final class QueryRunner {
    private QueryRunner() {
    }

    /** Runs the scheduled prefetch queries: none can reach the server. */
    public static void run(BranchSearch2 search) {
        search.logError("QueryRunner.run", "no search server is reachable");
    }

    /** Hints come from the downloaded bundle; there is none, so the listener gets the not-ready error. */
    public static void requestHints(SearchSdk sdk, BranchQueryHintRequest request, IBranchLocalQueryHintEvents listener) {
        listener.onBranchQueryHintError(new BranchLocalError.DBNotReady("No query hint bundle is downloaded."));
    }
}
