/*
 * Measures how far a reference point has moved since setup and shifts a RectF by that amount. The
 * point is either a descendant view's position inside an ancestor view, measured again on each
 * transform, or the centre of a fixed rect, later taken from StatusBarIconTypeAnimHelper.mRect
 * while that rect is non-empty. A constructor or updateDescendantRef stores the first position as
 * a baseline. transformPositionRelativeToAncestor then recalculates the current point and hands
 * the difference and the scale to CoordinateTransforms. An uninitialized helper leaves the rect
 * untouched.
 */
package com.miui.home.recents.anim

import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.utils.ViewUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.launcher.hotseats.HotSeats
import com.miui.home.launcher.util.CoordinateTransforms
import java.lang.ref.WeakReference
import java.util.function.Predicate

open class WindowElementOffsetHelper {
    /**
     * Holds a TYPE_ constant. It stays TYPE_UNINITIALIZED when the construction inputs were
     * missing or empty, and transformPositionRelativeToAncestor then returns at once.
     */
    protected var mType: Int = TYPE_UNINITIALIZED
    protected var mAncestorRef: WeakReference<View>? = null
    /**
     * Weak references: if either view has been collected, recalculation is skipped and the current
     * position keeps its last value.
     */
    private var mDescendantRef: WeakReference<View?>? = null
    protected val mPosRelativeToAncestor = FloatArray(2)
    private val mInitPosRelativeToAncestor = FloatArray(2)
    private var mUseTransformation = true
    /**
     * The scale handed to CoordinateTransforms; this class never changes it from 1.
     */
    protected var mScaleRelativeToAncestor = 1f

    constructor()

    constructor(descendant: View?, ancestor: View?) : this(descendant, ancestor, true)

    /**
     * Null views leave the helper uninitialized. The ancestor must be stored before
     * updateDescendantRef, which measures the baseline against it.
     */
    constructor(descendant: View?, ancestor: View?, useTranformation: Boolean) {
        if (descendant == null || ancestor == null) {
            mType = TYPE_UNINITIALIZED
            Log.d(LOG_TAG,
                    "constructor return, descendant=" + descendant + ", ancestor=" + ancestor)
            return
        }
        mAncestorRef = WeakReference(ancestor)
        mUseTransformation = useTranformation
        mType = TYPE_BY_DESCENDANT_AND_ANCESTR
        updateDescendantRef(descendant)
    }

    /**
     * Uses the rect centre as both baseline and current position, e.g. Rect(10, 20, 30, 60) gives
     * (20, 40). A null or empty rect leaves the helper uninitialized.
     */
    constructor(sourceRect: Rect?) {
        if (sourceRect == null || sourceRect.isEmpty) {
            mType = TYPE_UNINITIALIZED
            Log.d(LOG_TAG, "constructor return, rect is invalid")
            return
        }

        mType = TYPE_BY_FIXED_COORDINATION
        initPos(sourceRect.exactCenterX(), sourceRect.exactCenterY())
    }

    fun initPos(x: Float, y: Float) {
        mInitPosRelativeToAncestor[0] = x
        mInitPosRelativeToAncestor[1] = y
        mPosRelativeToAncestor[0] = x
        mPosRelativeToAncestor[1] = y
        Log.d(LOG_TAG, "mType=" + mType + "   x=" + x + "   y=" + y);
    }

    open fun calculatePosRelativeToAncestor() {
        val descendant = if (mDescendantRef != null) mDescendantRef!!.get() else null
        val ancestor = if (mAncestorRef != null) mAncestorRef!!.get() else null
        if (mType == TYPE_BY_DESCENDANT_AND_ANCESTR && descendant != null && ancestor != null) {
            ViewUtils.getDescendantCoordRelativeToAncestor(
                    descendant, ancestor, mPosRelativeToAncestor, mUseTransformation, true)
        }
        // Fixed-coordinate helpers follow the shared StatusBarIconTypeAnimHelper.mRect; a null or
        // empty rect keeps the previous position.
        if (mType == TYPE_BY_FIXED_COORDINATION) {
            val rect = StatusBarIconTypeAnimHelper.mRect
            if (rect != null && !rect.isEmpty) {
                mPosRelativeToAncestor[0] = rect.exactCenterX()
                mPosRelativeToAncestor[1] = rect.exactCenterY()
            }
        }
    }

    fun transformPositionRelativeToAncestor(rectF: RectF) {
        if (mType == TYPE_UNINITIALIZED) {
            return
        }
        calculatePosRelativeToAncestor()
        if (mPosRelativeToAncestor[0] != mInitPosRelativeToAncestor[0] || mPosRelativeToAncestor[1] != mInitPosRelativeToAncestor[1]) {
            MiuiHomeLog.debug(LOG_TAG, "transformPositionRelativeToAncestor,   dx="
                    + (mPosRelativeToAncestor[0] - mInitPosRelativeToAncestor[0]) + "   dy="
                    + (mPosRelativeToAncestor[1] - mInitPosRelativeToAncestor[1]))
        }
        // For a baseline of (100, 200) and a current point of (110, 190), dx is 10 and dy is -10.
        val dx = mPosRelativeToAncestor[0] - mInitPosRelativeToAncestor[0]
        val dy = mPosRelativeToAncestor[1] - mInitPosRelativeToAncestor[1]
        CoordinateTransforms.transformCoordinatePositionByOffset(Application.getLauncher(), rectF, dx, dy, mScaleRelativeToAncestor)
    }

    /**
     * Measures the baseline again for the new descendant, passing a predicate that matches
     * HotSeats views. It then copies the baseline into the current position, so the offset starts
     * again at zero.
     */
    fun updateDescendantRef(descendant: View?) {
        mDescendantRef = WeakReference(descendant)
        val ancestor = if (mAncestorRef != null) mAncestorRef!!.get() else null
        ViewUtils.getDescendantCoordRelativeToAncestor(descendant, ancestor,
                mInitPosRelativeToAncestor, mUseTransformation, true, sIgnoreTransViews)
        initPos(mInitPosRelativeToAncestor[0], mInitPosRelativeToAncestor[1])
    }

    companion object {
        private val LOG_TAG = "WindowElementOffsetHelper"
        private val sIgnoreTransViews = Predicate<View> { view: View? -> view is HotSeats }
        private const val TYPE_BY_DESCENDANT_AND_ANCESTR = 0x03
        private const val TYPE_BY_FIXED_COORDINATION = 0x02
        private const val TYPE_UNINITIALIZED = 0x00
    }
}
