package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Describes how an ad is placed.
 *
 * We also have an option here to "ding" the result based on its organic rank.
 */
@Serializable
internal sealed class AdLogic {
    abstract val resolver: LinkEntityResolver
    /**
     * Equality compares the resolver and, for ding logic, the target rank, never identity; a
     * Static and a DingBasedOnOrganic are never equal even with the same resolver.
     */
    override fun equals(other: Any?) = other is AdLogic && when {
        this is Static && other is Static -> resolver == other.resolver
        this is DingBasedOnOrganic && other is DingBasedOnOrganic ->
            resolver == other.resolver && toRank == other.toRank
        else -> false
    }

    override fun hashCode(): Int = when (this) {
        is Static -> resolver.hashCode()
        is DingBasedOnOrganic -> 31 * resolver.hashCode() + toRank
    }

    /**
     * The SerialName values are the type discriminators in serialized data, so renaming them
     * breaks reading stored or received configs.
     */
    @Serializable
    @SerialName("Static")
    class Static(override val resolver: LinkEntityResolver) : AdLogic()

    // we can optionally set a rank, based on organic rank
    @Serializable
    @SerialName("DingBasedOnOrganic")
    class DingBasedOnOrganic(
        val toRank: Int = 1000,
        override val resolver: LinkEntityResolver
    ) : AdLogic()
}
