package androidx.recyclerview.widget;

import android.view.View;

/**
 * Stand-in for the androidx PagerSnapHelper (not served): after a drag or fling, scrolls the list
 * so that one item stands centred, a fling moving at most one item on.
 */
public class PagerSnapHelper extends RecyclerView.OnFlingListener {
    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        private boolean mScrolled;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.setOnFlingListener(null);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            if (recyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException("An instance of OnFlingListener already set.");
            }
            recyclerView.addOnScrollListener(mScrollListener);
            recyclerView.setOnFlingListener(this);
            snapToTargetExistingView();
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null || mRecyclerView.getAdapter() == null) {
            return false;
        }
        int target = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        View view = target == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(target);
        return view != null && smoothScrollToCenter(layoutManager, view);
    }

    /** The item a fling ends on: the centred one, or the next one in the fling's direction. */
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View snapView = findSnapView(layoutManager);
        int count = layoutManager.getItemCount();
        if (snapView == null || count == 0) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(snapView);
        boolean horizontal = layoutManager.canScrollHorizontally();
        boolean forward = horizontal ? velocityX > 0 : velocityY > 0;
        int[] distance = calculateDistanceToFinalSnap(layoutManager, snapView);
        int d = horizontal ? distance[0] : distance[1];
        if (forward && d <= 0) {
            position++;
        } else if (!forward && d >= 0) {
            position--;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    /** The child nearest to the list's centre. */
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int[] distance = calculateDistanceToFinalSnap(layoutManager, child);
            int d = Math.abs(distance[0]) + Math.abs(distance[1]);
            if (d < best) {
                best = d;
                closest = child;
            }
        }
        return closest;
    }

    /** How far the list must scroll to centre targetView: {dx, dy}. */
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            int center = layoutManager.getPaddingLeft()
                    + (layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()) / 2;
            out[0] = (targetView.getLeft() + targetView.getRight()) / 2 - center;
        }
        if (layoutManager.canScrollVertically()) {
            int center = layoutManager.getPaddingTop()
                    + (layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom()) / 2;
            out[1] = (targetView.getTop() + targetView.getBottom()) / 2 - center;
        }
        return out;
    }

    void snapToTargetExistingView() {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        View snapView = findSnapView(mRecyclerView.getLayoutManager());
        if (snapView != null) {
            smoothScrollToCenter(mRecyclerView.getLayoutManager(), snapView);
        }
    }

    private boolean smoothScrollToCenter(RecyclerView.LayoutManager layoutManager, View view) {
        int[] distance = calculateDistanceToFinalSnap(layoutManager, view);
        if (distance[0] == 0 && distance[1] == 0) {
            return false;
        }
        mRecyclerView.smoothScrollBy(distance[0], distance[1]);
        return true;
    }
}
