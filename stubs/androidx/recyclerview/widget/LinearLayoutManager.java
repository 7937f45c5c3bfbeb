package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the androidx LinearLayoutManager (not served): lays the items out in one column or row. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mOrientation;
    private boolean mReverseLayout;
    private boolean mStackFromEnd;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, VERTICAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    int layoutOrientation() {
        return mOrientation;
    }

    @Override
    boolean layoutReversed() {
        return mReverseLayout != mStackFromEnd && mReverseLayout;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        mReverseLayout = reverseLayout;
        requestLayout();
    }

    public boolean getStackFromEnd() {
        return mStackFromEnd;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        mStackFromEnd = stackFromEnd;
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /** Puts the item at position offset pixels from the start of the list. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (position >= 0 && position < mItemStarts.length) {
            scrollOffsetTo(mItemStarts[position] - offset);
        } else {
            scrollToPosition(position);
        }
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    private int findVisible(boolean first, boolean completely) {
        int count = getChildCount();
        int start = mOrientation == VERTICAL ? getPaddingTop() : getPaddingLeft();
        int end = mOrientation == VERTICAL ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int cs = mOrientation == VERTICAL ? child.getTop() : child.getLeft();
            int ce = mOrientation == VERTICAL ? child.getBottom() : child.getRight();
            boolean visible = completely ? cs >= start && ce <= end : ce > start && cs < end;
            if (visible) {
                int position = getPosition(child);
                if (result == RecyclerView.NO_POSITION || (first ? position < result : position > result)) {
                    result = position;
                }
            }
        }
        return result;
    }
}
