/*
 * Animates grid items appearing and disappearing with Folme. An added item is first snapped to
 * half scale and full transparency, then grows to full size and opacity after a 100 ms delay. A
 * removed item shrinks back to half scale and fades out with no delay. Each animation is given a
 * listener built from its holder.
 */
package com.miui.home.smallwindow;

import com.miui.home.library.animator.MiuiDefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class MiuiScaleItemAnimator extends MiuiDefaultItemAnimator {
    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // setTo applies these values at once, without animating, so the view is already shrunk and
        // hidden when doAnimateAdd animates it toward its end state.
        AnimState animState = new AnimState("start").add(ViewProperty.SCALE_X, .5).add(ViewProperty.SCALE_Y, .5).add(ViewProperty.ALPHA, 0.0);
        Folme.useAt(holder.itemView).state().setTo(animState);
    }

    @Override
    protected void doAnimateAdd(RecyclerView.ViewHolder holder) {
        AnimState animState = new AnimState("end").add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).add(ViewProperty.ALPHA, 1.0);
        // The end state undoes exactly what preAnimateAddImpl set, so the item returns to its
        // normal size and opacity.
        Folme.useAt(holder.itemView).state().to(animState, new AnimConfig().setDelay(100).addListeners(new AddAnimationLister(holder)));
    }

    @Override
    protected void doAnimateRemove(RecyclerView.ViewHolder holder) {
        // Same values as the add start state, so a removed item leaves the same way a new one
        // arrives.
        AnimState animState = new AnimState("end").add(ViewProperty.SCALE_X, .5).add(ViewProperty.SCALE_Y, .5).add(ViewProperty.ALPHA, 0.0);
        Folme.useAt(holder.itemView).state().to(animState, new AnimConfig().addListeners(new RemoveLister(holder)));
    }
}
