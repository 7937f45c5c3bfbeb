package io.branch.search;

/** Stand-in for the search SDK's composite search callbacks (not served): local, app store and remote parts. */
public interface IBranchExclusiveCompositeSearchPlusAppStoreEvents {
    void onBranchLocalSearchComplete(BranchLocalSearchResult result);

    void onAppStoreSearchComplete(BranchAppStoreSearchResult result, BranchError error);

    void onBranchRemoteSearchComplete(BranchSearchResult result, BranchSearchError error);
}
