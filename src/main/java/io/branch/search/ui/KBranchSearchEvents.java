package io.branch.search.ui;

import io.branch.search.BranchError;

/**
 * The query is passed back so a caller can tell which request a late callback answers.
 */
public interface KBranchSearchEvents {

    /**
     * Called when the search has been completed, with the query that was sent.
     * On success a {@link KBranchSearchResult} is passed as the second argument;
     * on failure a {@link io.branch.search.BranchError} describing the error is
     * passed as the third argument.
     */
    void onSearchComplete(String querySent, KBranchSearchResult result, BranchError error);
}
