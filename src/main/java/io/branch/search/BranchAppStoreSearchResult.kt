package io.branch.search

/**
 * The object returned when a [BranchAppStoreRequest] search returns with results for [BranchAppStoreLinkResult]s.
 */
class BranchAppStoreSearchResult(
    results: List<BranchAppStoreLinkResult>,
    requestId: String
) : BranchBaseLinkSearchResult<BranchAppStoreLinkResult>(requestId, results) {

    /**
     * Virtual requests get no results from this path, so the result carries only the request id.
     */
    companion object {
        /**
         * Creates a BranchAppStoreSearch result with an empty list of results.
         *
         * @param virtualRequest The virtual request that triggered this result.
         *
         * @return The new object of [BranchAppStoreSearchResult] with an empty list of results.
         */
        fun fromVirtualRequest(virtualRequest: VirtualRequest) =
            BranchAppStoreSearchResult(emptyList(), virtualRequest.id)
    }
}
