package io.branch.search;

/** Stand-in for the search SDK's configuration listener (not served). */
public interface ConfigurationListener {
    void onConfigurationReady(BranchConfiguration configuration);
}
