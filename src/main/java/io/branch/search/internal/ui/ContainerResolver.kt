/*
 * Describes serializable UI containers, one variant for apps and two for links, each chosen on
 * decoding by its serial name. Every variant passes its optional cType to the base as
 * containerType. The two link variants also implement LinkContainer and forward entity resolution
 * to that interface's own implementation.
 */
package io.branch.search.internal.ui

import io.branch.search.BranchBaseAppResult
import io.branch.search.BranchBaseLinkResult
import io.branch.search.LinkContainer
import io.branch.search.ResolutionInfo
import io.branch.search.ui.BranchEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal sealed class ContainerResolver(
    val containerType: String?
) {

    // Each subclass hands its cType to the base as the container type.
    @Serializable @SerialName("AppsContainer")
    data class AppContainerResolver(
        val header: String?,
        val entities: AppEntityResolver,
        val maxApps: Int? = null,
        private val cType: String? = null
    ) : ContainerResolver(cType)

    /**
     * Unlike the other variants, header is a StringResolver rather than a plain String.
     */
    @Serializable @SerialName("LinksContainer")
    data class LinkContainerResolver(
        val header: StringResolver?,
        val primaryImage: ImageResolver?,
        override val entities: LinkEntityResolver,
        override val includeAppAtTop: AppEntityResolver? = null,
        private val cType: String? = null
    ) : ContainerResolver(cType), LinkContainer {
        /**
         * Calls LinkContainer's resolveEntities with the same arguments and returns its list
         * unchanged.
         */
        override fun resolveEntities(
            info: ResolutionInfo,
            app: BranchBaseAppResult<out BranchBaseLinkResult>
        ): List<BranchEntity> = super<LinkContainer>.resolveEntities(info, app)
    }

    /**
     * Like LinksContainer, but with a plain-string header and no primary image.
     */
    @Serializable @SerialName("FlatLinkContainer")
    data class FlatLinkContainerResolver(
        val header: String?,
        override val entities: LinkEntityResolver,
        override val includeAppAtTop: AppEntityResolver? = null,
        private val cType: String? = null
    ) : ContainerResolver(cType), LinkContainer {
        /**
         * Also forwards to LinkContainer's implementation, so both link variants resolve entities
         * the same way.
         */
        override fun resolveEntities(
            info: ResolutionInfo,
            app: BranchBaseAppResult<out BranchBaseLinkResult>
        ): List<BranchEntity> = super<LinkContainer>.resolveEntities(info, app)
    }
}
