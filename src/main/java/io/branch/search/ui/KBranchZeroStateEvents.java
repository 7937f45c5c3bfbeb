package io.branch.search.ui;

import io.branch.search.BranchError;

/**
 * Implementations should check error before using result.
 */
public interface KBranchZeroStateEvents {

    /**
     * Called when the zero state data has been fetched.
     */
    void onZeroStateComplete(KBranchZeroStateResult result, BranchError error);
}
