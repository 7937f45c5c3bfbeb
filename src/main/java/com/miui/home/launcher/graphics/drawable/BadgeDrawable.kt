/*
 * Shows a badge over a background by stacking two optional child drawables. Both children share
 * the same bounds, alpha and color filter, and draw paints the back first and the badge second.
 * Each child is mutated, so these settings do not reach other drawables loaded from the same
 * resource. State clones the pair through each child's own constant state and leaves out a child
 * that has none.
 */
package com.miui.home.launcher.graphics.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class BadgeDrawable(backDrawable: Drawable?, badgeDrawable: Drawable?) : Drawable() {

    var backDrawable: Drawable? = backDrawable?.mutate()
        private set
    var badgeDrawable: Drawable? = badgeDrawable?.mutate()
        private set

    /**
     * Built from the constructor arguments, which shadow the properties inside this initializer.
     */
    private val mState: State = State(backDrawable, badgeDrawable)

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        backDrawable?.bounds = bounds
        badgeDrawable?.bounds = bounds
    }

    override fun getConstantState(): ConstantState {
        return mState
    }

    override fun getIntrinsicWidth(): Int {
        // Width is the larger of the two children; a null child is left out, and -1 when both are.
        return maxOf(badgeDrawable?.intrinsicWidth ?: -1, backDrawable?.intrinsicWidth ?: -1)
    }

    override fun getIntrinsicHeight(): Int {
        return maxOf(badgeDrawable?.intrinsicHeight ?: -1, backDrawable?.intrinsicHeight ?: -1)
    }

    override fun draw(canvas: Canvas) {
        backDrawable?.draw(canvas)
        badgeDrawable?.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        backDrawable?.alpha = alpha
        badgeDrawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backDrawable?.colorFilter = colorFilter
        badgeDrawable?.colorFilter = colorFilter
    }

    /**
     * Reported as translucent whatever the children are, so callers never treat the badge as fully
     * opaque.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    class State(private val mBack: Drawable?, private val mBadge: Drawable?) : ConstantState() {


        /**
         * Returns null both for a missing child and for a child without a constant state, so such
         * a child is absent from clones.
         */
        private fun newChildDrawable(drawable: Drawable?): Drawable? {
            return if(drawable != null && drawable.constantState != null){
                drawable.constantState!!.newDrawable()
            }else{
                null
            }
        }

        override fun newDrawable(): Drawable {
            return BadgeDrawable(
                newChildDrawable(mBack),newChildDrawable(mBadge)
            )
        }

        override fun getChangingConfigurations(): Int {
            return 0
        }

    }
}
