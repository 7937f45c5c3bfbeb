/*
 * Plays a queue of Transactions one at a time on dockView, moving its translation, scale and alpha
 * toward each target and switching the window layer through DockWindowManager. triggerAnimations
 * starts only when nothing is running. Each finished, skipped or cancelled transaction calls
 * startAnimations again to poll the next one, until the queue is empty. One named Folme value
 * target drives two properties: a 0-to-1 fraction used to lerp position and scale, and alpha
 * directly. release sets a volatile flag that makes later update callbacks return early and stops
 * a cancel from continuing the queue.
 */
package com.miui.home.launcher.dock.v3.view

import android.os.SystemClock
import android.util.Log
import android.view.View
import com.miui.home.launcher.dock.lerp
import java.util.Queue
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ValueProperty
import miuix.animation.utils.EaseManager

class DockAnimationRunner(
    private val dockView: View, private val dockWindowManager: DockWindowManager,
    private val transactionQueue: Queue<Transaction>
) {

    /**
     * Stays set to the last transaction handed to runAnimation, even after the queue drains.
     */
    var lastTransaction: Transaction? = null
        private set
    /**
     * Null means idle; startAnimations clears it when poll finds the queue empty.
     */
    var runningTransaction: Transaction? = null
        private set

    /**
     * The last layer pushed here; runAnimation compares it with the transaction's layer to decide
     * whether a still transaction can be applied at once.
     */
    private var dockLayer: DockLayer? = null
    @Volatile
    private var isReleased = false

    init {
        // Seeds the shared target with fraction 0 and alpha 1 so the first animation starts from
        // defined values.
        Folme.useValue(DOCK_ANIM_NAME)
            .setTo(DOCK_TRANSLATION_PROPERTY, 0F, DOCK_ALPHA_PROPERTY, 1F)
    }

    private fun setDockLayer(dockLayer: DockLayer?) {
        this.dockLayer = dockLayer
        dockLayer?.let {
            dockWindowManager.setDockLayer(dockLayer)
        }
    }

    /**
     * Calls made while a transaction runs are ignored, because the running chain polls newly
     * queued transactions itself.
     */
    fun triggerAnimations() {
        if (runningTransaction == null) {
            // 可以开始动画了
            startAnimations()
        }
    }

    /**
     * Stops the animation on the shared target; onCancel decides whether the queue goes on.
     */
    fun cancel() {
        Folme.useValue(DOCK_ANIM_NAME).cancel()
    }

    fun release() {
        isReleased = true
        cancel()
    }

    private fun startAnimations() {
        // poll returns null on an empty queue, which both marks the runner idle and ends the
        // chain.
        runningTransaction = transactionQueue.poll()
        val dockTransaction = runningTransaction ?: return
        runAnimation(dockTransaction) {
            startAnimations()
        }
    }

    private fun runAnimation(
        lastTransaction: Transaction,
        function: () -> Unit
    ) {
        this.lastTransaction = lastTransaction
        // Start values come from the view's current state, so an interrupted animation continues
        // from wherever the view was left.
        val info = AnimationInfo(
            dockView.translationX, lastTransaction.translationX, dockView.translationY,
            lastTransaction.translationY, dockView.scaleX, lastTransaction.scale,
            dockView.alpha, lastTransaction.alpha
        )
        // && binds tighter than ||, so the jump path runs when the transaction is not animated, or
        // when nothing visual changes and the layer is either unchanged or has no delay. For
        // example, an animated, still transaction to AboveApp(300) from another layer still
        // animates so the layer switch can be timed.
        if (!lastTransaction.animated || !info.isNeedAnimation() &&
            (dockLayer == lastTransaction.dockLayer || lastTransaction.dockLayer.delayMs == 0L)
        ) {
            // 立即结束动画
            applyTranslation(1F, info)
            applyAlpha(info.toAlpha)
            setDockLayer(lastTransaction.dockLayer)
            // The continuation runs synchronously here, so a run of instant transactions is
            // drained by recursion within one call.
            function.invoke()
            Log.d(TAG, "{${lastTransaction.hashCode()}} animateTranslation animated: false to $info")
            return
        } else {
            // A zero delay switches the layer before motion starts. A positive delay defers the
            // switch to onUpdate. The default -1 is never > 0, so it waits for onComplete.
            if (lastTransaction.dockLayer.delayMs == 0L) {
                setDockLayer(lastTransaction.dockLayer)
            }
            Log.d(TAG, "{${lastTransaction.hashCode()}} animateTranslation animated: true to $info")
        }
        // Holds the start time; after the switch it becomes Long.MAX_VALUE, so the elapsed time
        // goes negative and the switch fires only once.
        var layerChanged = SystemClock.uptimeMillis()
        val config = AnimConfig()
            .setSpecial(DOCK_TRANSLATION_PROPERTY, easeForTranslation(info))
            .setSpecial(DOCK_ALPHA_PROPERTY, ALPHA_EASE)
            .addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>) {
                    if (isReleased) {
                        return
                    }
                    UpdateInfo.findBy(updateList, DOCK_TRANSLATION_PROPERTY)?.let {
                        val fraction = it.floatValue
                        applyTranslation(fraction, info)
                    }
                    UpdateInfo.findBy(updateList, DOCK_ALPHA_PROPERTY)?.let {
                        val alpha = it.floatValue
                        applyAlpha(alpha)
                    }
                    // Example: with delayMs 100 the layer switches on the first frame more than
                    // 100 ms after start; if the animation ends sooner, onComplete applies it.
                    if (lastTransaction.dockLayer.delayMs > 0 && SystemClock.uptimeMillis() - layerChanged > lastTransaction.dockLayer.delayMs) {
                        layerChanged = Long.MAX_VALUE
                        setDockLayer(lastTransaction.dockLayer)
                    }
                }

                override fun onComplete(toTag: Any?) {
                    Log.d(TAG, "{${lastTransaction.hashCode()}} onComplete")
                    if (lastTransaction.dockLayer.delayMs != 0L) {
                        setDockLayer(lastTransaction.dockLayer)
                    }
                    function.invoke()
                }

                // A cancel also calls the continuation unless the runner is released, so the
                // queue keeps draining, but the pending delayed layer is never applied.
                override fun onCancel(toTag: Any?) {
                    Log.d(TAG, "{${lastTransaction.hashCode()}} onCancel")
                    if (isReleased) {
                        return
                    }
                    function.invoke()
                }
            })
        // Resetting the fraction to 0 and alpha to the view's current value makes the new
        // AnimationInfo map from this exact starting point.
        Folme.useValue(DOCK_ANIM_NAME)
            .setTo(
                DOCK_TRANSLATION_PROPERTY, 0F, DOCK_ALPHA_PROPERTY, dockView.alpha
            )
            .to(
                DOCK_TRANSLATION_PROPERTY, 1F, DOCK_ALPHA_PROPERTY, info.toAlpha,
                config
            )
    }

    /**
     * A vertical-only move picks its spring by direction: decreasing Y gets TRANSLATION_IN_EASE,
     * increasing or unchanged Y gets TRANSLATION_OUT_EASE. Any horizontal change gets the
     * horizontal spring.
     */
    private fun easeForTranslation(info: AnimationInfo): EaseManager.EaseStyle {
        return if (info.fromX == info.toX) {
            if (info.fromY > info.toY) {
                TRANSLATION_IN_EASE
            } else {
                TRANSLATION_OUT_EASE
            }
        } else {
            TRANSLATION_HORIZONTAL_EASE
        }
    }

    /**
     * Position and scale all follow the one fraction, so they move in lockstep. Scale starts from
     * scaleX and is written to both axes.
     */
    private fun applyTranslation(fraction: Float, info: AnimationInfo) {
        val newTranslationX = info.fromX.lerp(info.toX, fraction)
        if (newTranslationX != dockView.translationX) {
            dockView.translationX = newTranslationX
        }
        val newTranslationY = info.fromY.lerp(info.toY, fraction)
        if (newTranslationY != dockView.translationY) {
            dockView.translationY = newTranslationY
        }
        val newScale = info.fromScale.lerp(info.toScale, fraction).let {
            // A NaN result falls back to the target scale.
            if (it.isNaN()) info.toScale else it
        }
        if (newScale != dockView.scaleX) {
            dockView.scaleX = newScale
        }
        if (newScale != dockView.scaleY) {
            dockView.scaleY = newScale
        }
    }

    private fun applyAlpha(alpha: Float) {
        if (dockView.alpha != alpha) {
            dockView.alpha = alpha
            // Alpha 0 makes the view INVISIBLE, which keeps its layout space; any other value
            // makes it VISIBLE.
            dockView.visibility = if (alpha == 0F) View.INVISIBLE else View.VISIBLE
        }
    }

    companion object {
        private const val TAG = "Dock_AnimationRunner"
        private const val DOCK_ANIM_NAME = "DOCK_ANIM_NAME"

        private val TRANSLATION_OUT_EASE = FolmeEase.spring(0.95F, 0.35F)
        private val TRANSLATION_IN_EASE = FolmeEase.spring(0.83F, 0.5F)
        private val TRANSLATION_HORIZONTAL_EASE = FolmeEase.spring(0.9F, 0.45F)

        private val ALPHA_EASE = FolmeEase.linear(200)
        /**
         * Both properties live on the same named target, so one config and one listener cover
         * them.
         */
        internal val DOCK_TRANSLATION_PROPERTY = ValueProperty<Float>("DOCK_TRANSLATION_PROPERTY")
        internal val DOCK_ALPHA_PROPERTY = ValueProperty<Float>("DOCK_ALPHA_PROPERTY")
    }
}
