/*
 * Holds one feature flag per feature. Each property defaults to FlagDefaults.defaultFlag(), so
 * serialized data that lacks a field still deserializes.
 */
package io.branch.search.internal.control

import io.branch.search.FlagDefaults
import kotlinx.serialization.Serializable

@Serializable
internal data class AllFeatures(
    val remote_search: FeatureFlag = FlagDefaults.defaultFlag(),

    val app_store_search: FeatureFlag = FlagDefaults.defaultFlag(),

    val query_hint: FeatureFlag = FlagDefaults.defaultFlag(),

    val auto_suggest: FeatureFlag = FlagDefaults.defaultFlag(),

    val analytics: FeatureFlag = FlagDefaults.defaultFlag()

)
