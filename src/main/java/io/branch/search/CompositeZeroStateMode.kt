package io.branch.search

import kotlinx.serialization.Serializable

/**
 * Serializable so the selected mode can be stored or sent as data.
 */
@Serializable
internal sealed class CompositeZeroStateMode {
    /**
     * Enable only local zero state.
     */
    @Serializable
    object Local : CompositeZeroStateMode()

    /**
     * Enable remote zero state.
     */
    @Serializable
    object Remote : CompositeZeroStateMode()
}
