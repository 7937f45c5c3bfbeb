package com.miui.home.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderGridView;
import com.miui.home.temp_business_api.INewInstallIndicatorController;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.temp_business_api.ILauncher;

/**
 * The grid of an open folder's items, three to a row. It draws a thin line over its top edge
 * while scrolled, and after an item is removed it slides the items that move up into their new
 * places. Items dropped on it join the folder.
 */
public class FolderGridView extends GridView implements IFolderGridView, DropTarget {
    private static final int DEFAULT_MAX_ROW = 4;
    private static final long REMOVE_ANIM_DURATION = 200L;

    private final Paint mEdgeLinePaint = new Paint();
    private final SparseIntArray mOldTops = new SparseIntArray();
    private final SparseIntArray mOldLefts = new SparseIntArray();
    private ILauncher mLauncher;
    private boolean mIgnoreCancelEvent;
    private boolean mEventDispatchDisabled;
    private boolean mShowEdgeLine;
    private boolean mRemoveAnimPrepared;

    public FolderGridView(Context context) {
        this(context, null);
    }

    public FolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        mEdgeLinePaint.setColor(0x1a000000);
        mEdgeLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** Hands taps and long presses on the items to the launcher, which opens or drags them. */
    public void inject(Folder folderManager, ILauncher launcher) {
        mLauncher = launcher;
        setOnItemClickListener((parent, view, position, id) -> launcher.onClick(view));
        setOnItemLongClickListener((parent, view, position, id) -> launcher.onLongClick(view));
    }

    public ShortcutsAdapter getShortcutsAdapter() {
        return (ShortcutsAdapter) getAdapter();
    }

    /** The icon shown as the index-th child, or null when that child is not an icon. */
    public DesktopIcon getChildView(int index) {
        View child = getChildAt(index);
        return child instanceof DesktopIcon ? (DesktopIcon) child : null;
    }

    /** The shown children that are not cloud (recommended, not installed) icons. */
    public int getChildCountWithoutCloudIcon() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof IShortcutIcon) || !((IShortcutIcon) child).isCloudIcon()) {
                count++;
            }
        }
        return count;
    }

    /** How many rows show without scrolling. */
    public int getMaxRow() {
        if (getChildCount() == 0 || getChildAt(0).getHeight() == 0) {
            return DEFAULT_MAX_ROW;
        }
        return Math.max(1, getHeight() / getChildAt(0).getHeight());
    }

    /** Ends any running move of the children at once. */
    public void onLayoutAnimSkipToEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
    }

    /** Scrolls so that the row nearest the top edge lines up with it. */
    public void scrollNearestRow() {
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int position = getFirstVisiblePosition();
        if (first.getBottom() < first.getHeight() / 2) {
            position += getNumColumns();
        }
        smoothScrollToPositionFromTop(position, 0);
    }

    /** Shows the top edge line while the grid is scrolled down, hides it at the top. */
    public void refreshEdgeLine() {
        boolean show = computeVerticalScrollOffset() > 0;
        if (show != mShowEdgeLine) {
            mShowEdgeLine = show;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowEdgeLine) {
            canvas.drawLine(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY(), mEdgeLinePaint);
        }
    }

    /** Remembers where each item stands, so the next layout slides the items to their new places. */
    @Override
    public void prepareRemoveItemAnimation() {
        mOldTops.clear();
        mOldLefts.clear();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            long id = getItemIdAtPosition(first + i);
            mOldTops.put((int) id, child.getTop());
            mOldLefts.put((int) id, child.getLeft());
        }
        mRemoveAnimPrepared = true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (!mRemoveAnimPrepared) {
            return;
        }
        mRemoveAnimPrepared = false;
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            int id = (int) getItemIdAtPosition(first + i);
            int index = mOldTops.indexOfKey(id);
            if (index < 0) {
                continue;
            }
            View child = getChildAt(i);
            child.setTranslationX(mOldLefts.get(id) - child.getLeft());
            child.setTranslationY(mOldTops.valueAt(index) - child.getTop());
            child.animate().translationX(0).translationY(0).setDuration(REMOVE_ANIM_DURATION).start();
        }
    }

    @Override
    public boolean isIgnoreCancelEvent() {
        return mIgnoreCancelEvent;
    }

    @Override
    public void setIgnoreCancelEvent(boolean ignoreCancelEvent) {
        mIgnoreCancelEvent = ignoreCancelEvent;
    }

    @Override
    public void setEventDispatchDisabled(boolean eventDispatchDisabled) {
        mEventDispatchDisabled = eventDispatchDisabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEventDispatchDisabled) {
            return false;
        }
        if (mIgnoreCancelEvent && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void smoothScrollToPos(int pos) {
        smoothScrollToPosition(pos);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public boolean isDropEnabled() {
        return isEnabled() && getShortcutsAdapter() != null;
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        return dragObject.getDragInfo() instanceof IShortcutInfo;
    }

    /** Adds the dropped item at the end of the folder. */
    @Override
    public boolean onDrop(IDragObject dragObject) {
        FolderInfo info = getShortcutsAdapter().mInfo;
        IShortcutInfo item = (IShortcutInfo) dragObject.getDragInfo();
        if (info.contains(item)) {
            return false;
        }
        info.add(item, true, mLauncher.getLauncherMode(),
                INewInstallIndicatorController.Companion.getInstance().canFolderShowIndicator());
        info.notifyDataSetChanged();
        smoothScrollToPosition(getCount() - 1);
        return true;
    }

    @Override
    public void onDropStart(IDragObject dragObject) {
        setIgnoreCancelEvent(true);
    }

    @Override
    public void onDropCompleted() {
        setIgnoreCancelEvent(false);
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
        refreshEdgeLine();
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        refreshEdgeLine();
    }

    /** A drag that leaves the open folder closes it, so the item can be dropped on the screen below. */
    @Override
    public void onDragExit(IDragObject dragObject) {
        refreshEdgeLine();
        if (mLauncher != null && isShown()) {
            mLauncher.closeFolder(true);
        }
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public OnDropAnnounce getOnDropAnnounce() {
        return null;
    }
}
