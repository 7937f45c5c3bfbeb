package io.branch.search;

/** Stand-in for the search SDK's intent handler hook (not served): set on the configuration, read by entities. */
public interface IBranchIntentHandler {
}
