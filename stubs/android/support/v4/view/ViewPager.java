/*
 * Unlike the support ViewPager, it saves no current page across recreation, has no arrow-key
 * paging, page margins or edge glow, and reports to a single listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the v4 support ViewPager (not served): lays its adapter's pages side by side, each
 * the pager's size, and pages through them by drag, fling or setCurrentItem. It keeps every page
 * instantiated.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600;

    private PagerAdapter mAdapter;
    /** The key of each page, by position. */
    private final List<Object> mItems = new ArrayList<>();
    private OnPageChangeListener mListener;
    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /** Drops the old adapter's pages and shows the new adapter's first page. */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                mAdapter.destroyItem(this, i, mItems.get(i));
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        mScroller.abortAnimation();
        scrollTo(0, 0);
        populate();
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, isLaidOut());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item != mCurItem) {
            mCurItem = item;
            if (mListener != null) {
                mListener.onPageSelected(item);
            }
        }
        scrollToItem(item, smoothScroll, 0);
    }

    /** Instantiates the adapter's pages that have none yet. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (mItems.size() >= count) {
            return;
        }
        // All remaining pages are made at once; the support ViewPager keeps only those within its
        // offscreen page limit of the current one, one on each side by default.
        for (int i = mItems.size(); i < count; i++) {
            mItems.add(mAdapter.instantiateItem(this, i));
        }
        mAdapter.finishUpdate(this);
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (child.getVisibility() == GONE || position < 0) {
                continue;
            }
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (mScrollState == SCROLL_STATE_IDLE && getScrollX() != mCurItem * width) {
            scrollTo(mCurItem * width, 0);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void scrollToItem(int item, boolean smoothScroll, int velocity) {
        int destX = item * pageWidth();
        int dx = destX - getScrollX();
        if (!smoothScroll || dx == 0) {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        int width = Math.max(1, pageWidth());
        // With a fling the time comes from the raw dx, where the support ViewPager uses an eased
        // distance based on half the page width: dx 540 at 2000 px/s gives 4 * 270 = 1080 ms, cut
        // to 600; without a fling, dx 540 on a 1080-wide page gives (0.5 + 1) * 100 = 150 ms.
        int duration = velocity > 0 ? 4 * Math.round(1000 * Math.abs((float) dx / velocity))
                : (int) ((Math.abs((float) dx) / width + 1) * 100);
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = pageWidth();
        if (mListener != null && width > 0) {
            int position = Math.max(0, l) / width;
            int offsetPixels = Math.max(0, l) - position * width;
            mListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    mScroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // A drag starts once dx passes the slop and beats dy; the support ViewPager asks
                // for dx over twice dy and first lets a horizontally scrollable child keep the
                // touch.
                if (mScrollState != SCROLL_STATE_DRAGGING && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mLastX = ev.getX();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    settle(0);
                }
                break;
            default:
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    private void startDrag() {
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mLastX = ev.getX();
                    startDrag();
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int maxX = (mAdapter.getCount() - 1) * pageWidth();
                    int x = (int) Math.max(0, Math.min(maxX, getScrollX() + mLastX - ev.getX()));
                    mLastX = ev.getX();
                    scrollTo(x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                settle((int) mVelocityTracker.getXVelocity());
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(0);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Ends a drag on the page that the fling points to, or else the nearest one. */
    private void settle(int velocity) {
        if (mScrollState != SCROLL_STATE_DRAGGING) {
            return;
        }
        int width = Math.max(1, pageWidth());
        int page = getScrollX() / width;
        float pageOffset = (getScrollX() - page * width) / (float) width;
        int target;
        // A fling here needs no minimum travel from the down point, and otherwise the nearer page
        // wins at half a page, where the support ViewPager snaps at 0.4 or 0.6 of a page depending
        // on which side of the current page the drag lies.
        if (Math.abs(velocity) > mMinFlingVelocity && pageOffset > 0) {
            target = velocity > 0 ? page : page + 1;
        } else {
            target = Math.round(page + pageOffset);
        }
        target = Math.max(0, Math.min(target, mAdapter.getCount() - 1));
        if (target != mCurItem) {
            mCurItem = target;
            if (mListener != null) {
                mListener.onPageSelected(target);
            }
        }
        scrollToItem(target, true, Math.abs(velocity));
    }

    /** Hears the pager's scrolling and page changes. */
    public interface OnPageChangeListener {
        /** The pages scrolled: position is the first page shown, offset how far the next one is in. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** position became the current page. */
        void onPageSelected(int position);

        /** The scroll state changed to one of ViewPager's SCROLL_STATE values. */
        void onPageScrollStateChanged(int state);
    }
}
