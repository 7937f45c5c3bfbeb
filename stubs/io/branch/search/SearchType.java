package io.branch.search;

/** Stand-in for the search SDK's result kinds (not served). */
public enum SearchType {
    LOCAL_SEARCH,
    REMOTE_SEARCH,
    APP_STORE_SEARCH
}
