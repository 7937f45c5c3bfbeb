/*
 * Receives io.branch.search results of three kinds, one method each: auto-suggestions, local
 * search results and full search results.
 */
package com.mi.globallauncher.branchInterface;

import io.branch.search.BranchAutoSuggestResult;
import io.branch.search.BranchLocalSearchResult;
import io.branch.search.BranchSearchResult;

public interface BranchSearchCallback {
    void onAutoSuggestResult(BranchAutoSuggestResult autoSuggestResult);

    void onUniLocalSearchResult(BranchLocalSearchResult localSearchResult);

    void onUniSearchResult(BranchSearchResult searchResult);
}
