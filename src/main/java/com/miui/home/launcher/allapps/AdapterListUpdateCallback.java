/*
 * Turns list-diff callbacks into RecyclerView adapter notifications, and sends them only while the
 * attached view is idle: not computing layout and not scrolling. When the subclass enables
 * animation and an item animator exists, each insert, remove, move or change waits until safe and
 * is sent as the matching item-range call. Otherwise it becomes one coalesced
 * notifyDataSetChanged. onAttachedToRecyclerView must run first, because without an attached view
 * updates are dropped. Subclasses can hook beforeNotifyData and afterNotifyData.
 */
package com.miui.home.launcher.allapps;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AdapterListUpdateCallback implements ListUpdateCallback {
    private final RecyclerView.Adapter mAdapter;
    /**
     * Set on attach and cleared on detach; each retry loop stops once it is null.
     */
    private RecyclerView mRecyclerView;

    public AdapterListUpdateCallback(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    public void onDetachedFromRecyclerView() {
        mRecyclerView = null;
    }

    @Override
    public void onInserted(final int position, final int count) {
        // Example: onInserted(3, 2) with animation on waits until the view is idle, then calls
        // notifyItemRangeInserted(3, 2) and afterNotifyData. With animation off it posts the full
        // refresh instead, and beforeNotifyData also runs there.
        if(isAnimEnable() && isRecyclerViewSupport()) {
            runOnLayoutDone(() -> {
                mAdapter.notifyItemRangeInserted(position, count);
                afterNotifyData();
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoved(final int position, final int count) {
        if(isAnimEnable() && isRecyclerViewSupport()) {
            runOnLayoutDone(() -> {
                mAdapter.notifyItemRangeRemoved(position, count);
                afterNotifyData();
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onMoved(final int fromPosition, final int toPosition) {
        if(isAnimEnable() && isRecyclerViewSupport()) {
            runOnLayoutDone(() -> {
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                afterNotifyData();
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onChanged(final int position, final int count, final Object payload) {
        if(isAnimEnable() && isRecyclerViewSupport()) {
            runOnLayoutDone(() -> {
                mAdapter.notifyItemRangeChanged(position, count, payload);
                afterNotifyData();
            });
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Runs the action at once when safe; otherwise it posts a retry to the view's message queue
     * until layout and scrolling stop, so an update never lands mid-layout.
     */
    private void runOnLayoutDone(final Runnable runnable) {
        if(runnable != null && mRecyclerView != null) {
            if(isSafeToNotify()) {
                runnable.run();
            } else {
                mRecyclerView.post(() -> runOnLayoutDone(runnable));
            }
        }
    }

    /**
     * Waits for running item animations through ItemAnimator.isRunning with a listener, which
     * fires at once if none are running, and then still needs an idle view before running the
     * action.
     */
    public void runOnAnimatingDone(final Runnable runnable) {
        if(mRecyclerView != null) {
            final RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
            if(itemAnimator != null) {
                itemAnimator.isRunning(() -> runSafely(runnable));
            } else {
                runSafely(runnable);
            }
        }
    }

    private void runSafely(final Runnable runnable) {
        if(runnable != null && mRecyclerView != null) {
            if(isSafeToNotify()) {
                runnable.run();
            } else {
                mRecyclerView.post(() -> runSafely(runnable));
            }
        }
    }

    /**
     * Weaker than isSafeToNotify: only layout computation blocks, so a scrolling view still counts
     * as ready.
     */
    public boolean isCanSubmit() {
        if(mRecyclerView == null) {
            return false;
        }
        return !mRecyclerView.isComputingLayout();
    }

    private boolean isSafeToNotify() {
        return mRecyclerView != null && !mRecyclerView.isComputingLayout()
                && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void notifyDataSetChanged() {
        if(mRecyclerView != null) {
            // Removing a pending copy first makes repeated requests collapse into one full refresh
            // if they arrive before it runs.
            mRecyclerView.removeCallbacks(mNotifyDataSetChangeRunnable);
            mRecyclerView.post(mNotifyDataSetChangeRunnable);
        }
    }

    private Runnable mNotifyDataSetChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if(mRecyclerView == null) {
                return;
            }
            if(isSafeToNotify()) {
                beforeNotifyData();
                mAdapter.notifyDataSetChanged();
                afterNotifyData();
            } else {
                // Retries on a later message until the view is idle; removeCallbacks in
                // notifyDataSetChanged also cancels this pending retry.
                mRecyclerView.post(this);
            }
        }
    };

    protected void beforeNotifyData() {
    }

    protected void afterNotifyData() {
    }

    protected abstract boolean isAnimEnable();

    private boolean isRecyclerViewSupport() {
        return mRecyclerView != null && mRecyclerView.getItemAnimator() != null;
    }
}
