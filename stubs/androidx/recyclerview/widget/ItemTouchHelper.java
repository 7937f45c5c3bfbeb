package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the androidx ItemTouchHelper (not served): drags an item (after a long press or
 * startDrag) along its allowed directions, asks its Callback to move it over the item beneath, and
 * swipes it away when it is flung past half its width.
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;
    private RecyclerView.ViewHolder mSelected;
    private int mActionState = ACTION_STATE_IDLE;
    private int mSelectedFlags;
    private float mInitialX;
    private float mInitialY;
    private float mDx;
    private float mDy;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(this);
            mRecyclerView.removeOnItemTouchListener(this);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(this);
            recyclerView.addOnItemTouchListener(this);
            mGestureDetector = new GestureDetector(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            if (!mCallback.isLongPressDragEnabled()) {
                                return;
                            }
                            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                            RecyclerView.ViewHolder holder = child == null ? null : mRecyclerView.getChildViewHolder(child);
                            if (holder != null) {
                                mInitialX = e.getX();
                                mInitialY = e.getY();
                                select(holder, ACTION_STATE_DRAG);
                            }
                        }
                    });
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (mRecyclerView == null || viewHolder.itemView.getParent() != mRecyclerView) {
            return;
        }
        select(viewHolder, ACTION_STATE_DRAG);
    }

    public void startSwipe(RecyclerView.ViewHolder viewHolder) {
        if (mRecyclerView == null || viewHolder.itemView.getParent() != mRecyclerView) {
            return;
        }
        select(viewHolder, ACTION_STATE_SWIPE);
    }

    private void select(RecyclerView.ViewHolder holder, int actionState) {
        if (holder != null) {
            int flags = mCallback.getMovementFlags(mRecyclerView, holder);
            int dirs = (flags >> (actionState * 8)) & 0xff;
            if (dirs == 0) {
                return;
            }
            mSelectedFlags = dirs;
        }
        RecyclerView.ViewHolder previous = mSelected;
        if (previous != null && previous != holder) {
            previous.itemView.setTranslationX(0);
            previous.itemView.setTranslationY(0);
            mCallback.clearView(mRecyclerView, previous);
        }
        mSelected = holder;
        mActionState = holder == null ? ACTION_STATE_IDLE : actionState;
        mDx = 0;
        mDy = 0;
        if (holder != null && mRecyclerView.getParent() != null) {
            mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
        mCallback.onSelectedChanged(holder, mActionState);
        mRecyclerView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && mSelected == null) {
            mInitialX = e.getX();
            mInitialY = e.getY();
        }
        return mSelected != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        if (mSelected == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDx = (mSelectedFlags & (LEFT | RIGHT | START | END)) != 0 ? e.getX() - mInitialX : 0;
                mDy = (mSelectedFlags & (UP | DOWN)) != 0 ? e.getY() - mInitialY : 0;
                if ((mSelectedFlags & UP) == 0) {
                    mDy = Math.max(0, mDy);
                }
                if ((mSelectedFlags & DOWN) == 0) {
                    mDy = Math.min(0, mDy);
                }
                if (mActionState == ACTION_STATE_DRAG) {
                    moveIfNecessary();
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mActionState == ACTION_STATE_SWIPE
                        && Math.abs(mDx) > mSelected.itemView.getWidth() * mCallback.getSwipeThreshold(mSelected)) {
                    RecyclerView.ViewHolder swiped = mSelected;
                    int direction = mDx > 0 ? RIGHT : LEFT;
                    select(null, ACTION_STATE_IDLE);
                    swiped.itemView.setTranslationX(0);
                    mCallback.clearView(rv, swiped);
                    mCallback.onSwiped(swiped, direction);
                    break;
                }
                endSelection();
                break;
            case MotionEvent.ACTION_CANCEL:
                endSelection();
                break;
            default:
                break;
        }
    }

    private void endSelection() {
        RecyclerView.ViewHolder holder = mSelected;
        select(null, ACTION_STATE_IDLE);
        if (holder != null) {
            holder.itemView.setTranslationX(0);
            holder.itemView.setTranslationY(0);
            mCallback.clearView(mRecyclerView, holder);
        }
    }

    /** Moves the dragged item over the item under its centre, when the callback agrees. */
    private void moveIfNecessary() {
        View view = mSelected.itemView;
        float centerX = view.getLeft() + mDx + view.getWidth() / 2f;
        float centerY = view.getTop() + mDy + view.getHeight() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child == view || centerX < child.getLeft() || centerX > child.getRight()
                    || centerY < child.getTop() || centerY > child.getBottom()) {
                continue;
            }
            RecyclerView.ViewHolder target = mRecyclerView.getChildViewHolder(child);
            if (target == null || !mCallback.canDropOver(mRecyclerView, mSelected, target)) {
                return;
            }
            int fromTop = view.getTop();
            int fromLeft = view.getLeft();
            if (mCallback.onMove(mRecyclerView, mSelected, target)) {
                mInitialX += child.getLeft() - fromLeft;
                mInitialY += child.getTop() - fromTop;
                mDx -= child.getLeft() - fromLeft;
                mDy -= child.getTop() - fromTop;
            }
            return;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            endSelection();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSelected != null) {
            mCallback.onChildDraw(c, parent, mSelected, mDx, mDy, mActionState, true);
        }
    }

    /** Decides which items may move and applies the moves. */
    public abstract static class Callback {
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * 8);
        }

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                RecyclerView.ViewHolder target) {
            return true;
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return .5f;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }

        /** Shows the dragged item at its offset. */
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }
}
