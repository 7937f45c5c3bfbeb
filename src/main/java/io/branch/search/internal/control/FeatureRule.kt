/*
 * Decides whether a feature is on by evaluating a serializable boolean tree against one UserData.
 * Calling matches on the root recurses through the tree, with each combinator passing the same
 * UserData to its children and leaves reading it directly or ignoring it.
 */
package io.branch.search.internal.control

import io.branch.search.BranchConfiguration
import io.branch.search.UserData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A system that allows creating boolean trees for dictating whether a feature should be enabled.
 */
@Serializable
internal sealed class FeatureRule {

    /**
     * Returns the computed value of this rule.
     */
    abstract fun matches(userData: UserData): Boolean

    // region Booleans
    @Serializable
    @SerialName("NOT")
    data class Not(val rule: FeatureRule) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            return !rule.matches(userData)
        }
    }

    @Serializable
    @SerialName("AND")
    data class And(val rules: List<FeatureRule>) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // An empty list yields true, and evaluation stops at the first child returning false.
            return rules.all { it.matches(userData) }
        }
    }

    @Serializable
    @SerialName("OR")
    data class Or(val rules: List<FeatureRule>) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // An empty list yields false, and evaluation stops at the first child returning true.
            return rules.any { it.matches(userData) }
        }
    }

    @Serializable
    data class Constant(val value: Boolean) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // Ignores userData, giving a fixed on or off leaf.
            return value
        }
    }
    // endregion

    // region Implemented Rules
    @Serializable
    data class TrackingStatus(val value: BranchConfiguration.BranchTrackingStatus) : FeatureRule() {
        override fun matches(userData: UserData): Boolean {
            // Requires an exact equality match with the configured tracking status.
            return userData.trackingStatus == value
        }
    }
    // endregion

}
