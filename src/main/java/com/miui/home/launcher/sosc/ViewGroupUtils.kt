/*
 * Rebuilds a copy of a view tree inside another ViewGroup. copyViewGroup empties the target,
 * clones each source child through a cloner from ViewClonerFactory, and recurses into group
 * children before attaching each clone, so every subtree is filled before it joins the target.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.CellBackground

object ViewGroupUtils {
    private const val TAG = "com.miui.home.launcher.sosc.ViewGroupUtils"

    fun copyViewGroup(src: ViewGroup?, target: ViewGroup?) {
        if (src == null || target == null) return
        try {
            // A failure to clear the target is only logged. Copying still goes on and appends
            // clones after whatever children remain.
            target.removeAllViews()
        } catch (e: Exception) {
            Log.e(TAG, "removeAllViews failed: $target")
            e.printStackTrace()
        }
        for (i in 0 until src.childCount) {
            val srcChild = src.getChildAt(i)
            // Skipped children leave no gap, because the remaining clones keep their source order.
            if (srcChild is CellBackground) continue
            val childClone = cloneViewWithData(srcChild, target.context, target)
            if (childClone != null) {
                // A second cloner is made for the same child to ask whether its own cloning
                // already covers the subtree. If it does, recursion into that child is skipped.
                if (srcChild is ViewGroup && childClone is ViewGroup && !onInterceptCloneRecursion(
                        srcChild,
                        target.context,
                        target
                    )
                ) {
                    copyViewGroup(srcChild, childClone)
                }
                target.addView(childClone)
            }
        }
    }

    private fun cloneViewWithData(source: View, context: Context, hostViewGroup: ViewGroup): View? {
        val viewClone = ViewClonerFactory.createCloner(source, context, hostViewGroup)
        return viewClone.cloneView()
    }

    private fun onInterceptCloneRecursion(
        source: View,
        context: Context,
        hostViewGroup: ViewGroup
    ): Boolean {
        val viewClone = ViewClonerFactory.createCloner(source, context, hostViewGroup)
        return viewClone.onInterceptClone()
    }
}
