/*
 * Animates the home view for portrait sosc layouts by scaling and translating it. Full screen
 * scales back to 1 with no x offset and resets the pivot after a final event. Top/bottom scales
 * about a pivot at the top or bottom edge, or, when already at that scale, only moves the pivot.
 * Left/right keeps scale 1 and shifts by half the width gap. All cases reuse the inherited style
 * and config, adding listeners to that config.
 */
package com.miui.home.launcher.sosc.interceptor

import android.view.View

import com.miui.home.launcher.Application
import com.miui.home.launcher.grid.GridController
import com.miui.home.launcher.grid.SystemPropertiesProvider
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent

import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

class HomeAnimator(
    val soscEvent: SoscEvent,
    val animatorView: View,
    private val needAnimation: Boolean
) : AbsPortAnimator(soscEvent, animatorView) {

    override fun createFullScreenAnimator(): AnimationStrategy {
        val state = AnimState().add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.TRANSLATION_X, 0f)
        val newConfig = config.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                if (soscEvent.isPre) return
                animatorView.resetPivot()
            }
        })
        return PortScreenAnimator(style, state, newConfig, needAnimation)
    }

    override fun createTopBottomAnimator(): AnimationStrategy {
        val scale: Float = getTopBottomScale()
        val centerY: Float = getTopBottomPivotY()
        val state: AnimState
        // The view is already at the target scale, for example when switching from top to bottom.
        // Only a custom pivotY value animates from the current pivot, and onUpdate copies it to
        // the view, so the scaled view moves to the other edge.
        if (animatorView.scaleX == scale) {
            state = AnimState().addWithInit("pivotY", animatorView.pivotY, centerY)
            config.addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
                    super.onUpdate(toTag, updateList)
                    val pivotY = UpdateInfo.findByName(updateList, "pivotY").floatValue
                    animatorView.pivotY = pivotY
                }
            })
        } else {
            // The pivot is set directly before scaling: centred horizontally on the root bounds
            // and vertically at the chosen edge.
            animatorView.pivotX = soscEvent.rootBounds.width() / 2f
            animatorView.pivotY = centerY
            state = AnimState().add(ViewProperty.SCALE_X, scale)
                .add(ViewProperty.SCALE_Y, scale)
                .add(ViewProperty.TRANSLATION_X, 0f)
        }
        return PortScreenAnimator(style, state, config, needAnimation)
    }

    override fun createLeftRightAnimator(): AnimationStrategy {
        val step = (soscEvent.rootBounds.width() - soscEvent.bounds.width()) / 2f
        // A non-zero left means the right half, so the view shifts right by step; left 0 shifts it
        // left. Root 1000 with bounds 500 gives ±250.
        val triggerStep = if (soscEvent.bounds.left != 0) step else -step
        val state = AnimState()
            .add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.TRANSLATION_X, triggerStep)
        return PortScreenAnimator(style, state, config, needAnimation)
    }

    /**
     * The long edge minus the minimized size, divided by the grid's usable height plus the dock.
     * For example, long edge 2400, minimized 400, grid height 2200, dock 200 and bottom 100 give
     * availableEdge 1900 and a scale of 2000/2100 ≈ 0.952.
     */
    private fun getTopBottomScale(): Float {
        val sysProvider = SystemPropertiesProvider.getInstance()
        val longEdge = sysProvider.getDeviceLongSize()
        val verticalGridConfig = GridController.getInstance().findVerticalGridConfig()
        val availableEdge =
            verticalGridConfig.height - verticalGridConfig.dockBarHeight - verticalGridConfig.bottom
        return (longEdge - soscEvent.minimizedSize) * 1.0f / (availableEdge + verticalGridConfig.dockBarHeight)
    }

    private fun getTopBottomPivotY(): Float {
        val sysProvider = SystemPropertiesProvider.getInstance()
        // Top bounds pivot at y 0. Otherwise the bottom pivot is raised by the gesture line
        // height, or by the navigation bar height when gestures are off.
        return if (soscEvent.bounds.top == 0) 0f
        else getBottomPivotY() - if (sysProvider.isGestureEnable()) sysProvider.getGestureLineHeight() else sysProvider.getNavigationBarHeight()
    }

    private fun getBottomPivotY(): Float {
        val launcher = Application.getLauncher()
        val workspace = launcher?.workspace
        // Uses the workspace height, falling back to the animated view's own height when there is
        // no launcher or workspace.
        return (if (launcher == null || workspace == null) animatorView.height else workspace.height).toFloat()
    }
}
