package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's auto-suggest result (not served). */
public class BranchAutoSuggestResult {
    private final List<BranchAutoSuggestion> mSuggestions;

    public BranchAutoSuggestResult(List<BranchAutoSuggestion> suggestions) {
        mSuggestions = suggestions;
    }

    public List<BranchAutoSuggestion> getSuggestions() {
        return mSuggestions;
    }
}
