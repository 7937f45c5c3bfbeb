package io.branch.search;

/** Stand-in for the search SDK's user data that feature rules match against (not served). */
public class UserData {
    private final BranchConfiguration.BranchTrackingStatus mTrackingStatus;

    public UserData(BranchConfiguration.BranchTrackingStatus trackingStatus) {
        mTrackingStatus = trackingStatus;
    }

    public BranchConfiguration.BranchTrackingStatus getTrackingStatus() {
        return mTrackingStatus;
    }
}
