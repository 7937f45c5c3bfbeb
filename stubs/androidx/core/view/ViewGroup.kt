/** Stand-in for the androidx core view extensions (not served): the children and all the views of a tree. */
@file:JvmName("ViewGroupKt")

package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** The direct children of this group, in order. */
val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }

/** This view and, for a group, all its descendants, depth first. */
val View.allViews: Sequence<View>
    get() = sequence {
        yield(this@allViews)
        if (this@allViews is ViewGroup) {
            for (child in this@allViews.children) {
                yieldAll(child.allViews)
            }
        }
    }
