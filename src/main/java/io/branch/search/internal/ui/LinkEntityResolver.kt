/*
 * Serializable holder of the resolvers for a link entity's name, description, images and extra;
 * callers must pass name and description.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * Serialized input may omit the images and extra: primaryImage then falls back to FromLink, and
 * the others to null.
 */
@Serializable
internal data class LinkEntityResolver(
    val name: StringResolver, val description: StringResolver?,
    val primaryImage: ImageResolver = ImageResolver.FromLink,
    val secondaryImage: ImageResolver? = null,
    val extra: ExtraResolver? = null
)
