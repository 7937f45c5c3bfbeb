/*
 * RectFParams gathers the inputs for one rectangle spring window animation: the remote targets, a
 * WindowAnimParams holding the geometry, radii and alpha, the spring type, and a set of flags and
 * references. The shortcut getters read through to windowAnimParams on every call, so they reflect
 * later changes to that object rather than a copy taken at construction. equals, hashCode and
 * toString are written out by hand over the same twenty-two constructor properties, in declaration
 * order, and leave out the getters. The vars targetView, animListener, currentDisplayRotation and
 * gestureHomeCalculator take part in equality and hashing, so changing one while the instance is a
 * map key or set member changes its hash.
 */
package com.miui.home.recents.anim

import android.graphics.RectF
import android.view.View
import com.miui.home.recents.GestureHomeCalculator
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.WindowAnimParams

class RectFParams @JvmOverloads constructor(
    val targetApps: RemoteAnimationTargetSet?,
    val windowAnimParams: WindowAnimParams,
    val animType: RectFSpringAnim.AnimType,
    val ignoreIcon: Boolean = false,
    val showTask: Boolean = false,
    val isQuickSwitchMode: Boolean = false,
    var targetView: View? = null,
    var animListener: WindowAnimListener<RectFParams>? = null,
    val clipAnimationHelper: ClipAnimationHelper? = null,
    val clearLastListener: Boolean = false,
    var currentDisplayRotation: Int = 0,
    val homeRotation: Int = 0,
    var gestureHomeCalculator: GestureHomeCalculator? = null,
    val needFinishOnAnimEnd: Boolean = true,
    val currentTaskIndex: Int = 0,
    val isSplitModeBack: Boolean = false,
    val isUseTranslucentAnim: Boolean = false,
    val runningTaskId: Int = 0,
    val touchRange: Int = 2,
    val hasAnimTarget: Boolean = true,
    val isCloseAppToDefaultCenter: Boolean = false,
    val isHoldSmallWindowCropForCloseToDrag: Boolean = false,
) {
    /** Shortcuts into windowAnimParams; the radii read the top-left corner, as the spring does. */
    val startRect: RectF?
        get() = windowAnimParams.startRect
    /**
     * Unlike startRect, this is declared non-null, so callers can read it without a null check.
     */
    val targetRect: RectF
        get() = windowAnimParams.targetRect
    val startRadius: Float
        get() = windowAnimParams.startRadii.radiusTL
    val endRadius: Float
        get() = windowAnimParams.endRadii.radiusTL
    val startAlpha: Float
        get() = windowAnimParams.startAlpha
    val endAlpha: Float
        get() = windowAnimParams.endAlpha

    /**
     * Each property is compared with !=, which calls equals on objects, so references such as
     * targetView and animListener match only by their own equals. For example, two instances that
     * differ only in touchRange, 2 against 3, are unequal. The getters are skipped, but their
     * values are still covered because windowAnimParams is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RectFParams) return false

        if (targetApps != other.targetApps) return false
        if (windowAnimParams != other.windowAnimParams) return false
        if (animType != other.animType) return false
        if (ignoreIcon != other.ignoreIcon) return false
        if (showTask != other.showTask) return false
        if (isQuickSwitchMode != other.isQuickSwitchMode) return false
        if (targetView != other.targetView) return false
        if (animListener != other.animListener) return false
        if (clipAnimationHelper != other.clipAnimationHelper) return false
        if (clearLastListener != other.clearLastListener) return false
        if (currentDisplayRotation != other.currentDisplayRotation) return false
        if (homeRotation != other.homeRotation) return false
        if (gestureHomeCalculator != other.gestureHomeCalculator) return false
        if (needFinishOnAnimEnd != other.needFinishOnAnimEnd) return false
        if (currentTaskIndex != other.currentTaskIndex) return false
        if (isSplitModeBack != other.isSplitModeBack) return false
        if (isUseTranslucentAnim != other.isUseTranslucentAnim) return false
        if (runningTaskId != other.runningTaskId) return false
        if (touchRange != other.touchRange) return false
        if (hasAnimTarget != other.hasAnimTarget) return false
        if (isCloseAppToDefaultCenter != other.isCloseAppToDefaultCenter) return false
        if (isHoldSmallWindowCropForCloseToDrag != other.isHoldSmallWindowCropForCloseToDrag) return false

        return true
    }

    /**
     * The 31 multiplier fold walks the same properties as equals, in the same order, so equal
     * instances give equal hashes. A null reference adds 0. For example, with targetApps null and
     * a windowAnimParams hash of 5, the result is 31 * 0 + 5 = 5 after the second step. Int
     * overflow in later steps wraps around silently, which only scrambles the hash.
     */
    override fun hashCode(): Int {
        var result = targetApps?.hashCode() ?: 0
        result = 31 * result + windowAnimParams.hashCode()
        result = 31 * result + animType.hashCode()
        result = 31 * result + ignoreIcon.hashCode()
        result = 31 * result + showTask.hashCode()
        result = 31 * result + isQuickSwitchMode.hashCode()
        result = 31 * result + (targetView?.hashCode() ?: 0)
        result = 31 * result + (animListener?.hashCode() ?: 0)
        result = 31 * result + (clipAnimationHelper?.hashCode() ?: 0)
        result = 31 * result + clearLastListener.hashCode()
        result = 31 * result + currentDisplayRotation.hashCode()
        result = 31 * result + homeRotation.hashCode()
        result = 31 * result + (gestureHomeCalculator?.hashCode() ?: 0)
        result = 31 * result + needFinishOnAnimEnd.hashCode()
        result = 31 * result + currentTaskIndex.hashCode()
        result = 31 * result + isSplitModeBack.hashCode()
        result = 31 * result + isUseTranslucentAnim.hashCode()
        result = 31 * result + runningTaskId.hashCode()
        result = 31 * result + touchRange.hashCode()
        result = 31 * result + hasAnimTarget.hashCode()
        result = 31 * result + isCloseAppToDefaultCenter.hashCode()
        result = 31 * result + isHoldSmallWindowCropForCloseToDrag.hashCode()
        return result
    }

    /**
     * All constructor properties are printed in declaration order, and nested objects are shown
     * through their own toString. The derived getters are left out, and their values appear inside
     * windowAnimParams instead.
     */
    override fun toString(): String {
        return "RectFParams(" +
                "targetApps=$targetApps, " +
                "windowAnimParams=$windowAnimParams, " +
                "animType=$animType, " +
                "ignoreIcon=$ignoreIcon, " +
                "showTask=$showTask, " +
                "isQuickSwitchMode=$isQuickSwitchMode, " +
                "targetView=$targetView, " +
                "animListener=$animListener, " +
                "clipAnimationHelper=$clipAnimationHelper, " +
                "clearLastListener=$clearLastListener, " +
                "currentDisplayRotation=$currentDisplayRotation, " +
                "homeRotation=$homeRotation, " +
                "gestureHomeCalculator=$gestureHomeCalculator, " +
                "needFinishOnAnimEnd=$needFinishOnAnimEnd, " +
                "currentTaskIndex=$currentTaskIndex, " +
                "isSplitModeBack=$isSplitModeBack, " +
                "isUseTranslucentAnim=$isUseTranslucentAnim, " +
                "runningTaskId=$runningTaskId, " +
                "touchRange=$touchRange, " +
                "hasAnimTarget=$hasAnimTarget, " +
                "isCloseAppToDefaultCenter=$isCloseAppToDefaultCenter, " +
                "isHoldSmallWindowCropForCloseToDrag=$isHoldSmallWindowCropForCloseToDrag)"
    }

}
