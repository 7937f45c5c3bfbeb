package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.data.pending.PendingItem;
import com.miui.home.data.pending.PendingSource;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.anim.FolderCreateBgAnim;
import com.miui.home.launcher.anim.FolderCreationBg;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * One screen's grid: places each child at its cell and span, knows which cells are taken and finds
 * vacant ones.
 */
public class CellLayout extends ViewGroup implements PendingSource, IconContainer {
    protected final int[] mTmpXY = new int[2];
    private int mCountX;
    private int mCountY;
    private int mCellWidth;
    private int mCellHeight;
    private int mWidthGap;
    private int mHeightGap;
    private long mScreenId = -1;
    private boolean mChildrenLaidOut;
    private final CellBackground mCellBackground;
    private final FolderCreationBg mFolderCreationBg;
    private FolderCreateBgAnim mFolderCreateAnim;
    private Consumer<Canvas> mOnDrawCallback;
    private final OnLongClickAgent mOnLongClickAgent = new OnLongClickAgent();
    private final DoubleTapDetector mDoubleTapDetector = new DoubleTapDetector(getContext(), this::lockOnDoubleTap);
    private CellInfo mTouchCellInfo;
    private float mDownX;
    private boolean mMock;
    private float mDownY;
    private float mDownRawX;
    private float mDownRawY;
    private final java.util.HashSet<PendingItem> mPendingItems = new java.util.HashSet<>();
    private int[] mXs = new int[0];
    private int[] mYs = new int[0];

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCountX = Math.max(1, DeviceConfigs.getCellCountX());
        mCountY = Math.max(1, DeviceConfigs.getCellCountY());
        setPadding(DeviceConfigs.getWorkspaceCellPaddingSide(), DeviceConfigs.getWorkspaceCellPaddingTop(),
                DeviceConfigs.getWorkspaceCellPaddingSide(), DeviceConfigs.getWorkspaceCellPaddingBottom());
        mCellBackground = new CellBackground(context);
        mCellBackground.setVisibility(View.GONE);
        LayoutParams backgroundLp = new LayoutParams();
        backgroundLp.isBackground = true;
        addView(mCellBackground, backgroundLp);
        mFolderCreationBg = new FolderCreationBg(context);
        mFolderCreationBg.setVisibility(View.GONE);
        LayoutParams folderBgLp = new LayoutParams();
        folderBgLp.isBackground = true;
        addView(mFolderCreationBg, folderBgLp);
        setWillNotDraw(false);
    }

    /** Keeps an item of this screen that is waiting (to download or install). */
    @Override
    public void addPendingItem(PendingItem item) {
        mPendingItems.add(item);
    }

    /** Takes a removed item's icon off this screen. */
    @Override
    public void removeIcon(View icon) {
        removeView(icon);
    }

    /** Removes the view that shows the item. */
    public void removeChild(ItemInfo info) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() == info) {
                removeViewAt(i);
                return;
            }
        }
    }

    @Override
    public void removePendingItem(PendingItem item) {
        mPendingItems.remove(item);
    }

    public long getScreenId() {
        return mScreenId;
    }

    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    /** Changes the grid size; children keep their cells. */
    public void setGridSize(int countX, int countY) {
        mCountX = Math.max(1, countX);
        mCountY = Math.max(1, countY);
        requestLayout();
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getCellWidthGap() {
        return mWidthGap;
    }

    public View getCellBackground() {
        return mCellBackground;
    }

    public FolderCreationBg getFolderCreationBg() {
        return mFolderCreationBg;
    }

    public FolderCreateBgAnim getFolderCreateAnim() {
        if (mFolderCreateAnim == null) {
            mFolderCreateAnim = new FolderCreateBgAnim(this);
        }
        return mFolderCreateAnim;
    }

    /** Moves the folder-creation background onto the given cell; a negative cell hides it. */
    public void updateFolderCreationBgPosition(int[] cell) {
        LayoutParams lp = (LayoutParams) mFolderCreationBg.getLayoutParams();
        if (cell[0] < 0 || cell[1] < 0) {
            lp.isBackground = true;
            mFolderCreationBg.setVisibility(View.GONE);
        } else {
            lp.cellX = cell[0];
            lp.cellY = cell[1];
            lp.cellHSpan = 1;
            lp.cellVSpan = 1;
            mFolderCreationBg.setVisibility(View.VISIBLE);
        }
        requestLayout();
    }

    public OnLongClickAgent getOnLongClickAgent() {
        return mOnLongClickAgent;
    }

    public void setOnDrawCallback(Consumer<Canvas> callback) {
        mOnDrawCallback = callback;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOnDrawCallback != null) {
            mOnDrawCallback.accept(canvas);
        }
    }

    public boolean isChildrenLaidOut() {
        return mChildrenLaidOut;
    }

    /** A screen may be deleted when it holds no item. */
    public boolean canBeDeleted() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!isBackgroundChild(getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The screen became visible: its icons resume. */
    public void onVisible(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DesktopIcon) {
                ((DesktopIcon) child).onResume();
            }
        }
    }

    /** The screen left the view: its icons pause. */
    public void onInvisible(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DesktopIcon) {
                ((DesktopIcon) child).onPause();
            }
        }
    }

    /** Frees the view's cells before it goes, so that a drop can take them at once. */
    public void preRemoveView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LayoutParams) {
            ((LayoutParams) lp).isBackground = true;
        }
    }

    /** The wallpaper colour changed: the icons on this screen recolour their titles. */
    public void onWallpaperColorChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DesktopIcon) {
                ((DesktopIcon) getChildAt(i)).onWallpaperColorChanged();
            }
        }
    }

    /** Quick edit mode began or ended: the grid lays itself out again. */
    public void onQuickEditModeChanged(boolean isModeEdit) {
        requestLayout();
    }

    /** Works the cell sizes out again, as for a change between vertical and normal editing. */
    public void setAllLayoutValues(boolean verticalEdit) {
        requestLayout();
    }

    /** Moves the grid's top edge; a negative value pulls the cells up. */
    public void setCellPaddingTop(int paddingTop) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }

    /** Sets the vertical gap between rows. */
    public void setHeightGap(int heightGap) {
        mHeightGap = heightGap;
        requestLayout();
    }

    /** Marks this grid as a copy drawn for an animation; a copy takes no long press. */
    public void setMockCellLayout(boolean mock) {
        mMock = mock;
    }

    /** Tells the icons whether they are drawn into a screen preview. */
    public void setIsDrawingInScreenPreview(boolean drawingInScreenPreview) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DesktopIcon) {
                ((DesktopIcon) getChildAt(i)).setIsDrawingInScreenPreview(drawingInScreenPreview);
            }
        }
    }

    public void resetTouchCellInfo() {
        mTouchCellInfo = null;
        setTag(null);
    }

    public CellInfo getTouchCellInfo() {
        return mTouchCellInfo;
    }

    /** Notes which cell, and which child in it, a touch went down on. */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            CellInfo info = new CellInfo();
            pointToCell((int) ev.getX(), (int) ev.getY(), mTmpXY);
            info.cellX = mTmpXY[0];
            info.cellY = mTmpXY[1];
            info.screenId = mScreenId;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (!isBackgroundChild(child) && child.getVisibility() == VISIBLE
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    info.cell = child;
                    info.cellX = lp.cellX;
                    info.cellY = lp.cellY;
                    info.spanX = lp.cellHSpan;
                    info.spanY = lp.cellVSpan;
                    break;
                }
            }
            mTouchCellInfo = info;
            setTag(info);
            if (!mMock) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownRawX = ev.getRawX();
                mDownRawY = ev.getRawY();
                mOnLongClickAgent.postCustomziedLongPress(this::performLongClickOnWorkspace);
            }
        } else if (ev.getActionMasked() == android.view.MotionEvent.ACTION_MOVE) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop) {
                mOnLongClickAgent.cancelCustomziedLongPress();
            }
        } else if (ev.getActionMasked() == android.view.MotionEvent.ACTION_UP
                || ev.getActionMasked() == android.view.MotionEvent.ACTION_CANCEL) {
            mOnLongClickAgent.cancelCustomziedLongPress();
        }
        return false;
    }

    /** A long press on this grid is handed to the workspace, with the cell that the touch went down on. */
    private void performLongClickOnWorkspace() {
        for (android.view.ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Workspace) {
                ((Workspace) parent).performLongClick(this, mDownRawX, mDownRawY);
                return;
            }
        }
    }

    /** Touches on an empty place of the grid are kept; a double tap there may lock the screen. */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        onInterceptTouchEvent(ev);
        boolean onEmptyPlace = mTouchCellInfo != null && mTouchCellInfo.cell == null;
        if (onEmptyPlace && !mMock) {
            mDoubleTapDetector.onTouchEvent(ev);
        }
        return onEmptyPlace;
    }

    /** With "Double tap to lock" on, hands the home screen to the app's one-key locker, which locks the screen. */
    private void lockOnDoubleTap() {
        BaseLauncher launcher = BaseLauncher.getLauncher(this);
        if (launcher != null && launcher.getLauncherMode().isDoubleTapLock()) {
            launcher.startActivity(new android.content.Intent(launcher, com.miui.home.lockdevice.OneKeyLockerActivity.class));
        }
    }

    private boolean isBackgroundChild(View child) {
        if (child == mCellBackground || child == mFolderCreationBg) {
            return true;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return !(lp instanceof LayoutParams) || ((LayoutParams) lp).isBackground;
    }

    /** The child that takes each cell, as [x][y]; null where the cell is free. */
    public Object[][] getOccupiedCell() {
        Object[][] occupied = new Object[mCountX][mCountY];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isBackgroundChild(child)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (int x = Math.max(lp.cellX, 0); x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
                for (int y = Math.max(lp.cellY, 0); y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                    occupied[x][y] = child;
                }
            }
        }
        return occupied;
    }

    /** Which cells the children take, as [x][y]. */
    private boolean[][] buildOccupied(View ignore) {
        boolean[][] occupied = new boolean[mCountX][mCountY];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == ignore || isBackgroundChild(child)) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                    if (x >= 0 && y >= 0) {
                        occupied[x][y] = true;
                    }
                }
            }
        }
        return occupied;
    }

    public boolean isCellOccupied(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return true;
        }
        boolean[][] occupied = buildOccupied(null);
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the area is taken by any item but the given one (or lies outside the grid). */
    public boolean isCellOccupiedExceptItem(int cellX, int cellY, int spanX, int spanY, ItemInfo item) {
        View itemView = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == item) {
                itemView = getChildAt(i);
            }
        }
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return true;
        }
        boolean[][] occupied = buildOccupied(itemView);
        return !isAreaFree(occupied, cellX, cellY, spanX, spanY);
    }

    /** The first cell, row by row, where an area of the given span is free; null when none is. */
    public int[] findFirstVacantArea(int spanX, int spanY) {
        boolean[][] occupied = buildOccupied(null);
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isAreaFree(occupied, x, y, spanX, spanY)) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    private static boolean isAreaFree(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isFull() {
        return findFirstVacantArea(1, 1) == null;
    }

    /** Moves the single-cell items up into the first free cells in reading order, saving the moves when asked. */
    public void alignIconsToTopWithSaveDb(boolean saveDb) {
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof CellLayout.LayoutParams && !((CellLayout.LayoutParams) lp).isBackground
                    && ((CellLayout.LayoutParams) lp).cellHSpan == 1 && ((CellLayout.LayoutParams) lp).cellVSpan == 1) {
                items.add(child);
            }
        }
        items.sort((a, b) -> {
            CellLayout.LayoutParams la = (CellLayout.LayoutParams) a.getLayoutParams();
            CellLayout.LayoutParams lb = (CellLayout.LayoutParams) b.getLayoutParams();
            return la.cellY != lb.cellY ? la.cellY - lb.cellY : la.cellX - lb.cellX;
        });
        for (View item : items) {
            ((CellLayout.LayoutParams) item.getLayoutParams()).isBackground = true;
        }
        for (View item : items) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            int[] cell = findFirstVacantArea(1, 1);
            lp.isBackground = false;
            if (cell != null) {
                lp.cellX = cell[0];
                lp.cellY = cell[1];
                if (item.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) item.getTag();
                    info.cellX = cell[0];
                    info.cellY = cell[1];
                    if (saveDb) {
                        BaseLauncher launcher = BaseLauncher.getLauncher(this);
                        launcher.getModel().moveItemInDatabase(launcher, info, info.container, mScreenId, cell[0], cell[1]);
                    }
                }
            }
        }
        requestLayout();
    }


    /** The index (row by row) of the last taken cell, or -1 when the screen is empty. */
    public int getLastOccupiedIndex() {
        boolean[][] occupied = buildOccupied(null);
        for (int index = mCountX * mCountY - 1; index >= 0; index--) {
            if (occupied[index % mCountX][index / mCountX]) {
                return index;
            }
        }
        return -1;
    }

    /** Turns a row-by-row index into a cell. */
    public void positionIndexToCell(int index, int[] outXY) {
        outXY[0] = index % mCountX;
        outXY[1] = index / mCountX;
    }

    /** Fills lp with the item's cell, span and the pixel bounds they take in this grid. */
    public void setupLayoutParam(int cellX, int cellY, ItemInfo info, boolean isDragging, LayoutParams lp) {
        lp.cellX = cellX;
        lp.cellY = cellY;
        lp.cellHSpan = info == null ? 1 : Math.max(1, info.spanX);
        lp.cellVSpan = info == null ? 1 : Math.max(1, info.spanY);
        lp.isDragging = isDragging;
        lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap, getPaddingLeft(), getPaddingTop());
    }

    /** Fills cellXY with the top-left pixel of a cell. */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        result[0] = getPaddingLeft() + cellX * (mCellWidth + mWidthGap);
        result[1] = getPaddingTop() + cellY * (mCellHeight + mHeightGap);
    }

    /** Works out the left pixel of each column and the top pixel of each row. */
    public void calculateXsAndYs() {
        mXs = new int[mCountX];
        mYs = new int[mCountY];
        for (int i = 0; i < mCountX; i++) {
            mXs[i] = getPaddingLeft() + i * (mCellWidth + mWidthGap);
        }
        for (int i = 0; i < mCountY; i++) {
            mYs[i] = getPaddingTop() + i * (mCellHeight + mHeightGap);
        }
    }

    public int[] getmXs() {
        return mXs;
    }

    public int[] getmYs() {
        return mYs;
    }

    /** Scales this grid to the edit-mode screen scale about its screen's edit pivot. */
    public void scaleCellLayout() {
        if (getParent() instanceof CellScreen) {
            setPivotX(((CellScreen) getParent()).getEditModePivotX());
            setPivotY(((CellScreen) getParent()).getEditModePivotY());
        }
        setScaleX(Workspace.getScreenScaleRatio());
        setScaleY(Workspace.getScreenScaleRatio());
    }

    /** The cell under a point in this view, clamped into the grid. */
    public void pointToCell(int x, int y, int[] result) {
        result[0] = Math.max(0, Math.min(mCountX - 1, (x - getPaddingLeft()) / Math.max(1, mCellWidth + mWidthGap)));
        result[1] = Math.max(0, Math.min(mCountY - 1, (y - getPaddingTop()) / Math.max(1, mCellHeight + mHeightGap)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        mCellWidth = DeviceConfigs.getCellWidth();
        mCellHeight = DeviceConfigs.getCellHeight();
        mWidthGap = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isBackground && child == mCellBackground) {
                lp.width = contentWidth;
                lp.height = contentHeight;
                lp.x = getPaddingLeft();
                lp.y = getPaddingTop();
            } else {
                lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap, getPaddingLeft(), getPaddingTop());
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
        mChildrenLaidOut = true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    /** A child's cell and span, and the pixel bounds worked out from them. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int x;
        public int y;
        public boolean isDragging;
        /** A decoration laid over the grid that takes no cell. */
        public boolean isBackground;
        /** The tag of the last walk over the grid that visited this child. */
        public long accessTag;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                cellX = lp.cellX;
                cellY = lp.cellY;
                cellHSpan = lp.cellHSpan;
                cellVSpan = lp.cellVSpan;
                isBackground = lp.isBackground;
            }
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int paddingLeft, int paddingTop) {
            width = cellHSpan * cellWidth + (cellHSpan - 1) * widthGap - leftMargin - rightMargin;
            height = cellVSpan * cellHeight + (cellVSpan - 1) * heightGap - topMargin - bottomMargin;
            x = paddingLeft + cellX * (cellWidth + widthGap) + leftMargin;
            y = paddingTop + cellY * (cellHeight + heightGap) + topMargin;
        }
    }

    /** Where an item sits or may go: its view, screen, container, cell and span. */
    public static class CellInfo {
        public static final int UNAVAILABLE = -1;
        public View cell;
        public int cellX = UNAVAILABLE;
        public int cellY = UNAVAILABLE;
        public int spanX = 1;
        public int spanY = 1;
        public long screenId = -1;
        public long container = -1;

        public int getCellX() {
            return cellX;
        }

        public int getCellY() {
            return cellY;
        }

        public long getScreenId() {
            return screenId;
        }

        public long getContainer() {
            return container;
        }
    }

    /** Posts the check for a customized long press and can take it back before it fires. */
    public class OnLongClickAgent {
        private Runnable mPendingLongPress;
        private long mTimeOut = ViewConfiguration.getLongPressTimeout();

        public void setTimeOut(long timeOut) {
            mTimeOut = timeOut;
        }

        public void postCustomziedLongPress(Runnable longPress) {
            cancelCustomziedLongPress();
            mPendingLongPress = longPress;
            postDelayed(longPress, mTimeOut);
        }

        public void cancelCustomziedLongPress() {
            if (mPendingLongPress != null) {
                removeCallbacks(mPendingLongPress);
                mPendingLongPress = null;
            }
        }
    }
}
