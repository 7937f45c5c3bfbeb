/*
 * Builds a sideways slide animation for the workspace when a split-screen event changes its
 * bounds. It draws the current cell layout into a hardware bitmap shown in an ImageView. It works
 * out a horizontal offset from the difference between the snapshot width and the event bounds
 * width. It returns a PortScreenAnimator that carries a prepare runnable, the start state, the
 * target state and the config. The runnable attaches the snapshot to fl_container and hides the
 * workspace. When the animation completes, the launcher reloads with the event, the workspace is
 * shown again and the snapshot is detached. The imageView field outlives each call, so it carries
 * the snapshot between calls until it is cleared.
 */
package com.miui.home.launcher.sosc.interceptor

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.MarginLayoutParamsCompat

import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent
import com.miui.launcher.utils.BitmapRenderer

import kotlin.math.abs

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty
import miuix.animation.listener.TransitionListener

class PortScreenAnimController {
    private var imageView: ImageView? = null

    fun createAnimator(soscEvent: SoscEvent): AnimationStrategy? {
        val launcher = Application.getLauncher() ?: return null
        // Returns no animation when the event bounds or the workspace are narrower than half the
        // root view; for example, a 900 px event on a 2000 px root gives null.
        if (soscEvent.bounds.width() < launcher.rootView.width / 2 || launcher.workspace.width < launcher.rootView.width / 2) {
            return null
        }
        val currentCellLayout = launcher.workspace.currentCellLayout ?: return null
        // A snapshot is only rendered when none is held, so an event following a pre event reuses
        // the bitmap drawn earlier.
        if (imageView == null) {
            val view = ImageView(launcher)
            val width = currentCellLayout.width
            val height = currentCellLayout.height
            val params = FrameLayout.LayoutParams(width, height)
            // Throws if the shortcut menu layer is null.
            params.marginStart = launcher.getShortcutMenuLayer()!!.left
            params.topMargin = launcher.workspace.paddingTop
            view.layoutParams = params
            view.setImageBitmap(BitmapRenderer.createHardwareBitmapWithAcceleratedCanvas(currentCellLayout.width, currentCellLayout.height, null, { canvas ->
                currentCellLayout.draw(canvas)
            }, Utilities.hasDoubleRT()))
            imageView = view
        }
        val normalWidth = (imageView!!.layoutParams.width).toInt()
        val portScreenWidth = soscEvent.bounds.width()
        val portLeft = soscEvent.bounds.left

        // Half the width difference centres the snapshot over the target; for example, a 1000 px
        // snapshot and a 1400 px target give 200.
        var translationX = abs((normalWidth - portScreenWidth) / 2f)
        // When the snapshot is wider than the target, it moves left if the target starts at x = 0
        // and right otherwise.
        if (normalWidth > portScreenWidth) {
            if (portLeft == 0) {
                translationX = -translationX
            }
        } else if (normalWidth < portScreenWidth) {
            var marginStart = false
            imageView?.let { view ->
                val layoutParams = view.layoutParams
                marginStart = (if (layoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(layoutParams) else 0) == 0
            }
            if (!marginStart) {
                translationX = -translationX
            }
        } else {
            // Equal widths need no shift.
            translationX = 0f
        }
        val state = Folme.useAt(imageView!!).state()
        val toStates = AnimState().add(ViewProperty.TRANSLATION_X, translationX)
        val animConfig = AnimConfig().addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                launcher.reloadWithSoscEvent(soscEvent)
                launcher.workspace.visibility = View.VISIBLE
                if (imageView?.parent == null) return
                (launcher.rootView.findViewById<View>(R.id.fl_container) as ViewGroup).removeView(imageView)
                // Pre events keep the snapshot so the next call can reuse it instead of drawing it
                // again.
                if (!soscEvent.isPre) {
                    imageView = null
                }
            }
        }).setEase(-2, 0.9f, 0.45f)

        // Adds the snapshot only when it is not already attached, so running this twice does not
        // add it twice, then hides the real workspace so only the snapshot is visible.
        val prepareTranStates = Runnable {
            imageView?.let { imageView ->
                if (imageView.parent == null) (launcher.rootView.findViewById<View>(R.id.fl_container) as ViewGroup).addView(this@PortScreenAnimController.imageView)
            }
            launcher.workspace.visibility = View.INVISIBLE
        }

        return PortScreenAnimator(prepareTranStates, state, toStates, animConfig)
    }

    /**
     * Detaches the snapshot when it is attached and drops the reference in either case, so the
     * next createAnimator renders a fresh bitmap.
     */
    fun deleteImageView() {
        if (imageView?.parent == null) {
            imageView = null
            return
        }
        Application.getLauncher()?.rootView?.findViewById<ViewGroup>(R.id.fl_container)?.removeView(imageView)
        this.imageView = null
    }
}
