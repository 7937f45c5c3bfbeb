package io.branch.search.internal.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The resolver of each [UISkeleton] in the interface.
 */
@Serializable
internal sealed class UISkeletonResolver {
    /**
     * Every resolver subtype must supply ad logic, so callers can read it from any skeleton
     * resolver without knowing the concrete subtype.
     */
    abstract val adLogic: AdLogic

    /**
     * Default resolver.
     *
     * @property containers The containers this resolver wants.
     * @property adLogic The ad logic.
     */
    @Serializable
    @SerialName("Default")
    internal data class Default(
        val containers: List<ContainerResolver>,
        override val adLogic: AdLogic
    ) : UISkeletonResolver()
}
