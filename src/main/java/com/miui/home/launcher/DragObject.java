/*
 * Keeps the state of one drag of one or more launcher items: parallel arrays of item info, drag
 * view and drag source, with a cursor that marks the current item. A drop target handles the items
 * one at a time. It reads the current item, records its outcome with setDropResult, then calls
 * nextDragView; isAllDropedSuccess combines the outcomes. The pointer point minus the grab offset
 * gives the top-left corner of the current drag view, and the rectangle and centre queries are
 * built on that. Each DragView of the drag calls notifyDropAnimationFinish once none of them is
 * still flying.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.miui.home.data.IItemInfo;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;

/**
 * One drag in progress: the items dragged with their drag views and sources, the pointer position,
 * and which item a multi-item drop is on.
 */
public class DragObject implements IDragObject {
    /**
     * One toast is shared by every DragObject, so a new no-space toast replaces the one already
     * showing instead of stacking on it.
     */
    private static Toast sNoSpaceToast;
    public int dropAction;
    public boolean removeDragViewsAtLast;
    /**
     * mDragViews must have at least as many slots as mDragInfos, because getDragView indexes it
     * directly with mCurrentIndex; mDragSources may be shorter, as getDragSource clamps.
     */
    private final ItemInfo[] mDragInfos;
    private final DragView[] mDragViews;
    private final DragSource[] mDragSources;
    private final int mDragAction;
    private final boolean mAutoDraged;
    /**
     * One flag per dragged item, false until setDropResult stores true at that item's index.
     */
    private final boolean[] mDropSucceeded;
    private final ArrayList<DropAnimationListener> mDropAnimationListeners = new ArrayList<>();
    /**
     * Cursor into the parallel arrays: it starts at 0 and only moves forward through nextDragView,
     * so a non-empty drag keeps it within 0..length-1.
     */
    private int mCurrentIndex;
    private boolean mDroped;
    /**
     * Pointer position; the X and Y offsets below give where in the drag view the pointer grabs
     * it.
     */
    private int mX;
    private int mY;
    private int mXOffset;
    private int mYOffset;
    private boolean mIgnoreSearchLayoutTranY;
    private String mDropAnnounce;
    private Bitmap mOutline;

    public DragObject(ItemInfo[] dragInfos, DragView[] dragViews, DragSource[] dragSources, int dragAction, boolean autoDraged) {
        mDragInfos = dragInfos;
        mDragViews = dragViews;
        mDragSources = dragSources;
        mDragAction = dragAction;
        mAutoDraged = autoDraged;
        mDropSucceeded = new boolean[dragInfos.length];
    }

    /** Where in the first drag view the pointer holds it. */
    public void setOffset(int xOffset, int yOffset) {
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    public void setOutline(Bitmap outline) {
        mOutline = outline;
    }

    @Override
    public DragSource getDragSource() {
        // The clamp lets one source serve several items: with three items and one source, index 2
        // gives min(2, 0) = 0.
        return mDragSources[Math.min(mCurrentIndex, mDragSources.length - 1)];
    }

    public DragSource[] getDragSources() {
        return mDragSources;
    }

    @Override
    public int getDragAction() {
        return mDragAction;
    }

    @Override
    public void setDropAction(int dropAction) {
        this.dropAction = dropAction;
    }

    @Override
    public int getDropAction() {
        return dropAction;
    }

    @Override
    public boolean isDroped() {
        return mDroped;
    }

    /** Marks the current item's drop as done, with its result. */
    public void setDropResult(boolean success) {
        mDroped = true;
        // The result goes to the current index, so it must be stored before nextDragView moves on
        // to the next item.
        mDropSucceeded[mCurrentIndex] = success;
    }

    @Override
    public void setRemoveDragViewsAtLast(boolean removeDragViewsAtLast) {
        this.removeDragViewsAtLast = removeDragViewsAtLast;
    }

    @Override
    public void invalidateDragView() {
        for (DragView view : mDragViews) {
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    public boolean isDragingOneObjectWhichOccupiedCellMoreThan1X1() {
        // Example: a lone 2x1 widget gives true, but two 1x1 icons give false because the length
        // is 2.
        return mDragInfos.length == 1 && (mDragInfos[0].spanX > 1 || mDragInfos[0].spanY > 1);
    }

    @Override
    public boolean nextDragView(boolean canSkipIconManager) {
        // With three items at index 2, 3 >= 3 returns false and the index stays at 2, so the last
        // item remains current.
        if (mCurrentIndex + 1 >= mDragInfos.length) {
            return false;
        }
        mCurrentIndex++;
        return true;
    }

    @Override
    public boolean isFirstObject() {
        return mCurrentIndex == 0;
    }

    @Override
    public boolean isLastObject() {
        return mCurrentIndex == mDragInfos.length - 1;
    }

    @Override
    public ItemInfo getDragInfo() {
        return mDragInfos[mCurrentIndex];
    }

    @Override
    public ItemInfo getDragInfo(int index) {
        return mDragInfos[index];
    }

    public ItemInfo[] getDragInfoList() {
        // A shallow copy: callers can reorder the returned array without touching this drag's
        // order, but the ItemInfo objects are shared.
        return mDragInfos.clone();
    }

    @Override
    public DragView getDragView() {
        return mDragViews[mCurrentIndex];
    }

    @Override
    public DragView getDragView(int index) {
        return mDragViews[index];
    }

    public DragView[] getDragViews() {
        return mDragViews;
    }

    @Override
    public void getVisionRect(Rect rect) {
        DragView view = getDragView();
        // Example: pointer (300, 500), offset (40, 60) and a 120x140 view give the rect (260, 440,
        // 380, 580); with no view the rect has zero size.
        int left = mX - mXOffset;
        int top = mY - mYOffset;
        rect.set(left, top, left + (view == null ? 0 : view.getWidth()), top + (view == null ? 0 : view.getHeight()));
    }

    @Override
    public int[] getVisionCenterPosition() {
        return getCenterPosition();
    }

    @Override
    public boolean isAllDropedSuccess() {
        // A drag with no items has no flags and so counts as all succeeded.
        for (boolean success : mDropSucceeded) {
            if (!success) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isMultiDrag() {
        return mDragInfos.length > 1;
    }

    @Override
    public int getDraggingSize() {
        return mDragInfos.length;
    }

    @Override
    public int getRemainedDraggingSize() {
        // Counts the current item too: three items at index 1 leave 2.
        return mDragInfos.length - mCurrentIndex;
    }

    @Override
    public boolean canShowShortcutMenu() {
        // The shortcut menu appears only for a single item that was dragged by hand.
        return !isMultiDrag() && !mAutoDraged;
    }

    @Override
    public int getDragVisualizeOffsetY() {
        return 0;
    }

    @Override
    public boolean isAutoDraged() {
        return mAutoDraged;
    }

    @Override
    public void setX(int x) {
        mX = x;
    }

    /** Puts the drag at the given touch point and moves the current drag view there. */
    public void move(int x, int y) {
        mX = x;
        mY = y;
        // Only the current item's view moves; the other drag views stay where they are.
        getDragView().move(x, y);
    }

    @Override
    public void setY(int y) {
        mY = y;
    }

    @Override
    public int getX() {
        return mX;
    }

    @Override
    public int getY() {
        return mY;
    }

    @Override
    public int getXOffset() {
        return mXOffset;
    }

    @Override
    public int getYOffset() {
        return mYOffset;
    }

    @Override
    public int[] getCenterPosition() {
        DragView view = getDragView();
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        // With the numbers from getVisionRect this gives (260 + 60, 440 + 70) = (320, 510).
        return new int[]{mX - mXOffset + width / 2, mY - mYOffset + height / 2};
    }

    @Override
    public int getXFromCenter(int x) {
        DragView view = getDragView();
        // Turns a centre x into the left edge of the current view: 320 with a width of 120 gives
        // 260.
        return x - (view == null ? 0 : view.getWidth() / 2);
    }

    @Override
    public int getYFromCenter(int y) {
        DragView view = getDragView();
        return y - (view == null ? 0 : view.getHeight() / 2);
    }

    @Override
    public void showNoSpaceToast(boolean isFolderFull) {
        DragView view = getDragView();
        if (view != null) {
            // The old toast is cancelled first, so only one toast is on screen at a time.
            cancelNoSpaceToast();
            sNoSpaceToast = Toast.makeText(view.getContext(), R.string.no_space_toast, Toast.LENGTH_SHORT);
            sNoSpaceToast.show();
        }
    }

    /** Takes away the no-space toast if one shows. */
    public static void cancelNoSpaceToast() {
        if (sNoSpaceToast != null) {
            sNoSpaceToast.cancel();
            sNoSpaceToast = null;
        }
    }

    @Override
    public void setOnDropAnnounce(String dropDescription) {
        mDropAnnounce = dropDescription;
    }

    public String getOnDropAnnounce() {
        return mDropAnnounce;
    }

    @Override
    public void announce(CharSequence text) {
        DragView view = getDragView();
        if (view != null && text != null) {
            AccessibilityManager manager = view.getContext().getSystemService(AccessibilityManager.class);
            // Speaks only while accessibility is on; without a current drag view or text, nothing
            // happens.
            if (manager != null && manager.isEnabled()) {
                view.announceForAccessibility(text);
            }
        }
    }

    @Override
    public void announce(int resId) {
        DragView view = getDragView();
        if (view != null) {
            // The id is resolved through the drag view's resources, so with no current view
            // nothing is announced.
            announce(view.getResources().getString(resId));
        }
    }

    @Override
    public void cancelAnnounce() {
        // Clears only the stored drop description; any text already spoken is not withdrawn.
        mDropAnnounce = null;
    }

    @Override
    public void setIgnoreSearchLayoutTranY() {
        mIgnoreSearchLayoutTranY = true;
    }

    @Override
    public boolean isIgnoreSearchLayoutTranY() {
        return mIgnoreSearchLayoutTranY;
    }

    @Override
    public void addDragAnimationListener(DropAnimationListener listener) {
        // The duplicate check means a listener added twice still hears only once.
        if (!mDropAnimationListeners.contains(listener)) {
            mDropAnimationListeners.add(listener);
        }
    }

    @Override
    public void removeDragAnimationListener(DropAnimationListener listener) {
        mDropAnimationListeners.remove(listener);
    }

    /** Tells the listeners that the drop animation of this drag has finished. */
    public void notifyDropAnimationFinish() {
        // Walks a copy, so a listener can remove itself during the callback without breaking the
        // iteration.
        for (DropAnimationListener listener : new ArrayList<>(mDropAnimationListeners)) {
            listener.onDropAnimationFinish();
        }
    }

    @Override
    public Bitmap getOutline() {
        return mOutline;
    }

    /** Removes every drag view from its parent. */
    public void removeDragViews() {
        for (DragView view : mDragViews) {
            if (view != null) {
                // removeSelf also runs each view's remove callback, at most once per view.
                view.removeSelf();
            }
        }
    }
}
