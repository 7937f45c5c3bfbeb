/*
 * Builds a vertical panel with a single-line title field above a grid of items, binds both to a
 * folder's data, and switches the title between a plain label and a focused rename field. Closing
 * rename through showEditPanel first writes a changed, non-empty title back through the folder
 * info. As a drag source, beforeDragStart records the dragged position and afterDragStart hides
 * that cell. onDragCompleted and onDropBack show all cells again, and onDragCompleted removes from
 * the folder an item that ended up in another container. Folder-animation and grid-scroll state
 * are kept in fields for callers to query.
 */
package com.miui.home.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miui.home.data.IItemInfo;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderView;

/**
 * The panel of an open folder: its title over the grid of its items. The title turns into a
 * rename field while the folder is being edited; items dragged out of the grid leave from here.
 */
public class FolderView extends LinearLayout implements IFolderView, IFolderAnimListener, DragSource {
    private static final long EDIT_ANIM_DURATION = 200L;

    public FolderCling mFolderCling;
    public Folder mFolderManager;
    public IDragController mDragController;
    private final EditText mTitle;
    private final FolderGridView mContent;
    private FolderInfo mInfo;
    private boolean mEditing;
    private boolean mFolderAnimating;
    private boolean mGridViewScrolling;
    private Animator mEditAnimator;
    /**
     * Adapter position of the item being dragged, or -1 when there is none. afterDragStart
     * subtracts the first visible position from it to find the child view.
     */
    private int mDragPosition = -1;

    public FolderView(Context context) {
        this(context, null);
    }

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new EditText(context);
        mTitle.setSingleLine(true);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setBackground(null);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = new FolderGridView(context);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                // Any state other than idle, whether a touch scroll or a fling, counts as
                // scrolling.
                mGridViewScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                mContent.refreshEdgeLine();
            }
        });
        // Starts in label mode, so the title cannot take focus or show a cursor until renaming is
        // turned on.
        setEditing(false);
    }

    /** Shows the folder: its title and an icon for each of its items. */
    public void bind(FolderInfo info) {
        mInfo = info;
        mTitle.setText(info.getTitle(getContext()));
        mContent.setAdapter(info.getAdapter(getContext()));
        // A newly bound folder always starts scrolled to its first item.
        mContent.setSelection(0);
    }

    @Override
    public FolderGridView getContent() {
        return mContent;
    }

    @Override
    public FolderInfo getInfo() {
        return mInfo;
    }

    public EditText getTitle() {
        return mTitle;
    }

    /** The top padding that centres the title and the grid in a screen of the given height. */
    public int calculateFolderPaddingTop(int screenHeight, int titleHeight) {
        // Half of the space left after the title and the grid, floored at zero. For example,
        // screen 2000, title 100 and grid 1200 give 350. A grid taller than the room gives 0. This
        // reads the grid's measured height, so it only makes sense after a measure pass.
        return Math.max(0, (screenHeight - titleHeight - mContent.getMeasuredHeight()) / 2);
    }

    public View getHeader() {
        return mTitle;
    }

    @Override
    public boolean isEditing() {
        return mEditing;
    }

    @Override
    public boolean isRenameEditVisible() {
        // Reads the same flag as isEditing: the rename field is visible exactly while editing.
        return mEditing;
    }

    private void setEditing(boolean editing) {
        mEditing = editing;
        // Focusability follows the editing flag, so outside renaming the title cannot be tapped
        // into.
        mTitle.setFocusable(editing);
        mTitle.setFocusableInTouchMode(editing);
        mTitle.setCursorVisible(editing);
        if (editing) {
            mTitle.requestFocus();
        } else {
            mTitle.clearFocus();
        }
    }

    /** Turns renaming on or off; when turned off, a changed title is saved to the folder. */
    public void showEditPanel(boolean show, boolean needBackground, boolean animate) {
        // The text is read before setEditing, while the field still holds the user's input. Only a
        // call that actually leaves edit mode saves, so repeated calls to close rename save
        // nothing.
        if (!show && mEditing && mInfo != null) {
            CharSequence title = mTitle.getText();
            // An emptied field or an unchanged title is not written, and the folder keeps its old
            // name.
            if (title.length() > 0 && !title.toString().contentEquals(mInfo.getTitle(getContext()))) {
                mInfo.setLabelAndUpdateDb(getContext(), title);
            }
        }
        setEditing(show);
        // A translucent black tint is used only while renaming with a background requested;
        // otherwise the background is transparent.
        mTitle.setBackgroundColor(show && needBackground ? 0x1a000000 : 0);
        if (mEditAnimator != null) {
            // Cancelling also fires the old listener, which clears the field. A new fade then
            // replaces it; without animate, the field stays null.
            mEditAnimator.cancel();
        }
        if (animate) {
            // The same 0-to-1 fade over 200 ms runs both when renaming starts and when it ends.
            mEditAnimator = ObjectAnimator.ofFloat(mTitle, View.ALPHA, 0f, 1f).setDuration(EDIT_ANIM_DURATION);
            mEditAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEditAnimator = null;
                }
            });
            mEditAnimator.start();
        }
    }

    public boolean isEditAnimatorShowing() {
        return mEditAnimator != null && mEditAnimator.isRunning();
    }

    public boolean isFolderAnimating() {
        return mFolderAnimating;
    }

    public boolean isGridViewScrolled() {
        // True once the grid sits any distance below its top, whether or not it is still moving.
        return mContent.computeVerticalScrollOffset() > 0;
    }

    public boolean isGridViewScrolling() {
        return mGridViewScrolling;
    }

    /** Puts the panel back to its resting state: not renaming, unscrolled, fully shown. */
    public void resetFolder() {
        if (mEditing) {
            // Leaving rename here saves a changed title just as showEditPanel does, but with no
            // fade.
            showEditPanel(false, false, false);
        }
        mContent.setSelection(0);
        mContent.onLayoutAnimSkipToEnd();
        setupContentAlpha(1f);
        resetContentPivot();
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setupContentAlpha(float alpha) {
        mContent.setAlpha(alpha);
        mTitle.setAlpha(alpha);
    }

    /** Scales the content about its centre again. */
    public void resetContentPivot() {
        mContent.setPivotX(mContent.getWidth() / 2f);
        mContent.setPivotY(mContent.getHeight() / 2f);
    }

    /** Keeps the panel clear of the status bar. */
    public void updateFolderClingPaddingTop() {
        android.view.WindowInsets insets = getRootWindowInsets();
        // Before the view is attached there are no insets, so the top padding becomes 0.
        int top = insets != null ? insets.getSystemWindowInsetTop() : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void resetGridViewItem(boolean enabled) {
        for (int i = 0; i < mContent.getChildCount(); i++) {
            View child = mContent.getChildAt(i);
            child.setEnabled(enabled);
            // Undoes afterDragStart's hiding, and any fade, on each child the grid currently
            // holds.
            child.setVisibility(VISIBLE);
            child.setAlpha(1f);
        }
    }

    @Override
    public void startDrag(View child) {
        if (mDragController != null) {
            // No drag starts until a controller has been assigned.
            mDragController.startDrag(child, false, this, 0);
        }
    }

    @Override
    public void beforeDragStart(int itemPosition) {
        mDragPosition = itemPosition;
        // The grid ignores cancel events only between this call and afterDragStart.
        mContent.setIgnoreCancelEvent(true);
    }

    @Override
    public void afterDragStart() {
        mContent.setIgnoreCancelEvent(false);
        // Maps the adapter position to a child index: position 12 with first visible 8 gives child
        // 4. An off-screen position, or -1, gives null, and nothing is hidden.
        View child = mContent.getChildAt(mDragPosition - mContent.getFirstVisiblePosition());
        if (child != null) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        resetGridViewItem(true);
    }

    @Override
    public long getContainerId() {
        // Returns -1 before any folder is bound.
        return mInfo != null ? mInfo.id : -1;
    }

    /** An item dropped outside the folder leaves it. */
    @Override
    public void onDragCompleted(DropTarget target, IDragObject dragObject) {
        IItemInfo info = dragObject.getDragInfo();
        // Only an item whose container no longer matches this folder's id is removed. One dropped
        // back inside keeps its place.
        if (mInfo != null && info != null && info.getContainer() != mInfo.id) {
            mInfo.remove(info.getId(), true);
        }
        mDragPosition = -1;
        resetGridViewItem(true);
    }

    @Override
    public void onFolderAnimationStart() {
        mFolderAnimating = true;
    }

    @Override
    public void onFolderAnimationEnd() {
        mFolderAnimating = false;
        // The flag is cleared first, so the cling already sees isFolderAnimating as false when it
        // is told.
        if (mFolderCling != null) {
            mFolderCling.onFolderAnimationEnd();
        }
    }
}
