/*
 * A drawable that stacks a badge layer on top of a back layer, both sized to this drawable's
 * bounds. Alpha and color filter go to both layers, while badge visibility and badge alpha affect
 * only the badge. The badge is drawn only while its visibility is View.VISIBLE, and it can be
 * shown with an animation from BadgeAnimAble. Copies come from State, which rebuilds each layer
 * from that layer's own constant state.
 */
package com.miui.home.common.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import com.miui.home.common.BadgeAnimAble

class BadgeDrawable(backDrawable: Drawable?, badgeDrawable: Drawable?) : Drawable(), BadgeAnimAble {
    private var badgeDrawable: Drawable? = badgeDrawable?.mutate()
    private var backDrawable: Drawable? = backDrawable?.mutate()
    /**
     * State is built from the constructor arguments as passed, not from the mutated copies held in
     * the properties above.
     */
    private val mState: State = State(backDrawable, badgeDrawable)
    /**
     * Starts at 0, the value of View.VISIBLE, so the badge is drawn until told otherwise.
     */
    private var mBadgeVisibility: Int = 0

    public fun getBackDrawable(): Drawable? {
        return backDrawable
    }

    fun getBadgeDrawable(): Drawable? {
        return badgeDrawable
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (backDrawable != null) {
            backDrawable!!.setBounds(bounds)
        }
        if (badgeDrawable != null) {
            badgeDrawable!!.setBounds(bounds)
        }
    }

    override fun getConstantState(): ConstantState {
        return mState
    }

    /**
     * Result is the larger width of the layers present, or -1 if both are null; e.g. badge 40 and
     * back 48 gives 48.
     */
    override fun getIntrinsicWidth(): Int {
        var maxW: Int? = null;
        if (badgeDrawable != null) {
            maxW = badgeDrawable!!.intrinsicWidth
        }
        if (backDrawable != null) {
            // When there is no badge, the elvis operator yields the back width, so the result is
            // just that width.
            maxW = (maxW ?: backDrawable!!.intrinsicWidth).coerceAtLeast(backDrawable!!.intrinsicWidth)
        }
        return maxW ?: -1
    }

    override fun getIntrinsicHeight(): Int {
        var maxH: Int? = null;
        if (badgeDrawable != null) {
            maxH = badgeDrawable!!.intrinsicHeight
        }
        if (backDrawable != null) {
            maxH = (maxH ?: backDrawable!!.intrinsicHeight).coerceAtLeast(backDrawable!!.intrinsicHeight)
        }
        return maxH ?: -1
    }

    override fun draw(canvas: Canvas) {
        if (backDrawable != null) {
            backDrawable!!.draw(canvas)
        }
        if (mBadgeVisibility == View.VISIBLE && badgeDrawable != null) {
            badgeDrawable!!.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
        if (backDrawable != null) {
            backDrawable!!.alpha = alpha
        }
        if (badgeDrawable != null) {
            badgeDrawable!!.alpha = alpha
        }
    }

    override fun setColorFilter(cf: ColorFilter?) {
        if (backDrawable != null) {
            backDrawable!!.colorFilter = cf
        }
        if (badgeDrawable != null) {
            badgeDrawable!!.colorFilter = cf
        }
    }

    /**
     * Always reports translucent, whatever the layers' own opacity.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setBadgeVisibility(visibility: Int, withAnim: Boolean) {
        // A repeated value returns early, so it neither replays the animation nor invalidates.
        if (mBadgeVisibility == visibility) {
            return
        }
        mBadgeVisibility = visibility
        // Only a change to VISIBLE with withAnim animates; hiding or changing without animation
        // just redraws.
        if (visibility == View.VISIBLE && withAnim) {
            showBadgeWithAnim()
        }
        invalidateSelf()
    }

    /**
     * Unlike setAlpha, this changes only the badge layer and leaves the back layer alone.
     */
    override fun setBadgeAlpha(alpha: Int) {
        if (badgeDrawable != null) {
            badgeDrawable!!.alpha = alpha
        }
        invalidateSelf()
    }

    class State(private val mBack: Drawable?, private val mBadge: Drawable?) : ConstantState() {
        /**
         * A layer with no constant state becomes null, so the new copy lacks that layer.
         */
        private fun newChildDrawable(drawable: Drawable?): Drawable? {
            return if (drawable != null && drawable.constantState != null) {
                drawable.constantState!!.newDrawable()
            } else {
                null
            }
        }

        override fun newDrawable(): Drawable {
            return BadgeDrawable(newChildDrawable(mBack), newChildDrawable(mBadge))
        }

        override fun getChangingConfigurations(): Int {
            return 0
        }
    }
}
