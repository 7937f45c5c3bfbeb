/*
 * Defines a sealed, serializable choice of two singleton image resolvers, told apart in serialized
 * data by their serial names.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Represents the resolver for images. */
@Serializable
sealed class ImageResolver {
    @Serializable
    @SerialName("FromApp")
    object FromApp : ImageResolver()
    @Serializable
    @SerialName("FromLink")
    object FromLink : ImageResolver()
}
