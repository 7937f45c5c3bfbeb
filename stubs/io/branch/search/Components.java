package io.branch.search;

/** Stand-in for the search SDK's component constants (not served). */
public final class Components {
    public static final Component DEFAULT = new Component("default");

    private Components() {
    }
}
