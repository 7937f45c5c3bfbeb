/*
 * Pairs a query string with its list of result containers.
 */
package io.branch.search.ui

data class KBranchSearchResult(
    private val query: String,
    private val containers: List<BranchContainer>
)
