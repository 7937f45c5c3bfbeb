/*
 * A RecyclerView item animator that queues adds and removes and starts them together in
 * runPendingAnimations, removes first. Each started holder sits in mRunning until its finish is
 * dispatched. The overridden onAddFinished and onRemoveFinished reset the view and drop the
 * holder. When no pending or running holder remains, the end of all animations is reported. The
 * base adds fade alpha from 0 to 1 and removes fade it to 0. Subclasses replace doAnimateAdd and
 * doAnimateRemove and end them through the two listener classes.
 */
package com.miui.home.library.animator;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miuix.animation.listener.TransitionListener;

/**
 * Item animator whose add and remove animations are hooks for subclasses; by default items fade
 * in and out. Subclasses report the end of their animations through {@link AddAnimationLister}
 * and {@link RemoveLister}.
 */
public class MiuiDefaultItemAnimator extends DefaultItemAnimator {
    /**
     * Holders queued by animateAdd; their views are already at alpha 0.
     */
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>();
    /**
     * Holders whose animation has started but not yet finished; isRunning stays true while any is
     * here.
     */
    private final ArrayList<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    /** Ends the add animation of the holder when the transition completes or is cancelled. */
    protected class AddAnimationLister extends TransitionListener {
        private final RecyclerView.ViewHolder mHolder;

        public AddAnimationLister(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onComplete(Object toTag) {
            // dispatchAddFinished calls onAddFinished below, which resets alpha and removes the
            // holder from mRunning.
            dispatchAddFinished(mHolder);
        }

        @Override
        public void onCancel(Object toTag) {
            // A cancelled transition ends the add the same way, so the holder never stays in
            // mRunning.
            dispatchAddFinished(mHolder);
        }
    }

    /** Ends the remove animation of the holder when the transition completes or is cancelled. */
    protected class RemoveLister extends TransitionListener {
        private final RecyclerView.ViewHolder mHolder;

        public RemoveLister(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onComplete(Object toTag) {
            dispatchRemoveFinished(mHolder);
        }

        @Override
        public void onCancel(Object toTag) {
            dispatchRemoveFinished(mHolder);
        }
    }

    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The view takes its starting look at once, so it does not show at full alpha until
        // runPendingAnimations starts the fade.
        preAnimateAddImpl(holder);
        mPendingAdds.add(holder);
        return true;
    }

    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mPendingRemoves.add(holder);
        return true;
    }

    /** Puts a new item into its starting look before its add animation runs. */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
    }

    protected void doAnimateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().alpha(1f).setDuration(getAddDuration())
                .withEndAction(() -> dispatchAddFinished(holder)).start();
    }

    protected void doAnimateRemove(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().alpha(0f).setDuration(getRemoveDuration())
                .withEndAction(() -> dispatchRemoveFinished(holder)).start();
    }

    @Override
    public void runPendingAnimations() {
        // The queues are copied and cleared before anything starts, so an animation that ends at
        // once cannot see or change the lists being walked.
        ArrayList<RecyclerView.ViewHolder> removes = new ArrayList<>(mPendingRemoves);
        ArrayList<RecyclerView.ViewHolder> adds = new ArrayList<>(mPendingAdds);
        mPendingRemoves.clear();
        mPendingAdds.clear();
        for (RecyclerView.ViewHolder holder : removes) {
            mRunning.add(holder);
            doAnimateRemove(holder);
        }
        for (RecyclerView.ViewHolder holder : adds) {
            mRunning.add(holder);
            doAnimateAdd(holder);
        }
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        // Alpha goes back to 1 because the view may be recycled after an add that was cut short.
        holder.itemView.setAlpha(1f);
        finish(holder);
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Alpha and scale are both reset so that a recycled view does not keep a subclass's exit
        // look.
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        finish(holder);
    }

    private void finish(RecyclerView.ViewHolder holder) {
        mRunning.remove(holder);
        // Only the last holder to leave ends the whole batch; e.g. two running, the first finish
        // leaves one, and the second triggers dispatchAnimationsFinished.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
        if (mPendingRemoves.remove(item) || mRunning.contains(item)) {
            dispatchRemoveFinished(item);
        } else if (mPendingAdds.remove(item)) {
            dispatchAddFinished(item);
        }
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            holder.itemView.animate().cancel();
            dispatchAddFinished(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mRunning.isEmpty();
    }
}
