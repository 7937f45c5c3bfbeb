/*
 * Builds dock transactions on the view manager and keeps one shared offset layered over every
 * position it composes. A composed transaction adds offsetX and offsetY to the translation,
 * multiplies the scale by offsetScale, and stores the offsets in its tag. state() and popState()
 * read that tag and subtract the offsets again, so callers work in offset-free values. offset()
 * changes the shared offsets and re-emits the current state under them.
 */
package com.miui.home.launcher.dock.v3.state

import android.util.Log
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockState
import com.miui.home.launcher.dock.v3.view.DockViewManager
import com.miui.home.launcher.dock.v3.view.Transaction
import com.miui.home.launcher.dock.v3.view.TransactionTag

class TransactionComposer(private val viewManager: DockViewManager) {
    /**
     * Identity offsets: no shift and a scale factor of 1.
     */
    private var offsets = Offsets(0f, 0f, 1f)

    // Current state with the composer offsets stored in its tag removed
    fun state(): DockState = viewManager.state().run {
        // A state whose tag is not Offsets is returned as is. Example: translationX 60 with
        // offsetX 20, and scale 1.5 with offsetScale 1.5, give 40 and 1. An offsetScale of 0 makes
        // the division infinite or NaN.
        val offsets = tag as? Offsets?
        if (offsets != null) {
            DockState(translationX - offsets.offsetX, translationY - offsets.offsetY, alpha, scale / offsets.offsetScale, dockLayer)
        } else {
            this
        }
    }

    fun popTransaction(tag: TransactionTag, translationX: Float? = null, translationY: Float? = null, scale: Float? = null, alpha: Float? = null, layer: DockLayer? = null, animated: Boolean = true, recordable: Boolean = true, cancelPendings: Boolean = true, skipSmooth: Boolean = false): Transaction? {
        // Null when viewManager.popState gives nothing. Null arguments fall back to the popped
        // offset-free state. Unlike the other builders, recordable defaults to true here.
        return popState(tag)?.let {
            makeTransaction(it, translationX ?: it.translationX, translationY ?: it.translationY, scale ?: it.scale, alpha ?: it.alpha, layer ?: it.dockLayer, animated, recordable, cancelPendings, skipSmooth)
        }
    }

    fun popState(transactionTag: TransactionTag): DockState? {
        return viewManager.popState(transactionTag)?.run {
            val offsets = tag as? Offsets?
            if (offsets != null) {
                DockState(translationX - offsets.offsetX, translationY - offsets.offsetY, alpha, scale / offsets.offsetScale, dockLayer)
            } else {
                this
            }
        }
    }

    fun pushState(): TransactionTag {
        val state = viewManager.pushState()
        return state
    }

    fun offsets(): Offsets = offsets

    /**
     * Each null argument keeps its current component, so offset(offsetY = 10f) changes only the
     * vertical shift.
     */
    fun offset(offsetX: Float? = null, offsetY: Float? = null, offsetScale: Float? = null, animated: Boolean = true, recordable: Boolean = false, cancelPendings: Boolean = true, skipSmooth: Boolean = false): Transaction {
        offsets = offsets.copy(offsetX ?: offsets.offsetX, offsetY ?: offsets.offsetY, offsetScale ?: offsets.offsetScale)

        val message = "TransactionComposer offset offsetX:$offsetX offsetY:$offsetY offsetScale:$offsetScale"
        Log.d("Dock_SplitScreenStateManager", message)

        // With no explicit values, the current offset-free state is rebuilt under the new offsets,
        // so the dock moves by the difference.
        return makeTransaction(animated = animated, recordable = recordable, cancelPendings = cancelPendings, skipSmooth = skipSmooth)
    }

    fun makeTransaction(state: DockState, translationX: Float = state.translationX, translationY: Float = state.translationY, scale: Float = state.scale, alpha: Float = state.alpha, layer: DockLayer = state.dockLayer, animated: Boolean = true, recordable: Boolean = false, cancelPendings: Boolean = true, skipSmooth: Boolean = false): Transaction {
        // The state's values become explicit inputs that get offsets added, so the state must be
        // offset-free, as from state() or popState(); otherwise the offsets count twice.
        return makeTransaction(
                translationX, translationY, scale, alpha, layer, animated, recordable, cancelPendings, skipSmooth
        )
    }

    /**
     * Null values fall back to the offset-free state, then offsets are added; e.g. translationY
     * null, state 40, offsetY 10 gives 50. ratioY, used when translationY is null, is the share of
     * the dock appearance position: 0 shows the dock, 1 puts it below the screen.
     */
    fun makeTransaction(translationX: Float? = null, translationY: Float? = null, scale: Float? = null, alpha: Float? = null, layer: DockLayer? = null, animated: Boolean = true, recordable: Boolean = false, cancelPendings: Boolean = true, skipSmooth: Boolean = false, ratioY: Float? = null): Transaction {
        val state = state()
        return viewManager.makeTransaction {
            this.translationX = (translationX
                    ?: state.translationX) + offsets.offsetX
            // Explicit translationY wins, then ratioY times the appearance position, then the
            // state. For example, ratioY 0.5, a position of 200 and offsetY 10 give 110.
            this.translationY = (translationY
                    ?: ratioY?.times(Utilities.getDockAppearancePosition())
                    ?: state.translationY) + offsets.offsetY
            var scaleValue = (scale?:state.scale) * offsets.offsetScale
            this.scale = scaleValue
            // Lets a later state() or popState() strip exactly these offsets.
            this.tag = offsets
            this.alpha = alpha ?: state.alpha
            this.dockLayer = layer ?: state.dockLayer
            this.animated = animated
            this.recordable = recordable
            this.cancelPendings = cancelPendings
            this.skipSmooth = skipSmooth
        }
    }

    fun clearTransactions() {
        viewManager.clearTransactions()
    }

    /**
     * Copies the raw state and its tag, so existing offsets carry over without being added again.
     * Only the layer changes, and this transaction is never recorded.
     */
    fun layerTo(dockLayer: DockLayer, cancelPendings: Boolean = false, animated: Boolean = false): Transaction {
        val state = viewManager.state()
        return viewManager.makeTransaction {
            this.translationX = state.translationX
            this.translationY = state.translationY
            this.scale = state.scale
            this.alpha = state.alpha
            this.tag = state.tag
            this.dockLayer = dockLayer
            this.animated = animated
            this.recordable = false
            this.cancelPendings = cancelPendings
            this.skipSmooth = false
        }
    }

    /**
     * offsetY is still added on top of the appearance position.
     */
    fun belowScreen(translationX: Float? = null, scale: Float? = null, alpha: Float? = null, animated: Boolean = true, cancelPendings: Boolean = true, recordable: Boolean = false, layer:DockLayer? = null): Transaction {
        return makeTransaction(translationX,
                Utilities.getDockAppearancePosition().toFloat(),
                scale,
                alpha,
                layer,
                animated,
                recordable,
                cancelPendings)
    }

    fun hidePart(translationX: Float? = null, scale: Float? = null, animated: Boolean = true, cancelPendings: Boolean = true, recordable: Boolean = false, skipSmooth: Boolean = false): Transaction {
        var yTranslateLevel = Utilities.getDockAppearancePosition()
        var hidePartRatio = 0.7f
        // 70% of the appearance position, scaled by offsetScale, with offsetY added later. For
        // example, position 200 with offsetScale 1 and offsetY 0 gives 140. Alpha and layer stay
        // as in the current state.
        return makeTransaction(translationX, yTranslateLevel * hidePartRatio * offsets().offsetScale, scale, animated = animated, recordable = recordable, cancelPendings = cancelPendings, skipSmooth = skipSmooth)
    }
}
