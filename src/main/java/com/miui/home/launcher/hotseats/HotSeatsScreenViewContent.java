/*
 * Shows the dock as a row of seat views, with one icon or folder per child, and handles drags
 * into, within and out of it. Each drag callback calls pushDragItem, which turns the drag x into
 * an insert slot (mInsertPos) or, when the dock is full, a seat to replace (mReplacedPos).
 * onDragOver previews that result by moving a placeholder cell or hiding the seat that would be
 * replaced, and onDrop commits it. mLastPlaceHolder and mLastReplacedPos record the current
 * preview so that removeCellBackground and setReplacedViewVisible can undo it. Seat order is
 * written back through mHotSeats.saveSeats after loads, drops and removals; setupViews must run
 * before any of these, since they all use mHotSeats.
 */
package com.miui.home.launcher.hotseats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HybridController;
import com.miui.home.common.utils.MamlCompat;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconUtils;
import com.miui.home.icon.UpdateIconSize;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellBackground;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.GridCell;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotSeatsScreenViewContent extends ScreenView implements HotSeatsContent, WallpaperColorChangedListener, View.OnLongClickListener {
    /**
     * Owner set by setupViews; supplies the loading flag, the drag controller and saveSeats for
     * the seat list.
     */
    private HotSeats mHotSeats;
    /**
     * Child index where the placeholder is attached, or -1 when it is not attached;
     * getVisibleScreenCount leaves it out of the seat count.
     */
    private int mLastPlaceHolder = -1;
    /**
     * Index of the seat hidden while a replace is previewed, or -1 when none is hidden;
     * setReplacedViewVisible shows it again and resets it.
     */
    private int mLastReplacedPos = -1;
    /**
     * Slot set by pushDragItem when it returns -2; onDragOver moves the placeholder there and
     * onDrop adds the item there.
     */
    private int mInsertPos = -1;
    /**
     * Seat set by pushDragItem when the dock is full; on result -3 it is hidden in the preview and
     * swapped out on drop.
     */
    private int mReplacedPos = -1;
    /**
     * Placeholder view, built once in setupCellBackground and then reused; it is added and removed
     * as a child during each drag.
     */
    private CellBackground mCellBackground;
    /**
     * Last placeholder x seen by compensationInvalidate, so the row is redrawn only when that x
     * changes.
     */
    private float mLastCellBackgroundX;
    /**
     * Drawable of the placeholder; onDragOver sets it hovered and onDragExit hides it.
     */
    private GridCell mGridCell;
    private final BaseLauncher mLauncher;
    /**
     * Item of the seat being dragged out of this row, set on long click; while it is non-null a
     * second long click is refused, and onDragCompleted saves the seats.
     */
    private ItemInfo mDraggingItem;

    public HotSeatsScreenViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The launcher is found from this view when it is built and is never reassigned; the other
        // dependencies arrive later through setupViews.
        this.mLauncher = BaseLauncher.getLauncher(this);
        setScreenTransitionType(10);
        setScreenLayoutMode(3);
        setMaximumSnapVelocity(10800);
        setWillNotDraw(false);
    }

    /**
     * Must run before loading or any drag, because those paths dereference mHotSeats without a
     * null check.
     */
    public void setupViews(HotSeats hotseats) {
        this.mHotSeats = hotseats;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackground(Utilities.loadThemeCompatibleDrawable(mContext, R.drawable.hotseat_background));
    }

    @Override
    public void onViewAdded(View child) {
        // Any change in the number of seats refreshes the search bar width, as onViewRemoved also
        // does; the launcher or its search bar may still be missing at this point, so both are
        // checked.
        super.onViewAdded(child);
        BaseLauncher baseLauncher = this.mLauncher;
        if (!(baseLauncher == null || baseLauncher.getSearchBarContainer() == null)) {
            this.mLauncher.getSearchBarContainer().refreshSearchBarWidth();
        }
        if (child instanceof ShortcutIcon) {
            ((ShortcutIcon) child).setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        BaseLauncher baseLauncher = this.mLauncher;
        if (!(baseLauncher == null || baseLauncher.getSearchBarContainer() == null)) {
            this.mLauncher.getSearchBarContainer().refreshSearchBarWidth();
        }
    }

    /**
     * Always reports that a move has not gone far enough, whatever the event.
     */
    @Override
    protected boolean scrolledFarEnough(MotionEvent ev) {
        return false;
    }

    @Override
    protected boolean onVerticalGesture(int direction, MotionEvent event) {
        // Vertical gestures on the dock are handled by the workspace, and its result is returned
        // as this view's.
        return this.mLauncher.getWorkspace().onVerticalGesture(direction, event);
    }

    @Override
    protected void onVerticalFling(int velocityY, float x1, float y1) {
        // The fling point is moved from this view's coordinates into its parent's by adding this
        // view's left and top; for example, x1 20 with a left of 100 is passed on as 120.
        this.mLauncher.getWorkspace().onVerticalFling(velocityY, ((float) getLeft()) + x1, ((float) getTop()) + y1);
    }

    @Override
    public void onWallpaperColorChanged() {
        // Seat views are recolored for the new wallpaper, and then the shortcut icons' shadow
        // color is reset.
        WallpaperUtils.varyViewGroupByWallpaper(this);
        Utilities.resetShortcutIconShadowColor(this);
    }

    /**
     * Only folder seats react to a dark mode change, each by redoing its blur.
     */
    public void onDarkModeChanged() {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view != null && (view instanceof IFolderIcon)) {
                ((IFolderIcon) view).setBlur();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The widest gap between seats is taken from the cell gap of the workspace's last cell
        // layout. It is set before super.onLayout so that this same pass uses it; if no layout is
        // found, the previous maximum stays in place.
        CellLayout layout = this.mLauncher.getWorkspace().getCellLayout(this.mLauncher.getWorkspace().getScreenCount() - 1);
        if (layout != null) {
            setUniformLayoutModeMaxGap(layout.getCellWidthGap());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Returns true only when the base frame changed and the device is a fold device; in that
        // case each seat is told to skip its next auto-layout animation. On other devices the
        // result is false even if the frame changed.
        if (!super.setFrame(left, top, right, bottom) || !DeviceTypeUtils.isFoldDevice()) {
            return false;
        }
        disableNextAutoLayoutAnimation();
        return true;
    }

    private void disableNextAutoLayoutAnimation() {
        for (int index = getScreenCount() - 1; index >= 0; index--) {
            View child = getScreen(index);
            if (child instanceof AutoLayoutAnimation.HostView) {
                ((AutoLayoutAnimation.HostView) child).setSkipNextAutoLayoutAnimation(true);
            }
        }
    }

    @Override
    public void startLoading() {
        removeAllViews();
    }

    @Override
    public void finishLoading() {
        // addDesktopIcon turns auto-layout animation off while loading. Here each seat gets it
        // back, marked to skip its next run so that the loaded positions appear without animating,
        // and then the loaded order is saved.
        for (int index = getScreenCount() - 1; index >= 0; index--) {
            View child = getScreen(index);
            if (child instanceof AutoLayoutAnimation.HostView) {
                AutoLayoutAnimation.HostView hostView = (AutoLayoutAnimation.HostView) child;
                hostView.setSkipNextAutoLayoutAnimation(true);
                hostView.setEnableAutoLayoutAnimation(true);
            }
        }
        this.mHotSeats.saveSeats(getScreenList());
    }

    /**
     * Lists the items in screen order, which is the order saveSeats stores; children whose tag is
     * not an ItemInfo are left out.
     */
    public List<ItemInfo> getScreenList() {
        int count = getScreenCount();
        List<ItemInfo> itemInfos = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            View child = getScreen(index);
            if (!(child == null || !(child.getTag() instanceof ItemInfo))) {
                itemInfos.add((ItemInfo) child.getTag());
            }
        }
        return itemInfos;
    }

    @Override
    public boolean isSeatsFull() {
        return getVisibleScreenCount() >= DeviceConfigs.getHotseatMaxCount();
    }

    @Override
    public void removeAllDesktopIcons() {
        removeAllScreens();
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        // The placeholder goes first so that it is not counted at the item's slot; the item then
        // returns at its own cellX, used directly as the child index.
        removeCellBackground();
        ItemInfo itemInfo = (ItemInfo) dragObject.getDragInfo();
        View view = addDesktopIcon(itemInfo, itemInfo.cellX, false);
        // The seat added by addDesktopIcon above is also the animation target for the drag view.
        ((DragView) dragObject.getDragView()).setAnimateTarget(view);
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
    }

    @Override
    public boolean onDrop(IDragObject dragObject) {
        if (dragObject.getDragInfo() == null) {
            return false;
        }
        ItemInfo dragInfoFromDrop = (ItemInfo) dragObject.getDragInfo();
        // Rejects a drop of an item held in a container with a positive id onto a folder seat
        // under the drop x.
        if (!isDropAllowed(dragObject.getX(), dragInfoFromDrop)) {
            return false;
        }
        // -1 means the full-dock check refused the seat under the finger; any other result is -2
        // (insert) or -3 (replace).
        int result = pushDragItem(dragObject);
        if (result == -1) {
            return false;
        }
        removeCellBackground();
        setReplacedViewVisible();
        // A ShortcutInfo whose id and container are both -1 is reported as an all-apps drag to the
        // dock.
        if (dragInfoFromDrop.id == -1 && dragInfoFromDrop.container == -1 && (dragInfoFromDrop instanceof ShortcutInfo)) {
            AnalyticalDataCollector.trackAllAppsDrag("dock", ((ShortcutInfo) dragInfoFromDrop).getPackageName());
        }
        boolean isApp = dragInfoFromDrop instanceof ShortcutInfo;
        if (isApp) {
            ((ShortcutInfo) dragInfoFromDrop).setBuddyIconView(null, null);
        } else if (dragInfoFromDrop instanceof IFolderInfoEx) {
            ((IFolderInfoEx) dragInfoFromDrop).setBuddyIconView(null);
        }
        View view = null;
        // -2 inserts at the free slot. Otherwise the item under mReplacedPos is swapped out: it
        // takes the dropped item's old container, screen and cell, and the launcher and database
        // are updated to match.
        if (result == -2) {
            view = addDesktopIcon(dragInfoFromDrop, this.mInsertPos, false);
        } else {
            View replacedView = getScreen(this.mReplacedPos);
            removeView(replacedView);
            ItemInfo replacedInfo = null;
            if (replacedView != null) {
                if (replacedView.getTag() instanceof ItemInfo) {
                    replacedInfo = (ItemInfo) replacedView.getTag();
                } else {
                    replacedInfo = null;
                }
            }
            if (replacedInfo != null) {
                // A seat that moves to a different container skips its next auto-layout animation;
                // this cast expects every replaced seat to be a HostView.
                if (replacedInfo.container != dragInfoFromDrop.container) {
                    ((AutoLayoutAnimation.HostView) replacedView).setSkipNextAutoLayoutAnimation(true);
                }
                replacedInfo.container = dragInfoFromDrop.container;
                replacedInfo.screenId = dragInfoFromDrop.screenId;
                replacedInfo.cellX = dragInfoFromDrop.cellX;
                replacedInfo.cellY = dragInfoFromDrop.cellY;
                this.mLauncher.addItem(replacedInfo, false);
                this.mLauncher.getModel().moveItemInDatabase(this.mContext, replacedInfo, replacedInfo.container, replacedInfo.screenId, replacedInfo.cellX, replacedInfo.cellY);
            }
            // The sorted overload places the new seat before the first seat whose cellX is at
            // least mReplacedPos, or at index mReplacedPos if no seat has such a cellX.
            view = addDesktopIcon(dragInfoFromDrop, this.mReplacedPos);
        }
        ((DragView) dragObject.getDragView()).setAnimateTarget(view);
        if (dragObject.getDragSource() instanceof AllAppsContainerView) {
            this.mLauncher.insertNewShortcutFromAllApps(dragObject);
        }
        this.mHotSeats.saveSeats(getScreenList());
        // Cleared here so that the later onDragCompleted for this drop does not save a second
        // time.
        this.mDraggingItem = null;
        dragInfoFromDrop.finishPending();
        if (isApp) {
            HybridController.trackMoveOutsideFolder((ShortcutInfo) dragInfoFromDrop);
        }
        return true;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
        // The placeholder is built once and detached first, in case it is still attached from an
        // earlier drag. It is then attached as the first child at dock cell size, and
        // mLastPlaceHolder records index 0 so the next onDragOver moves it when the slot differs.
        if (isDropAllowed((ItemInfo) dragObject.getDragInfo())) {
            setupCellBackground();
            removeCellBackground();
            addView(this.mCellBackground, 0);
            ViewGroup.LayoutParams params = this.mCellBackground.getLayoutParams();
            params.width = DeviceConfigs.getHotSeatsCellWidth();
            params.height = DeviceConfigs.getHotSeatsCellHeight();
            this.mCellBackground.setLayoutParams(params);
            // Measured at once: the seat width of the first drag-over is taken from it.
            this.mCellBackground.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            this.mLastPlaceHolder = 0;
        }
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        if (isDropAllowed((ItemInfo) dragObject.getDragInfo())) {
            int itemMeasureWidth = pushDragItem(dragObject);
            if (itemMeasureWidth == -1) {
                removeCellBackground();
                setReplacedViewVisible();
            } else if (itemMeasureWidth != -2) {
                removeCellBackground();
                if (this.mLastReplacedPos != this.mReplacedPos) {
                    setReplacedViewVisible();
                    // Visibility 4 is View.INVISIBLE, so the hidden seat keeps its space in the
                    // row.
                    setChildVisible(this.mReplacedPos, 4);
                    this.mLastReplacedPos = this.mReplacedPos;
                    dragObject.announce(getItemMoveDescription(this.mLastReplacedPos));
                }
            } else {
                setReplacedViewVisible();
                if (this.mLastPlaceHolder != this.mInsertPos) {
                    removeCellBackground();
                    addView(this.mCellBackground, this.mInsertPos);
                    this.mLastPlaceHolder = this.mInsertPos;
                    // The haptic tick is played only while the drag controller reports an active
                    // drag.
                    if (this.mLauncher.getDragController().isDragging()) {
                        HapticFeedbackCompat.getInstance().performEnterHotSeat(this);
                    }
                    dragObject.announce(getItemMoveDescription(this.mInsertPos));
                }
                compensationInvalidate();
            }
            // The grid cell is set hovered once per drag, and not while the shortcut menu is
            // showing; onDragExit hides it again.
            if (!this.mLauncher.isInShortcutMenuState() && this.mGridCell != null && !this.mGridCell.isHovered()) {
                this.mGridCell.setHovered();
                invalidate();
            }
        }
    }

    @Override
    public void onDragExit(IDragObject dragObject) {
        // The grid cell is hidden on every exit, but the preview is undone only when the drop is
        // allowed, which matches the cases where enter and over created one.
        if (this.mGridCell != null) {
            this.mGridCell.setHide();
        }
        if (isDropAllowed((ItemInfo) dragObject.getDragInfo())) {
            removeCellBackground();
            setReplacedViewVisible();
        }
    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject dragObject) {
        removeCellBackground();
        setReplacedViewVisible();
        if (this.mDraggingItem != null) {
            this.mHotSeats.saveSeats(getScreenList());
        }
        this.mDraggingItem = null;
        updateFolderMessageWhenDrag(target, dragObject);
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        return isDropAllowed((ItemInfo) dragObject.getDragInfo());
    }

    /**
     * A drop is refused while the seats are loading, when all seats are taken, when acceptItem
     * refuses the item, or while a folder animation runs.
     */
    private boolean isDropAllowed(ItemInfo info) {
        return !this.mHotSeats.isLoading() && !isSeatsFull() && acceptItem(info) && !this.mLauncher.isFolderAnimating();
    }

    /**
     * The seat is found from x over all children, placeholder included; null past the last child
     * counts as allowed.
     */
    private boolean isDropAllowed(int x, ItemInfo info) {
        View seatView = getChildAt(getSeatPosByX(x, getScreenCount()));
        return seatView == null || !(seatView.getTag() instanceof IFolderInfo) || info.container <= 0;
    }

    private int getVisibleScreenCount() {
        int screenCount = getScreenCount();
        // For example, 4 children with the placeholder attached give 3 seats.
        return this.mLastPlaceHolder != -1 ? screenCount - 1 : screenCount;
    }

    @Override
    public DropTarget.OnDropAnnounce getOnDropAnnounce() {
        return this.mHotSeats;
    }

    @Override
    public View getRebindTargetView(View dragTargetView) {
        return dragTargetView;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.mDraggingItem != null) {
            return false;
        }
        if (isNeedBlockLongPress(v, this.mLauncher, this.mHotSeats)) {
            Log.i("Launcher.ScreenHotSeats", "onLongClick: isNeedBlockLongPress for ScreenHotSeats");
            return false;
        }
        this.mDraggingItem = (ItemInfo) v.getTag();
        if (this.mDraggingItem == null) {
            return false;
        }
        if (Utilities.isDragDisable() && !ShortcutMenuManager.canShowShortcutMenu(v)) {
            Utilities.showDragDisableToast(this.mLauncher);
            this.mDraggingItem = null;
            return true;
        }
        DragController dragController = this.mHotSeats.getDragController();
        if (dragController != null && !dragController.startDrag(v, true, this, 0)) {
            this.mDraggingItem = null;
        }
        return true;
    }

    private int getSeatWidth(int currentItemCount) {
        // Gives the pitch of one seat: the free inner width per screen minus a child's width is
        // the gap, capped by the uniform maximum gap when there is more than one screen, and then
        // the child width is added back. For example, width 1000, padding 20 and 20, 4 screens,
        // child width 150: 960 / 4 - 150 = 90; with a maximum gap of 60 it gives 60 + 150 = 210. A
        // count of 0 returns the whole inner width.
        int originWidth = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / getScreenCount()) - getChildScreenMeasureWidth();
        if (getScreenCount() > 1) {
            originWidth = Math.min(originWidth, getUniformLayoutModeMaxGap());
        }
        return currentItemCount == 0 ? (getWidth() - getPaddingLeft()) - getPaddingRight() : originWidth + getChildScreenMeasureWidth();
    }

    private int getSeatPosByX(int x, int screenCount) {
        // An empty row always maps to seat 0.
        if (screenCount == 0) {
            return 0;
        }
        // For example, x 330, first seat at 20, gap 40 and pitch 210 give (310 + 20) / 210 = 1;
        // the result is clamped to 0 through screenCount - 1.
        return Math.max(0, Math.min((((x - getScreenLayoutX(0)) + (getUniformLayoutModeCurrentGap() / 2)) / getSeatWidth(getVisibleScreenCount())), screenCount - 1));
    }

    private void setupCellBackground() {
        // The placeholder shows an icon-sized grid cell centered in a dock-sized cell and is built
        // only on the first call. Every call marks it to skip its next auto-layout animation, so
        // each add shows it at once.
        if (this.mCellBackground == null) {
            this.mCellBackground = new CellBackground(this.mContext);
            this.mCellBackground.setInDock(true);
            GridCell gridCell = GridCell.create(this.mContext, false);
            gridCell.setCellBounds(0, 0, DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
            this.mCellBackground.setImageDrawable(gridCell);
            this.mCellBackground.setScaleType(ImageView.ScaleType.CENTER);
            this.mGridCell = gridCell;
        }
        this.mCellBackground.setSkipNextAutoLayoutAnimation(true);
    }

    /**
     * Also resets mLastPlaceHolder, so the seat counts in isSeatsFull and getVisibleScreenCount no
     * longer subtract the placeholder.
     */
    private void removeCellBackground() {
        removeView(this.mCellBackground);
        this.mLastPlaceHolder = -1;
    }

    private void setReplacedViewVisible() {
        // Visibility 0 is View.VISIBLE; when no seat is hidden this does nothing.
        if (this.mLastReplacedPos != -1) {
            setChildVisible(this.mLastReplacedPos, 0);
            this.mLastReplacedPos = -1;
        }
    }

    private void setChildVisible(int index, int visible) {
        // An index outside the children gives null from getChildAt, so nothing changes.
        if (getChildAt(index) != null) {
            getChildAt(index).setVisibility(visible);
        }
    }

    public String getItemMoveDescription(int pos) {
        // Positions are announced 1-based, so pos 0 reads as 1.
        return getContext().getString(R.string.announce_for_move_hotseat, pos + 1);
    }

    // Returns -1 when the drop is rejected, -2 to insert at mInsertPos, -3 to replace the seat at mReplacedPos.
    private int pushDragItem(IDragObject object) {
        int screenCount = getVisibleScreenCount();
        int result = -2;
        // An empty row always inserts at 0.
        if (screenCount == 0) {
            this.mInsertPos = 0;
        } else if (screenCount == DeviceConfigs.getHotseatMaxCount()) {
            this.mReplacedPos = getSeatPosByX(object.getX(), screenCount);
            // The replace is refused (-1) only when the item comes from a container with a
            // positive id and the target seat is a folder.
            if (!(((ItemInfo) object.getDragInfo()).container > 0) || !(getScreen(this.mReplacedPos) instanceof IFolderIcon)) {
                result = -3;
            } else {
                result = -1;
            }
        } else {
            int seatWidth = getSeatWidth(screenCount);
            // The offset is measured from the first laid-out seat, plus half a gap so the switch
            // happens midway between seats. For example, with seatWidth 200, a gap of 40 and x 430
            // past the first seat, (430 + 20) / 200 gives slot 2. In RTL the offset is measured
            // from the last screen, and the index is then mirrored below.
            // A point past the last seat inserts after it.
            this.mInsertPos = Math.min(screenCount, Math.max(0, ((object.getX() - getScreenLayoutX(DeviceConfigs.isLayoutRtl() ? getScreenCount() - 1 : 0)) + (getUniformLayoutModeCurrentGap() / 2)) / seatWidth));
            // Mirrors the slot in right-to-left layouts; for example, with 4 children a computed
            // slot of 1 becomes 2.
            if (DeviceConfigs.isLayoutRtl()) {
                this.mInsertPos = (getScreenCount() - 1) - this.mInsertPos;
            }
        }
        return result;
    }

    /**
     * Adds a new seat sorted by cellX among the existing seats.
     */
    public View addDesktopIcon(ItemInfo info, int cellX) {
        return addDesktopIcon(info, cellX, true);
    }

    @Override
    public View addDesktopIcon(ItemInfo info, int cellX, boolean shouldSort) {
        // A null item or a negative cellX adds nothing; the row is still laid out now and null is
        // returned.
        if (info == null || cellX < 0) {
            layoutImmediately();
            return null;
        }
        View child = IIcon.Impl.instance.createDesktopIcon(this, info, true);
        addDesktopIcon(child, cellX, shouldSort);
        return child;
    }

    private void layoutImmediately() {
        ViewUtils.performLayoutNow(this);
    }

    private void addDesktopIcon(View child, int cellX, boolean shouldSort) {
        // Every seat starts a drag from here on long click, and folder seats are also registered
        // as drop targets with the drag controller.
        child.setOnLongClickListener(this);
        DragController dragController = this.mHotSeats.getDragController();
        if ((child instanceof IFolderIcon) && dragController != null) {
            dragController.addDropTarget((DropTarget) child);
        }
        int count = getScreenCount();
        int index = 0;
        // An empty row always adds at index 0, whatever cellX is.
        if (count != 0) {
            // Example: seats tagged cellX 0, 1 and 3 with a new cellX of 2 stop the scan at index
            // 2, before the seat with cellX 3.
            if (shouldSort) {
                // Insert before the first seat whose cellX is not smaller, otherwise at cellX.
                while (true) {
                    if (index >= count) {
                        index = cellX;
                        break;
                    }
                    View view = getScreen(index);
                    if (view != null && (view.getTag() instanceof ItemInfo) && ((ItemInfo) view.getTag()).cellX >= cellX) {
                        break;
                    }
                    index++;
                }
            } else {
                index = cellX;
            }
        }
        // Animation stays off during loading; finishLoading turns it back on.
        if (child instanceof AutoLayoutAnimation.HostView) {
            ((AutoLayoutAnimation.HostView) child).setEnableAutoLayoutAnimation(!this.mHotSeats.isLoading());
        }
        // A view that already has a parent is not added again, and its width is left unchanged.
        if (child.getParent() == null) {
            WallpaperUtils.onAddViewToGroup(this, child, true);
            addView(child, index);
            // A seat is a dock cell wide, as the drag placeholder is.
            child.getLayoutParams().width = DeviceConfigs.getHotSeatsCellWidth();
        }
    }

    @Override
    public void refreshFunctionIcon() {
    }

    @Override
    public void keepDataConsistent(List<ItemInfo> itemInfos) {
        if (itemInfos.equals(getScreenList())) {
            Log.d("Launcher.ScreenHotSeats", "HotSeatsScreenViewContent not updateItemInfo OnScreenChanged");
            rebindItemInfo(itemInfos);
            return;
        }
        removeAllDesktopIcons();
        itemInfos.stream().forEach(itemInfo -> {
            Log.d("Launcher.ScreenHotSeats", "HotSeats ScreenView addItem: " + itemInfo);
            addDesktopIcon(itemInfo, itemInfo.cellX, false);
        });
        itemInfos.stream().filter(itemInfo -> itemInfo instanceof IFolderInfo)
                .forEach(itemInfo -> this.mLauncher.updateFolderMessage((IFolderInfo) itemInfo));
    }

    @Override
    public void removeIcon(View v) {
        removeView(v);
        layoutImmediately();
        this.mHotSeats.saveSeats(getScreenList());
    }

    @Override
    public void removeShortcuts(List<ShortcutInfo> removedShortcuts) {
        Iterator<ShortcutInfo> it = removedShortcuts.iterator();
        while (it.hasNext()) {
            ShortcutInfo shortcut = it.next();
            int screenCount = getScreenCount();
            for (int screenIndex = screenCount - 1; screenIndex >= 0; screenIndex--) {
                View child = getScreen(screenIndex);
                if (child != null) {
                    ItemInfo itemInfoToUpdate = (ItemInfo) child.getTag();
                    if (itemInfoToUpdate instanceof ShortcutInfo) {
                        if (itemInfoToUpdate.id == shortcut.id) {
                            removeView(child);
                            break;
                        }
                    } else if (itemInfoToUpdate instanceof IFolderInfo) {
                        if (((IFolderInfo) itemInfoToUpdate).remove(shortcut.id, NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator())) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<View> getUserPresentAnimationChildList() {
        ArrayList<View> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            list.add(getChildAt(i));
        }
        return list;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if ((child instanceof DesktopIcon) && DeviceConfigs.isHotseatsAppTitleHided()) {
            ((DesktopIcon) child).setIsHideTitle(true);
        }
        super.addView(child, index, params);
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        return IconUtils.getAllShortcutIconsFromParent(this);
    }

    @Override
    public void updateIconSize() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child instanceof UpdateIconSize) {
                ((UpdateIconSize) child).updateSizeOnIconSizeChanged();
            }
        }
        ImageView imageView = this.mCellBackground;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof GridCell) {
                ((GridCell) drawable).setCellBounds(0, 0, DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
            }
        }
    }

    @Override
    public void updateHotSeatsListIconSize() {
    }

    @Override
    public void onResume() {
        onResumeMamlDrawable();
    }

    /**
     * Only shortcut seats resume their MAML icon drawables; folder seats are skipped.
     */
    public void onResumeMamlDrawable() {
        for (int i = 0; i < getChildCount(); i++) {
            Object originInfo = getChildAt(i).getTag();
            if (originInfo instanceof ShortcutInfo) {
                MamlCompat.onResume(((ShortcutInfo) originInfo).getIconDrawable());
            }
        }
    }

    @Override
    public void removeRecentCache(ShortcutInfo info) {
    }

    /**
     * Redraws the row only after the placeholder has moved; for example, a move from x 120 to 330
     * invalidates once and records 330, and the next call at 330 does nothing.
     */
    private void compensationInvalidate() {
        ImageView imageView = this.mCellBackground;
        if (imageView != null && imageView.getX() != this.mLastCellBackgroundX) {
            this.mLastCellBackgroundX = this.mCellBackground.getX();
            invalidate();
        }
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        if (target == this.mCellBackground) {
            invalidate();
        }
    }
}
