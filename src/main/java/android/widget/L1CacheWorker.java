/*
 * Prefetches the list item just outside the visible range of an AbsListView while it scrolls, so
 * the adapter builds that item's view ahead of time. Each postFromTraversal() call first posts the
 * position picked on the previous call to the view's message queue, then picks a new candidate
 * from the scroll direction. run() later builds the posted position through the adapter, reusing a
 * scrap view, and hands the result to the stub's cache. mPosition holds the candidate and
 * mPreparedPosition the posted one, with Integer.MIN_VALUE meaning none.
 */
package android.widget;

import android.os.Trace;
import android.view.View;

public class L1CacheWorker implements Runnable {

    // Scroll deltas below this are treated as jitter
    private final int SLIDE_JITTER_THRESHOLD = 5;

    private AbsListViewStub mAbsListViewStub;

    private int mPreparedPosition = Integer.MIN_VALUE;

    private int mPosition = Integer.MIN_VALUE;

    public L1CacheWorker(AbsListViewStub absListViewStub) {
        mAbsListViewStub = absListViewStub;
    }

    /**
     * Picking and posting happen one call apart: a position chosen now is posted on the next call
     * whose delta passes the jitter check.
     */
    public void postFromTraversal(int deltaY) {
        if (Math.abs(deltaY) < SLIDE_JITTER_THRESHOLD) {
            return;
        }

        // Post the pending position for prefetch
        if (invalidatePosition(mPosition)) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "LV Post Task");
            mAbsListViewStub.getAbsListView().post(this);
            mPreparedPosition = mPosition;
            mPosition = Integer.MIN_VALUE;
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }

        // Obtain the list view
        AbsListView absListView = mAbsListViewStub.getAbsListView();
        // Find prefetch position
        final int nextPosition =
                deltaY > 0 ? absListView.mFirstPosition - 1 : absListView.mFirstPosition + absListView.getChildCount();
        View transientView = absListView.mRecycler.getTransientStateView(nextPosition);

        // Prefetch is not valid or exist in L1Cache, skip
        if (nextPosition < 0 || nextPosition >= absListView.mItemCount || mAbsListViewStub.hasL1CacheInfo(nextPosition)
                || nextPosition == mPreparedPosition || transientView != null) {
            return;
        }

        mPosition = nextPosition;
    }

    private void prefetch(int nextPostion) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "prefetch");
        // Obtain the list view
        AbsListView absListView = mAbsListViewStub.getAbsListView();
        // Using scrapview to inflate
        View scrapView = absListView.mRecycler.getScrapView(nextPostion);
        View view = absListView.mAdapter.getView(nextPostion, scrapView, absListView);
        mAbsListViewStub.addView(nextPostion, view, scrapView);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * True when the position is set, that is, not Integer.MIN_VALUE.
     */
    private boolean invalidatePosition(int position) {
        return position != Integer.MIN_VALUE;
    }

    @Override
    public void run() {
        try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "LV Prefetch");
            if (!invalidatePosition(mPreparedPosition)) {
                return;
            }

            // Obtain the list view
            AbsListView absListView = mAbsListViewStub.getAbsListView();
            // A posted position that is already on screen is not prefetched, but it stays set, so
            // postFromTraversal keeps skipping it as a candidate until another position is posted.
            if (mPreparedPosition >= absListView.mFirstPosition && mPreparedPosition < absListView.mFirstPosition
                    + absListView.getChildCount()) {
                return;
            }

            prefetch(mPreparedPosition);
            mPreparedPosition = Integer.MIN_VALUE;
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }
}
