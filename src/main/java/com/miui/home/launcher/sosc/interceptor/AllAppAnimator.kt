/*
 * Animates the all-apps view, its background and its sibling views when the sosc layout changes in
 * portrait. Full screen clears the translations and returns the main view to root height.
 * Top/bottom either moves the main view into the event bounds or resizes it there, and pins its
 * gravity to the matching edge. Left/right slides the background and the main view by half the
 * width gap, and moves the siblings toward the start side. Each case returns an
 * AnimationStrategySet that runs in list order. Listeners go onto the inherited config, not onto a
 * fresh one.
 */
package com.miui.home.launcher.sosc.interceptor

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.miui.creation.logger.MLLog
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.sosc.anim.AnimationConfig
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent

import kotlin.math.abs

import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class AllAppAnimator(
    val soscEvent: SoscEvent,
    val animatorView: View,
    backgroundView: View,
    otherViews: Array<View?>,
    private val needAnimation: Boolean
) : AbsPortAnimator(soscEvent, animatorView) {

    private val backgroundStyle: IStateStyle = Folme.useAt(backgroundView).state()
    private val otherStyle: IStateStyle = Folme.useAt(*otherViews).state()
    /**
     * Shared by both child resets; it animates translationX back to 0.
     */
    private val resetTranslateState: AnimState =
        AnimState().add(ViewProperty.TRANSLATION_X, 0f)

    override fun createFullScreenAnimator(): AnimationStrategy {
        val animator = listOf(createChildReset(), createParentReset())
        return AnimationStrategySet(animator)
    }

    override fun createTopBottomAnimator(): AnimationStrategy {
        val layoutParams = animatorView.layoutParams as FrameLayout.LayoutParams
        // Bounds starting at y 0 are the top half, so the view pins to the top; any other top
        // value pins it to the bottom.
        val gravity = if (soscEvent.bounds.top == 0) Gravity.TOP else Gravity.BOTTOM
        val state = AnimState().apply {
            MLLog.i(PortScreenAnimInterceptor.TAG, "height: ${animatorView.height}, top: ${animatorView.top}, bounds: ${soscEvent.bounds}")
            // When the view already has the target height and a fixed layout height (not -1,
            // MATCH_PARENT), it only translates. For example, bounds top 0 with a current top of
            // 800 gives translationY -800. On completion, gravity and layout take over and the
            // offset is cleared.
            if (animatorView.height == soscEvent.bounds.height() && layoutParams.height != -1) {
                add(
                    ViewProperty.TRANSLATION_Y,
                    ((soscEvent.bounds.top - animatorView.top).toFloat())
                )
                config.addListeners(object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        // Pre events only preview the move, so the gravity and layout change is
                        // kept for the final event.
                        if (soscEvent.isPre) return
                        layoutParams.gravity = gravity
                        animatorView.requestLayout()
                        animatorView.translationY = 0f
                    }
                })
            } else {
                // Otherwise gravity switches at once while the height animates to the bounds
                // height with no y offset.
                layoutParams.gravity = gravity
                add(ViewProperty.HEIGHT, soscEvent.bounds.height().toFloat())
                add(ViewProperty.TRANSLATION_Y, 0f)
            }
        }
        // The child translation reset comes before the main view's animation, and TRANSLATION_X 0
        // is added to whichever state was built.
        val animator = listOf(
            createChildReset(),
            PortScreenAnimator(
                style,
                state.add(ViewProperty.TRANSLATION_X, 0f),
                config,
                needAnimation
            )
        )
        return AnimationStrategySet(animator)
    }

    override fun createLeftRightAnimator(): AnimationStrategy {
        // This is half the width gap, made negative when the bounds start at or before x 0. With
        // root width 1000 and bounds 500 wide, left 0 gives -250 and left 500 gives 250.
        val offset =
            ((soscEvent.rootBounds.width() - soscEvent.bounds.width()) / 2f).let { if (soscEvent.bounds.left <= 0) -it else it }
        // Siblings move by the same amount but always toward the start side, whichever half is
        // chosen: right in RTL, left otherwise.
        val offsetForSide = if (DeviceConfig.isLayoutRtl()) abs(offset) else -abs(offset)
        // Background and siblings use this separate config, so the completion listeners on the
        // shared config are not attached to them.
        val slideConfig = AnimConfig().setEase(AnimationConfig.screenTransitionSlideEase)
        val animator: List<AnimationStrategy> =
            listOf(
                PortScreenAnimator(
                    backgroundStyle,
                    AnimState().add(ViewProperty.TRANSLATION_X, offset),
                    slideConfig,
                    needAnimation
                ),
                PortScreenAnimator(
                    otherStyle,
                    AnimState().add(ViewProperty.TRANSLATION_X, offsetForSide),
                    slideConfig,
                    needAnimation
                ),
                PortScreenAnimator(
                    style,
                    AnimState()
                        .add(ViewProperty.TRANSLATION_X, offset)
                        .add(ViewProperty.TRANSLATION_Y, 0f)
                        .add(
                            ViewProperty.HEIGHT,
                            soscEvent.rootBounds.height().toFloat()
                        ),
                    config.addListeners(object : TransitionListener() {
                        // Sets the layout height back to MATCH_PARENT (-1) once the main view has
                        // animated to root height.
                        override fun onComplete(toTag: Any?) {
                            animatorView.layoutParams.height = -1
                        }
                    }),
                    needAnimation
                )
            )
        return AnimationStrategySet(animator)
    }


    /**
     * Resets the background and sibling translationX to 0 with default configs, independent of the
     * shared config.
     */
    private fun createChildReset(): AnimationStrategy {
        val animators = listOf(
            PortScreenAnimator(
                backgroundStyle,
                resetTranslateState,
                AnimConfig(),
                needAnimation
            ),
            PortScreenAnimator(
                otherStyle,
                resetTranslateState,
                AnimConfig(),
                needAnimation
            )
        )
        return AnimationStrategySet(animators)
    }

    /**
     * Returns the main view to root height with zero translation, then sets its layout height to
     * MATCH_PARENT (-1). It uses the shared config, so the base completion handling runs too.
     */
    private fun createParentReset(): AnimationStrategy {
        val state = AnimState()
            .add(ViewProperty.HEIGHT, soscEvent.rootBounds.height().toFloat())
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.TRANSLATION_Y, 0f)
        val parentConfig = config.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                animatorView.layoutParams.height = -1
            }
        })
        return PortScreenAnimator(style, state, parentConfig, needAnimation)
    }
}
