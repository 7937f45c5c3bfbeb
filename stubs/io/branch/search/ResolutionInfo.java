package io.branch.search;

/** Stand-in for the search SDK's container resolution context (not served). */
public class ResolutionInfo {
    private final ContextDelegate mContextDelegate;

    public ResolutionInfo(ContextDelegate contextDelegate) {
        mContextDelegate = contextDelegate;
    }

    public ContextDelegate getContextDelegate() {
        return mContextDelegate;
    }
}
