/*
 * Names the window level the dock sits in, with a delay before switching to it. equals and
 * hashCode use only hierarchy, so layers that differ only in delayMs are equal. Ordering uses
 * zOrder instead: Current(-1) < BelowLauncher(1) < AboveLauncher(2) < AboveApp(3).
 */
package com.miui.home.launcher.dock.v3.view

sealed class DockLayer(val hierarchy: Int, val delayMs: Long, val zOrder: Int) :
    Comparable<DockLayer> {

    object Current : DockLayer(-1, 0, -1)

    class AboveLauncher(l: Long = -1L) : DockLayer(1, l, 2)

    class AboveApp(l: Long = -1L) : DockLayer(2, l, 3)

    class BelowLauncher(l: Long = -1L) : DockLayer(3, l, 1)

    fun copy(delayMs: Long): DockLayer {
        /**
         * Current has hierarchy -1 and falls to the throwing branch.
         */
        return when (hierarchy) {
            1 -> AboveLauncher(delayMs)
            2 -> AboveApp(delayMs)
            3 -> BelowLauncher(delayMs)
            else -> throw IllegalArgumentException()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DockLayer

        return hierarchy == other.hierarchy
    }

    override fun hashCode(): Int {
        return hierarchy
    }

    override fun compareTo(other: DockLayer): Int {
        return zOrder.compareTo(other.zOrder)
    }

    override fun toString(): String {
        return "DockLayer(hierarchy=$hierarchy, delayMs=$delayMs)"
    }

}
