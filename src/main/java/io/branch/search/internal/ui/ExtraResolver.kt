package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Represents a resolver for extra values. */
@Serializable
sealed class ExtraResolver {
    /**
     * The SerialName is the wire discriminator; changing it breaks existing serialized values.
     */
    @Serializable
    @SerialName("FromAppStoreLink")
    object FromAppStoreLink : ExtraResolver()
}
