package io.branch.search;

/** Stand-in for the search SDK's local entry record (not served): handed to the usage repository, which keeps the recent ones. */
public class LocalEntry {
}
