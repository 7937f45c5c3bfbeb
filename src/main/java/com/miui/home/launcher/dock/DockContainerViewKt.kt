/*
 * Builds a container's touchable region from its children: each shown child that is not
 * NotTouchable either updates the region itself through CustomizedTouchableRegion or, when it
 * returns false, adds its bounding rectangle. The region is only unioned onto, never cleared.
 */
@file:JvmName("DockContainerViewKt")

package com.miui.home.launcher.dock

import android.graphics.Region
import android.view.View
import android.view.ViewGroup

private val ViewGroup.children: Sequence<View>
    get() = sequence {
        for (i in 0 until childCount) {
            yield(getChildAt(i))
        }
    }

fun ViewGroup.resolveTouchableRegion(region: Region) {
    children.filter { it.isShown && it !is NotTouchable }.forEach { child ->
        if (child !is CustomizedTouchableRegion || !child.computeTouchableRegion(region)) {
            // Position is truncated to int, so fractional translation is dropped.
            region.op(
                child.x.toInt(),
                child.y.toInt(),
                child.x.toInt() + child.width,
                child.y.toInt() + child.height,
                Region.Op.UNION
            )
        }
    }
}
