package io.branch.search;

/** Stand-in for the search SDK's local index state (not served). */
public enum SearchState {
    NOT_READY,
    INDEXING,
    READY
}
