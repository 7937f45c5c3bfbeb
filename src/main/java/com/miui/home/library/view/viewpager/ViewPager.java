/*
 * Places each adapter page one page-width further right and moves between pages by scrolling the
 * whole group. The scroll x divided by the page width gives the position and offset reported to
 * listeners. populate keeps adapter objects only for positions within the offscreen limit of the
 * current page, calling destroyItem and instantiateItem inside one startUpdate/finishUpdate pair.
 * dataSetChanged remaps them through getItemPosition. Touch handling takes a horizontal drag past
 * the slop and scrolls with the finger. On release it picks a page from fling velocity or offset
 * and settles there with the Scroller, which computeScroll drives frame by frame.
 */
package com.miui.home.library.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a {@link PagerAdapter} side by side, one screen wide each, and lets the user
 * swipe between them. Pages within the offscreen limit of the current one are kept alive.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Minimum fling speed in dp per second, converted to pixels in the constructor. Settling to a
     * page takes 300 ms.
     */
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int SCROLL_DURATION = 300;

    /**
     * Told how the pages scroll and which page becomes current.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * An adapter page object with its current position. After each populate, mItems is sorted by
     * position.
     */
    private static class ItemInfo {
        Object mObject;
        int mPosition;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private PagerAdapter mAdapter;
    private DataSetObserver mObserver;
    /**
     * Index of the selected page. setCurrentItem and dataSetChanged clamp it to the adapter's
     * range.
     */
    private int mCurItem;
    /**
     * Pages kept alive on each side of the current one, never below 1.
     */
    private int mOffscreenPageLimit = 1;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Set during a drag. While true, onLayout does not snap the scroll back to the current page.
     */
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private VelocityTracker mVelocityTracker;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        // At density 2.0 this is 800 px per second.
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setAdapter(PagerAdapter adapter) {
        // Destroys the old adapter's pages in one update batch and detaches the observer, so the
        // old adapter's notifyDataSetChanged no longer reaches this pager.
        if (mAdapter != null) {
            mAdapter.setViewPagerObserver(null);
            mAdapter.startUpdate(this);
            for (ItemInfo item : mItems) {
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            // The observer is created once and reused for every later adapter.
            if (mObserver == null) {
                mObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }
                };
            }
            mAdapter.setViewPagerObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    public void setOffscreenPageLimit(int limit) {
        // Values below 1 become 1. populate runs at once, so the new range takes effect without
        // waiting for a scroll.
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // Animates only once the pager has a width. Before layout it jumps.
        setCurrentItem(item, getWidth() > 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // With 5 pages, item 9 becomes 4 and item -3 becomes 0. onPageSelected is sent only when
        // the index actually changes, after the scroll has started.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollToItem(item, smoothScroll);
        if (changed) {
            // Iterates over a copy, so a listener can remove itself during the callback.
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToItem(int item, boolean smoothScroll) {
        // Page width 1080 and item 2 give destX 2160. Before measuring, the width is 0 and nothing
        // scrolls; onLayout later scrolls to mCurItem.
        int destX = item * getPageWidth();
        if (getPageWidth() <= 0) {
            return;
        }
        if (smoothScroll) {
            int dx = destX - getScrollX();
            // When already at the destination there is no animation, and the state goes straight
            // to idle.
            if (dx == 0) {
                setScrollState(SCROLL_STATE_IDLE);
                return;
            }
            setScrollState(SCROLL_STATE_SETTLING);
            // The Scroller only computes positions. The invalidation makes computeScroll apply
            // them on the next frame.
            mScroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else {
            // Stops any running settle, so computeScroll does not override the jump afterwards.
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        // Listeners hear only actual state transitions.
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Creates the pages now in range of the current one and destroys the others. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Long arithmetic keeps a huge limit from overflowing. With mCurItem 3, limit 1 and 10
        // pages, the range is 2 to 4. With 0 pages, end is -1, so nothing is created and every
        // page is destroyed.
        int start = (int) Math.max(0L, (long) mCurItem - mOffscreenPageLimit);
        int end = (int) Math.min(count - 1L, (long) mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        // Iterates backwards, so remove(i) does not skip the next item.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo item = mItems.get(i);
            if (item.mPosition < start || item.mPosition > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo item = new ItemInfo();
                item.mPosition = position;
                item.mObject = mAdapter.instantiateItem(this, position);
                mItems.add(item);
            }
        }
        mItems.sort((a, b) -> Integer.compare(a.mPosition, b.mPosition));
        ItemInfo current = infoForPosition(mCurItem);
        if (current != null) {
            // The primary item is set on every populate, so the current page is marked after each
            // move.
            mAdapter.setPrimaryItem(this, mCurItem, current.mObject);
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    /**
     * Runs when the adapter calls notifyDataSetChanged. Pages reporting POSITION_NONE are
     * destroyed, and pages with a new position take it.
     */
    private void dataSetChanged() {
        final int oldCurItem = mCurItem;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo item = mItems.get(i);
            int newPosition = mAdapter.getItemPosition(item.mObject);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, item.mPosition, item.mObject);
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED) {
                // The selection follows the current page. If the page at 2 now reports 0, mCurItem
                // becomes 0.
                if (item.mPosition == oldCurItem) {
                    mCurItem = newPosition;
                }
                item.mPosition = newPosition;
            }
        }
        mAdapter.finishUpdate(this);
        int count = mAdapter.getCount();
        // With 0 pages, the clamp gives 0.
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        populate();
        // Jumps without animation, so the view matches the remapped positions at once.
        scrollToItem(mCurItem, false);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : mItems) {
            if (item.mPosition == position) {
                return item;
            }
        }
        return null;
    }

    /**
     * Linear search that asks the adapter which page object the view shows.
     */
    private ItemInfo infoForChild(View child) {
        if (mAdapter == null) {
            return null;
        }
        for (ItemInfo item : mItems) {
            if (mAdapter.isViewFromObject(child, item.mObject)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each visible child is measured exactly to the inner size, so every page is one page
        // wide.
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo item = infoForChild(child);
            // A child matching no page object is placed at position 0.
            int position = item != null ? item.mPosition : 0;
            // With left padding 0, page width 1080 and position 3, the child starts at 3240.
            int left = getPaddingLeft() + position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // Snaps to the current page only when no settle or drag is in progress, so a relayout
        // during a gesture does not jump.
        if (mScroller.isFinished() && !mIsBeingDragged) {
            scrollTo(mCurItem * pageWidth, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pageWidth = getPageWidth();
        if (pageWidth <= 0) {
            return;
        }
        // scrollX 1620 with page width 1080 gives position 1, offsetPixels 540 and offset 0.5.
        int position = l / pageWidth;
        int offsetPixels = l - position * pageWidth;
        float offset = (float) offsetPixels / pageWidth;
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's next value and schedules another frame. Once the
        // Scroller finishes, settling becomes idle.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
            return;
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                // A touch during a settle catches the page: the animation stops and the gesture is
                // treated as a drag at once.
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mInitialMotionX);
                float dy = Math.abs(ev.getY() - mInitialMotionY);
                // Claims the gesture only when horizontal travel passes the slop and exceeds
                // vertical travel, so vertical gestures stay with the children. Ancestors are then
                // kept from taking the gesture.
                if (dx > mTouchSlop && dx > dy) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Tracking also happens here, so the fling velocity includes moves seen before the pager
        // took the gesture.
        trackVelocity(ev);
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, touches are not consumed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mInitialMotionX = mLastMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Here only horizontal distance is checked against the slop.
                if (!mIsBeingDragged && Math.abs(ev.getX() - mInitialMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsBeingDragged) {
                    // Moving the finger left gives a positive delta, which scrolls right. The
                    // result is clamped to 0 through (count-1) times the page width: with 3 pages
                    // of 1080, that is 0 to 2160.
                    float deltaX = mLastMotionX - ev.getX();
                    mLastMotionX = ev.getX();
                    int maxScroll = (mAdapter.getCount() - 1) * getPageWidth();
                    int newX = (int) Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
                    scrollTo(newX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, capped at the system's maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    setCurrentItem(determineTargetPage(velocity), true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag settles back on the current page.
                    scrollToItem(mCurItem, true);
                }
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * With width 1080 and scrollX 1400, the position is 1 and the offset about 0.30, so a slow
     * release stays on 1. A fast fling with negative velocity (finger moving left) goes to 2, and
     * a fast fling with positive velocity stays on 1. setCurrentItem clamps the result to the last
     * page.
     */
    private int determineTargetPage(float velocity) {
        int pageWidth = Math.max(1, getPageWidth());
        int position = getScrollX() / pageWidth;
        float offset = (float) (getScrollX() - position * pageWidth) / pageWidth;
        if (Math.abs(velocity) > mMinFlingVelocity) {
            return velocity > 0 ? position : position + 1;
        }
        return offset >= 0.5f ? position + 1 : position;
    }

    /**
     * The tracker is obtained on first use, and endDrag recycles it, so each gesture starts with a
     * fresh one.
     */
    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Ends the drag and releases the velocity tracker.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
