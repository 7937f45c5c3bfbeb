/*
 * Runs Folme enter and exit animations for a folder sheet on two views, a container and its
 * content. Enter sets start values, then animates each view's alpha to 1 and scaleY to 1 as
 * separate states. Exit fades each view to 0 and scales it to 0.8. The supplied listener is
 * attached only to the container's scale, so it reports the exit through that one animation. clean
 * stops a view's Folme state and calls the base class's recycleAll.
 */
package com.miui.home.launcher.folder

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

class FolderSheetAnimationDelegate(
    private val exitAnimTransitionListener: TransitionListener
) : BaseRecycleAbleFolmeAnim() {

    /**
     * Start values: the container is at alpha 0 and scaleY 0.8, the content at scaleY 0.2 with the
     * container's alpha of 0. Both scale animations share one ease.
     */
    fun performEnterAnimation(containerView: View, contentView: View, rect: Rect?) {
        val resources: Resources = containerView.getResources()
        containerView.setAlpha(0f)
        containerView.alpha = 0f
        containerView.scaleY = 0.8f
        contentView.scaleY = 0.2f
        contentView.alpha = containerView.alpha
        val containerEase: EaseManager.EaseStyle = EaseManager.getStyle(-2, 0.95f, 0.25f)
        performContainerEnterAnimation(containerView, containerEase)
        performContentEnterAnimation(contentView, containerEase)
    }

    /**
     * Alpha and scale are separate states sent to the same view, so they run side by side with
     * different eases.
     */
    private fun performContainerEnterAnimation(view: View, ease: EaseManager.EaseStyle) {
        val alphaShow = AnimState("alphaShow").add(ViewProperty.ALPHA, 1)
        val alphaConfig = alphaShow.config
        alphaConfig.ease = EaseManager.getStyle(-2, 0.95f, 0.2f)
        alphaConfig.flags = 0x1
        val scaleShow = AnimState("scaleShow").add(ViewProperty.SCALE_Y, 1)
        val scaleConfig = scaleShow.config
        scaleConfig.ease = ease
        scaleConfig.flags = 0x1
        Folme.useAt(view).state().to(alphaShow, alphaConfig)
        Folme.useAt(view).state().to(scaleShow, scaleConfig)
    }

    private fun performContentEnterAnimation(view: View, ease: EaseManager.EaseStyle) {
        val alphaShow = AnimState("alphaShow").add(ViewProperty.ALPHA, 1)
        val alphaConfig = alphaShow.config
        alphaConfig.ease = EaseManager.getStyle(-2, 0.95f, 0.2f)
        // The content starts fading in later than the container, at a delay of 100.
        alphaConfig.delay = 100
        alphaConfig.flags = 0x1
        val scaleShow = AnimState("scaleShow").add(ViewProperty.SCALE_Y, 1)
        val scaleConfig = scaleShow.config
        scaleConfig.ease = ease
        scaleConfig.flags = 0x1
        Folme.useAt(view).state().to(alphaShow, alphaConfig)
        Folme.useAt(view).state().to(scaleShow, scaleConfig)
    }

    fun performExitAnimation(containerView: View, contentView: View, rect: Rect?) {
        performContainerExitAnimation(containerView, rect)
        performContentExitAnimation(contentView)
    }

    /**
     * Only this scale config gets the exit listener; stash hands the config and listener to the
     * base class, whose recycleAll is called from clean.
     */
    private fun performContainerExitAnimation(view: View, rect: Rect?) {
        val alphaHide = AnimState("alphaHide").add(ViewProperty.ALPHA, 0f)
        val alphaConfig = alphaHide.config
        alphaConfig.ease = EaseManager.getStyle(-2, 0.95f, 0.2f)
        alphaConfig.flags = 0x1
        val scaleHide = AnimState("scaleHide").add(ViewProperty.SCALE_Y, 0.8f)
        val scaleConfig = scaleHide.config
        scaleConfig.addListeners(exitAnimTransitionListener)
        scaleConfig.flags = 0x1
        stash(scaleConfig, exitAnimTransitionListener)
        Folme.useAt(view).state().to(alphaHide, alphaConfig)
        Folme.useAt(view).state().to(scaleHide, scaleConfig)
    }

    /**
     * The content fades faster (0.15) than it shrinks (0.3).
     */
    private fun performContentExitAnimation(view: View) {
        val alphaHide = AnimState("alphaHide").add(ViewProperty.ALPHA, 0f)
        val alphaConfig = alphaHide.config
        alphaConfig.ease = EaseManager.getStyle(-2, 0.95f, 0.15f)
        alphaConfig.flags = 0x1
        val scaleHide = AnimState("scaleHide").add(ViewProperty.SCALE_Y, 0.8f)
        val scaleConfig = scaleHide.config
        scaleConfig.ease = EaseManager.getStyle(-2, 0.95f, 0.3f)
        scaleConfig.flags = 0x1
        Folme.useAt(view).state().to(alphaHide, alphaConfig)
        Folme.useAt(view).state().to(scaleHide, scaleConfig)
    }

    /**
     * Clears Folme state for the given view only, then recycles everything stashed.
     */
    fun clean(view: View) {
        Folme.useAt(view).state().clean()
        recycleAll()
    }
}
