/*
 * Holds the result containers for the zero-state case.
 */
package io.branch.search.ui

data class KBranchZeroStateResult(
    val containers: List<BranchContainer>
)
