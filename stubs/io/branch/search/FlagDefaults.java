package io.branch.search;

import io.branch.search.internal.control.FeatureFlag;
import io.branch.search.internal.control.FeatureRule;

/** Stand-in for the search SDK's feature flag defaults (not served): a feature is on only for users who opted in. */
public final class FlagDefaults {
    private FlagDefaults() {
    }

    public static FeatureFlag defaultFlag() {
        return new FeatureFlag(new FeatureRule.TrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_IN));
    }
}
