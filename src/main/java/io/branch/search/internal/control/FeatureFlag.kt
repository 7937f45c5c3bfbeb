package io.branch.search.internal.control

import io.branch.search.BranchSearch2
import io.branch.search.UserData
import kotlinx.serialization.Serializable

@Serializable
internal data class FeatureFlag (
    val rule: FeatureRule
) {

    /**
     * @return whether the rule matches the user data built from the configuration's
     * opted-out tracking status.
     */
    fun isTrackingAllowed(branchSearch: BranchSearch2): Boolean {
        // The rule sees only the opted-out tracking status; every other UserData field stays at
        // its constructor default.
        val userData = UserData(branchSearch.branchConfiguration.optedOutTrackingStatus)
        return isUserAllowed(userData)
    }

    /**
     * @param userData user data the rule is evaluated against
     */
    fun isUserAllowed(userData: UserData): Boolean {
        return rule.matches(userData)
    }

}
