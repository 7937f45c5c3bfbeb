/*
 * Clamps a screen index into range, then steps it back to an even index except where fold-screen
 * settings allow an odd one. The last index of a multi-screen list moves back one. Other odd
 * indices move back by the 1 or 0 that calculateValidSteps returns.
 */
package com.miui.home.common.utils

object FoldScreenIndexCalculator {

    /**
     * Obtain valid screen index
     * @param currentScreenIndex current screen index
     * @param screenCount total count of screens
     * @param enableFoldScreenIndex enable fold screen index
     * @param isFoldScreen is current screen fold
     */
    fun obtainValidCurrentScreenIndex(
        currentScreenIndex: Int,
        screenCount: Int,
        enableFoldScreenIndex: Int,
        isOnlyEvenIndex: Boolean,
        isFoldScreen: Boolean
    ): Int {
        val maxScreenIndex: Int = screenCount - 1
        // An empty list gives a maxScreenIndex of -1, and the final coerceAtLeast still yields 0.
        var validCurrentScreenIndex = currentScreenIndex.coerceAtMost(maxScreenIndex).coerceAtLeast(0)
        // Example: screenCount 5 and currentScreenIndex 7 clamp to 4, which is the last index, so
        // the result is 3.
        if (screenCount > 1 && validCurrentScreenIndex == maxScreenIndex) {
            validCurrentScreenIndex -= 1
        } else if (validCurrentScreenIndex % 2 != 0) {
            // Example: screenCount 6, index 3, not a fold screen gives a step of 1 and a result of
            // 2. A fold screen with enableFoldScreenIndex 5 and the other conditions false keeps
            // 3.
            validCurrentScreenIndex -= calculateValidSteps(
                validCurrentScreenIndex, screenCount, enableFoldScreenIndex,
                isOnlyEvenIndex, isFoldScreen
            )
        }
        return validCurrentScreenIndex
    }

    private fun calculateValidSteps(
        currentScreenIndex: Int,
        screenCount: Int,
        enableIndex: Int,
        onlyEvenIndex: Boolean,
        isFoldScreen: Boolean
    ): Int {
        // Only odd, non-negative indices reach here, so previous is 1, and the result is 1 (step
        // back) or 0 (keep).
        val previous = currentScreenIndex % 2
        // Any one of these conditions forces the step back. Keeping the odd index needs a
        // non-negative enable index, a fold screen, and an index no greater than enableIndex, with
        // the screen-count clause false.
        return if (enableIndex < 0 || !isFoldScreen ||
            isOddScreenCount(screenCount) && !onlyEvenIndex || currentScreenIndex > enableIndex
        ) previous else previous - 1
    }

    private fun isOddScreenCount(count: Int): Boolean = count % 2 == 0
}
