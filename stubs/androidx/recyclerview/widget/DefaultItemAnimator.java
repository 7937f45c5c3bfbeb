/*
 * Each change ends at once: both holders are reported finished and false is returned, where the
 * androidx animator cross-fades them, and runPendingAnimations and endAnimations do nothing.
 */
package androidx.recyclerview.widget;

/**
 * Stand-in for the androidx DefaultItemAnimator (not served): the list it serves shows every change
 * at once, so each animate call finishes its item straight away and answers that nothing runs.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
            int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    public final void dispatchChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        onChangeFinished(item, oldItem);
        dispatchAnimationFinished(item);
    }

    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
    }

    public final void dispatchAddFinished(RecyclerView.ViewHolder item) {
        onAddFinished(item);
        dispatchAnimationFinished(item);
    }

    public void onAddFinished(RecyclerView.ViewHolder item) {
    }

    public final void dispatchRemoveFinished(RecyclerView.ViewHolder item) {
        onRemoveFinished(item);
        dispatchAnimationFinished(item);
    }

    public void onRemoveFinished(RecyclerView.ViewHolder item) {
    }

    @Override
    public void runPendingAnimations() {
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
