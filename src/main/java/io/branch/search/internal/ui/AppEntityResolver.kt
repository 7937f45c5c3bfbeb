/*
 * Serializable description of how to resolve an app entity's text, images and extra content.
 */
package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * Only name is required; primaryImage defaults to ImageResolver.FromApp, and the other fields
 * default to null.
 */
@Serializable
internal data class AppEntityResolver(
    val name: StringResolver,
    val description: StringResolver? = null,
    val primaryImage: ImageResolver = ImageResolver.FromApp,
    val secondaryImage: ImageResolver? = null,
    val extra: ExtraResolver? = null,
)
