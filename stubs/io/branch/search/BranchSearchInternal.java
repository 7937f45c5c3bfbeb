package io.branch.search;

/** Stand-in for the search SDK's internal view of the engine (not served): its settings. */
public final class BranchSearchInternal {
    private final BranchSearch2 mSearch;

    private BranchSearchInternal(BranchSearch2 search) {
        mSearch = search;
    }

    /** Null until the engine is initialised. */
    public static BranchSearchInternal getInstance() {
        BranchSearch2 search = BranchSearch2.getInstance();
        return search == null ? null : new BranchSearchInternal(search);
    }

    public BranchConfiguration getSettings() {
        return mSearch.getConfiguration();
    }
}
