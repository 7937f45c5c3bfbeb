/*
 * Maps a view's bounds and scale into the coordinate space of relatedView. locate either walks up
 * the parent chain, composing each level's pivot-based scale, translation and offset, or reads
 * both views' screen positions. When relatedView is not an ancestor, both paths express the two
 * views in screen space and divide the difference by relatedView's accumulated scale. scales does
 * the same for scale factors alone, and every call shares the two scratch arrays.
 */
package com.miui.home.launcher.dock.v3

import android.graphics.RectF
import android.view.View
import android.view.ViewParent

class ViewLocationTracker(
    private val relatedView: View,
    private val useGetLocationOnScreen: Boolean
) {
    /**
     * Scratch array for scale factors; scales returns this very array, so its contents change on
     * the next locate or scales call.
     */
    private val floatArray = FloatArray(2)
    private val intArray = IntArray(2)

    /**
     * Writes the result into rect and returns that same instance; callback is consulted only on
     * the parent-walk path, never on the screen-location path.
     */
    fun locate(
        view: View, rect: RectF, callback: Callback
    ): RectF {
        if (!useGetLocationOnScreen) {
            rectRelateTo(view, relatedView, rect, callback)
        } else {
            rectRelateToOnScreen(view, relatedView, rect)
        }
        return rect
    }

    /**
     * Example: if relatedView is not an ancestor, and the view's chain multiplies to 0.5 while
     * relatedView's multiplies to 2, the result is 0.5 / 2 = 0.25 on each axis.
     */
    fun scales(view: View): FloatArray {
        val floatArray = floatArray
        if (!scalesUntilAncestor(view, relatedView, floatArray)) {
            val fx = floatArray[0]
            val fy = floatArray[1]
            scalesUntilAncestor(relatedView, null, floatArray)
            floatArray[0] = fx / floatArray[0]
            floatArray[1] = fy / floatArray[1]
        }
        return floatArray
    }

    private fun rectRelateTo(
        view: View, untilView: View, rect: RectF, callback: Callback
    ) {
        val floatArray = floatArray
        if (!rectUntilAncestor(view, untilView, rect, floatArray, callback)) {
            val left = rect.left
            val top = rect.top
            val right = rect.right
            val bottom = rect.bottom
            rectUntilAncestor(untilView, null, rect, floatArray, callback)
            val l = rect.left
            val s0 = floatArray[0]
            val t = rect.top
            val s1 = floatArray[1]
            // Reached only when relatedView is not an ancestor, so both rects are in screen space;
            // e.g. view at (300,500)-(400,600) and relatedView at left 100, top 200 with scale 2
            // give (100,150)-(150,200).
            rect[(left - l) / s0, (top - t) / s1, (right - l) / s0] = (bottom - t) / s1
        }
    }

    private fun rectRelateToOnScreen(
        view: View, untilView: View, rect: RectF
    ) {
        val floatArray = floatArray
        rectOnScreen(view, rect, floatArray)
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        rectOnScreen(untilView, rect, floatArray)
        val l = rect.left
        val s0 = floatArray[0]
        val t = rect.top
        val s1 = floatArray[1]
        rect[(left - l) / s0, (top - t) / s1, (right - l) / s0] = (bottom - t) / s1
    }

    private fun rectOnScreen(
        view: View, rect: RectF,
        scaleArray: FloatArray
    ) {
        val intArray = intArray
        view.getLocationOnScreen(intArray)
        // getLocationOnScreen gives only the top-left corner, so the size comes from the view's
        // scale accumulated up to the root.
        scalesUntilAncestor(view, null, scaleArray)
        intArray[0].let {
            rect.set(
                it.toFloat(),
                intArray[1].toFloat(),
                it + view.width * scaleArray[0],
                intArray[1] + view.height * scaleArray[1]
            )
        }
    }

    // Returns true once untilView is reached; otherwise rect ends up in screen coordinates.
    private fun rectUntilAncestor(
        view: View,
        untilView: View?,
        rect: RectF,
        scaleArray: FloatArray,
        callback: Callback
    ): Boolean {
        rect[0f, 0f, view.width.toFloat()] = view.height.toFloat()
        scaleArray[0] = 1f
        scaleArray[1] = 1f
        if (view == untilView) {
            return true
        }
        val scaleX = callback.scaleX(view)
        val scaleY = callback.scaleY(view)
        val tx = callback.translationX(view)
        val ty = callback.translationY(view)
        scaleArray[0] *= scaleX
        scaleArray[1] *= scaleY
        rect.mul(scaleX, scaleY)
        // Scaling about the pivot: with width 100, left 10, pivotX 50 and scale 0.5, the range
        // 0..100 becomes 0..50, and the offset 10 + 0.5*50 = 35 gives 35..85, still centred on the
        // pivot at 60.
        rect.offset(
            view.left + tx + (1f - scaleX) * view.pivotX,
            view.top + ty + (1f - scaleY) * view.pivotY
        )
        var p: ViewParent? = view.parent
        while (p != null) {
            if (p is View) {
                if (p === untilView) {
                    return true
                }
                val sx = callback.scaleX(p)
                val sy = callback.scaleY(p)
                val px = callback.translationX(p)
                val py = callback.translationY(p)
                scaleArray[0] *= sx
                scaleArray[1] *= sy
                rect.mul(sx, sy)
                rect.offset(
                    p.left + px + (1f - sx) * p.pivotX, p.top + py + (1f - sy) * p.pivotY
                )
            }
            p = p.getParent()
        }
        // Reached only when untilView is not an ancestor; the walk leaves rect in root-view
        // coordinates, so adding the root's screen position converts it to screen coordinates.
        view.rootView.getLocationOnScreen(intArray)
        val intArray = intArray
        rect.offset(intArray[0].toFloat(), intArray[1].toFloat())
        return false
    }

    // Accumulates the scale of view and its ancestors; returns true once untilView is reached.
    private fun scalesUntilAncestor(
        view: View, untilView: View?, scaleArray: FloatArray
    ): Boolean {
        scaleArray[0] = view.scaleX
        scaleArray[1] = view.scaleY
        var p: ViewParent? = view.parent
        while (p != null) {
            if (p is View) {
                if (p === untilView) {
                    return true
                }
                scaleArray[0] *= p.scaleX
                scaleArray[1] *= p.scaleY
            }
            p = p.getParent()
        }
        return false
    }

    /**
     * Supplies the scale and translation used during the parent walk, so a caller can place views
     * by values other than their current properties; scalesUntilAncestor and rectOnScreen still
     * read the View properties directly.
     */
    abstract class Callback {
        open fun translationX(view: View): Float {
            return view.translationX
        }

        open fun translationY(view: View): Float {
            return view.translationY
        }

        open fun scaleX(view: View): Float {
            return view.scaleX
        }

        open fun scaleY(view: View): Float {
            return view.scaleY
        }
    }

    companion object
}
