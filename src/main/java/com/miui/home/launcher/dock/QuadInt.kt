/*
 * Immutable holder of six Ints, with data-class equality, hashing, copy and componentN
 * destructuring.
 */
package com.miui.home.launcher.dock

internal data class QuadInt(
    val first: Int,
    val second: Int,
    val third: Int,
    val forth: Int,
    val fifth: Int,
    val sixth: Int,
)
