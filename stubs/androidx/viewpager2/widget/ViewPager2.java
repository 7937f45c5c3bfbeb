/*
 * Always pages horizontally from left to right, with no orientation, right-to-left, fake-drag or
 * user-input setting, unlike the androidx ViewPager2, which offers each of these.
 */
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the androidx ViewPager2 (not served): a horizontal RecyclerView whose items are
 * pages of its own size, snapped one at a time, telling its callbacks which page is selected and
 * how far the pages have scrolled.
 */
public final class ViewPager2 extends ViewGroup {
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    private final RecyclerView mRecyclerView;
    private final List<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private int mCurrentItem;
    /** Whether the callbacks have heard which page is selected since the adapter was set. */
    private boolean mSelectionDispatched;
    /** The scroll offset last reported to the callbacks, or -1 before the first report. */
    private int mDispatchedOffset = -1;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (target != RecyclerView.NO_POSITION) {
                    selectPage(target);
                }
                return target;
            }
        }.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pageSize() > 0) {
                    selectPage(Math.round(scrollOffset() / (float) pageSize()));
                }
                for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPageScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                dispatchScrolled();
            }
        });
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        mCurrentItem = 0;
        mSelectionDispatched = false;
        mDispatchedOffset = -1;
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    /** Pages to keep bound beside the visible one; every page stays bound here, so it is only checked. */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != OFFSCREEN_PAGE_LIMIT_DEFAULT) {
            throw new IllegalArgumentException("Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0");
        }
    }

    public int getScrollState() {
        return mRecyclerView.getScrollState();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        selectPage(item);
        // In this stub, asking for the page already shown still stops and restarts the scroll, and
        // a smooth scroll always runs the whole distance; the androidx ViewPager2 returns early
        // when the item is already current and the pager is idle, and for a far page first jumps
        // to within three pages before scrolling smoothly.
        mRecyclerView.stopScroll();
        if (smoothScroll) {
            mRecyclerView.smoothScrollToPosition(item);
        } else {
            mRecyclerView.scrollToPosition(item);
        }
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    private void selectPage(int position) {
        if (position == mCurrentItem && mSelectionDispatched) {
            return;
        }
        mCurrentItem = position;
        mSelectionDispatched = true;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageSelected(position);
        }
    }

    private int pageSize() {
        return mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
    }

    private int scrollOffset() {
        return mRecyclerView.computeHorizontalScrollOffset();
    }

    private void dispatchScrolled() {
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        int offset = scrollOffset();
        mDispatchedOffset = offset;
        int position = offset / size;
        int offsetPixels = offset % size;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrolled(position, offsetPixels / (float) size, offsetPixels);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        measureChild(mRecyclerView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(Math.max(mRecyclerView.getMeasuredWidth() + horizontalPadding, getSuggestedMinimumWidth()),
                        widthMeasureSpec),
                resolveSize(Math.max(mRecyclerView.getMeasuredHeight() + verticalPadding, getSuggestedMinimumHeight()),
                        heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRecyclerView.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Like the list after each layout: the first layout selects the current page, and any
        // jump that the layout made is reported as a scroll.
        if (!mSelectionDispatched) {
            selectPage(mCurrentItem);
        }
        if (scrollOffset() != mDispatchedOffset) {
            dispatchScrolled();
        }
    }

    /** Hears about page selection and scrolling; every method does nothing by default. */
    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
