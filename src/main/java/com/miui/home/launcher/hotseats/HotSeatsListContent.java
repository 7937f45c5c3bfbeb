/*
 * Shows the dock's seat icons and its recommended recent apps in a RecyclerView, and serves as the
 * dock's seat content, a drop target and a long-press drag source. HotSeatsList holds the items
 * and feeds the shared adapter. The recents provider reads the item list through
 * getHotSeatsItemsIncludeDragging, so it can work out recommendations against the list as it is
 * about to become. During a drag, onDragEnter and onDragOver place an outline item at the index
 * found by findInsertPosition, onDrop turns the outline into the real item, and onDragExit,
 * onDropBack and onDragCompleted remove it. Changes that commit are written back through
 * mHotSeats.saveSeats, so setupViews must run before loading or any drag reaches this view.
 */
package com.miui.home.launcher.hotseats;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HybridController;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.library.animator.MiuiDefaultItemAnimator;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.MamlUtils;
import com.miui.maml.FancyDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotSeatsListContent extends RecyclerView implements HotSeatsContent, WallpaperColorChangedListener, View.OnLongClickListener, SoscingView {
    private static final String TAG = "Launcher.HotSeatsListContent";
    /**
     * Scratch rect shared by all instances and reused by findInsertPosition to avoid an allocation
     * on every drag move; it is cleared with setEmpty before each use.
     */
    private static final Rect RECT = new Rect();
    private final HotSeatsListContentAdapter mAdapter;
    /**
     * Declared with the fold type but may hold the pad manager chosen in the constructor, so only
     * members both share may be relied on.
     */
    private final HotSeatsListContentFoldLayoutManager mLayoutManager;
    private final BaseLauncher mLauncher;
    private final HotSeatsList mSeatsList;
    private final HotSeatsListRecentsAppProvider mRecentsProvider;

    private HotSeats mHotSeats;
    /**
     * Item dragged over this view; it is added to the recommendation input. Set by onDragEnter and
     * by a long press on a non-recommended seat, and cleared by onDragExit.
     */
    private ItemInfo mDraggingEnterItem = null;
    /**
     * Set only around the recommendation request in addDesktopIcon, so that request sees the list
     * with the new item in it.
     */
    private ItemInfo mPendingAddItem = null;
    /**
     * Set only around the recommendation request in removeIcon, so that request sees the list
     * without the removed item.
     */
    private ItemInfo mPendingRemoveItem = null;
    /**
     * Item picked up by a long press in this dock; requestUpdateRecommendTasksWhenItemsChange
     * skips requests about this same item.
     */
    private ItemInfo mInnerDraggingItem = null;
    /**
     * View of the last long press, kept so startDragInDockForSystem can hand it to a system drag
     * until resetDraggingView clears it.
     */
    private View mDraggingView = null;

    public HotSeatsListContent(Context context, AttributeSet attrs) {
        super(context, attrs);

        setMotionEventSplittingEnabled(false);//Don't split the multi finger touch event

        mLauncher = BaseLauncher.getLauncher(this);
        // The provider gets a method reference rather than a snapshot, so each read reflects the
        // current seats and drag state.
        mRecentsProvider = new HotSeatsListRecentsAppProvider(this::getHotSeatsItemsIncludeDragging);
        // The lambda asks the launcher again on every call, so the list always sees the current
        // user-active state.
        mSeatsList = new HotSeatsList(context, mRecentsProvider, () -> mLauncher.isUserActive());
        mAdapter = new HotSeatsListContentAdapter(mLauncher, mSeatsList, this);
        mSeatsList.setAdapter(mAdapter);
        setAdapter(mAdapter);

        // Fold devices get the fold manager and all others the pad one; the item decoration is
        // taken from whichever manager was made.
        mLayoutManager = DeviceTypeUtils.isFoldDevice() ? new HotSeatsListContentFoldLayoutManager(context, this, mAdapter) : new HotSeatsListContentPadLayoutManager(context, this, mAdapter);
        setLayoutManager(mLayoutManager);
        addItemDecoration(mLayoutManager.getDecoration());

        setItemAnimator(new MiuiDefaultItemAnimator());
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        // getItemAnimator may return null, so the durations are set only when an animator is
        // present.
        if (itemAnimator != null) {
            itemAnimator.setMoveDuration(200L);
            itemAnimator.setChangeDuration(150L);
        }

        // Disable recycling for these view types
        getRecycledViewPool().setMaxRecycledViews(128, 0);
        // A maximum of 0 means holders of these types are discarded rather than pooled, so each
        // one is built anew when needed.
        getRecycledViewPool().setMaxRecycledViews(256, 0);
        getRecycledViewPool().setMaxRecycledViews(32, 0);
        getRecycledViewPool().setMaxRecycledViews(16, 0);
        getRecycledViewPool().setMaxRecycledViews(4, 0);
        getRecycledViewPool().setMaxRecycledViews(8, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Asks for recommendations once the view is inflated, before any seats have been loaded.
        mRecentsProvider.requestUpdateRecommendTasks();
    }

    /**
     * Builds a copy of the seats, so changes here never touch the stored list. For example, seats
     * [A, B] with C being dragged in give [A, B, C], and a pending removal of B gives [A]. remove
     * deletes only the first entry that is equal.
     */
    List<ItemInfo> getHotSeatsItemsIncludeDragging() {
        List<ItemInfo> itemList = new ArrayList<>(mSeatsList.getItemInfoList());
        if (mDraggingEnterItem != null) {
            itemList.add(mDraggingEnterItem);
        }
        if (mPendingAddItem != null) {
            itemList.add(mPendingAddItem);
        }
        if (mPendingRemoveItem != null) {
            itemList.remove(mPendingRemoveItem);
        }
        return itemList;
    }

    @Override
    public void onWallpaperColorChanged() {
        WallpaperUtils.varyViewGroupByWallpaper(this);
    }

    public io.reactivex.Observable<Integer> observeContentWidth() {
        return mLayoutManager.observeContentWidth();
    }

    public int getContentWidth() {
        return mLayoutManager.getContentWidth();
    }

    /** The first shown child whose view type is the given one, or null. */
    public View getChildByType(int type) {
        // Only attached children are checked, in child order, so an item scrolled off screen is
        // not found.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            if (holder != null && holder.getItemViewType() == type) {
                return child;
            }
        }
        return null;
    }

    /** The divider line between the seats and the recommendations (view type 64), or null. */
    public View getDividerView() {
        return getChildByType(64);
    }

    /**
     * Setup the control view needed for HotSeatsContent.
     *
     * @param hotSeats the parent host
     */
    public void setupViews(HotSeats hotSeats) {
        mHotSeats = hotSeats;
    }

    @Override
    public void startLoading() {
        // Loading starts from an empty list; finishLoading then saves what was loaded and
        // refreshes the recommendations.
        mSeatsList.clear();
    }

    @Override
    public void finishLoading() {
        mHotSeats.saveSeats(mSeatsList.getItemInfoList());
        mSeatsList.onRecommendUpdate();
    }

    public void onConfigChangeUpdateRecommend() {
        mRecentsProvider.handleUpdateRecommendTasks(true);
    }

    @Override
    public boolean isSeatsFull() {
        return mSeatsList.isFull();
    }

    @Override
    public void removeAllDesktopIcons() {
        mSeatsList.clear();
    }

    @Override
    public View addDesktopIcon(ItemInfo itemInfo, int cellX, boolean animate) {
        // The pending item is visible only during the request, then cleared. cellX is stored
        // before the item is added, and the immediate layout lets findViewWithTag find the new
        // view in this same call; the result can still be null.
        mPendingAddItem = itemInfo;
        requestUpdateRecommendTasksWhenItemsChange(mPendingAddItem);
        mPendingAddItem = null;
        itemInfo.cellX = cellX;
        mSeatsList.addItemInfo(itemInfo);
        layoutImmediately();
        return findViewWithTag(itemInfo);
    }

    @Override
    public void keepDataConsistent(List<ItemInfo> addItemList) {
        // Function icons are refreshed first, then any added items get new icons and are rebound,
        // and the recommendations are recomputed last.
        refreshFunctionIcon();
        if (addItemList != null) {
            Log.d(TAG, "HotSeats ListView addItemList size: " + addItemList.size());
            mSeatsList.updateItemIcons(addItemList);
            rebindItemInfo(addItemList);
        }
        onConfigChangeUpdateRecommend();
    }

    public void updateDrawableState(Drawable iconDrawable) {
        if (iconDrawable instanceof FancyDrawable) {
            // Only FancyDrawable icons are sent the "present" command; other drawables are left
            // untouched.
            MamlUtils.onCommand(iconDrawable, "present");
        }
    }

    public void setMamlIconPresent() {
        // Runs updateDrawableState on the drawable of each seat icon found by getAllItemList,
        // using a parallel stream.
        getAllItemList().parallelStream().forEach(iconView -> updateDrawableState(((ShortcutInfo) iconView.getShortcutInfo()).getIconDrawable()));
    }

    public List<IShortcutIcon> getAllItemList() {
        List<IShortcutIcon> iconViewList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is taken to be a FlexboxItemContainer whose first child is the icon; any
            // other child type makes the cast throw.
            View flexboxItemContainer = ((FlexboxItemContainer) getChildAt(i)).getChildAt(0);
            ItemInfo itemInfo = null;
            IShortcutIcon iconView = null;
            if (flexboxItemContainer instanceof IShortcutIcon) {
                iconView = (IShortcutIcon) flexboxItemContainer;
                itemInfo = (ShortcutInfo) iconView.getShortcutInfo();
            }
            // Only icons whose item has container -102 are kept, so views that are not icons, or
            // items with another container, are left out.
            if (iconView != null && itemInfo != null && itemInfo.container == -102L) {
                iconViewList.add(iconView);
            }
        }
        return iconViewList;
    }

    /** The on-screen rect of the first seat icon of the given package; empty when none shows. */
    public Rect findIconRectWithPackageName(String packageName) {
        // The rect is in screen coordinates and stays empty (all zero) when packageName is null or
        // no attached seat icon matches.
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View icon = ((FlexboxItemContainer) getChildAt(i)).getChildAt(0);
            Object info = icon instanceof IShortcutIcon ? ((IShortcutIcon) icon).getShortcutInfo() : null;
            if (info instanceof ShortcutInfo && packageName != null
                    && packageName.equals(((ShortcutInfo) info).getPackageName())) {
                int[] location = new int[2];
                icon.getLocationOnScreen(location);
                rect.set(location[0], location[1], location[0] + icon.getWidth(), location[1] + icon.getHeight());
                break;
            }
        }
        return rect;
    }

    public List<ItemInfo> getItemInfoList() {
        return mSeatsList.getItemInfoList();
    }

    @Override
    public void removeIcon(View v) {
        ItemInfo itemInfo = (ItemInfo) v.getTag();
        // Uses the same pending pattern as addDesktopIcon, but for removal, then removes the item
        // and saves the seats.
        mPendingRemoveItem = itemInfo;
        requestUpdateRecommendTasksWhenItemsChange(mPendingRemoveItem);
        mPendingRemoveItem = null;
        mSeatsList.removeItemInfo(itemInfo);
        mHotSeats.saveSeats(mSeatsList.getItemInfoList());
    }

    @Override
    public boolean updateIconWhenInstall(ItemInfo installInfo, ItemInfo currentInfo) {
        // True only for a RemoteShortcutInfo against a ShortcutInfo of the same package.
        // TextUtils.equals also counts two null package names as equal.
        if (installInfo == null || currentInfo == null ||
                !(installInfo instanceof RemoteShortcutInfo) ||
                !(currentInfo instanceof ShortcutInfo)) {
            return false;
        }

        return TextUtils.equals(((RemoteShortcutInfo) installInfo).getPackageName(), ((ShortcutInfo) currentInfo).getPackageName());
    }

    @Override
    public void updateItemInfo(ItemInfo oldInfo, ItemInfo newInfo) {
        Log.d(TAG, "updateItemInfo:" + oldInfo.printIdentity() + "," + newInfo.printIdentity());
        // The swap in the list is saved at once, so the stored seats follow the new info.
        mSeatsList.updateItemInfo(oldInfo, newInfo);
        mHotSeats.saveSeats(mSeatsList.getItemInfoList());
    }

    @Override
    public void removeShortcuts(List<ShortcutInfo> removeShortcuts) {
        // For each removed shortcut, the first seat with the same id is dropped, or the first
        // folder whose remove returns true ends the search.
        for (ShortcutInfo itemInfo : removeShortcuts) {
            // A fresh copy is taken on each outer pass because removeItemInfo changes the list
            // being scanned.
            ArrayList<ItemInfo> hotSeatsAppList = new ArrayList<>(mSeatsList.getItemInfoList());
            for (ItemInfo seatInfo : hotSeatsAppList) {
                if (seatInfo instanceof ShortcutInfo) {
                    if (seatInfo.id == itemInfo.id) {
                        mSeatsList.removeItemInfo(seatInfo);
                        break;
                    }
                } else if (seatInfo instanceof IFolderInfo) {
                    // For a folder the removed shortcut's id is passed; a true result ends the
                    // search for this shortcut.
                    if (((IFolderInfo) seatInfo).remove(itemInfo.id, NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator())) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public List<View> getUserPresentAnimationChildList() {
        // Returns every attached child, including dividers and other non-icon views.
        ArrayList<View> viewList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            viewList.add(getChildAt(i));
        }
        return viewList;
    }

    @Override
    public void removeRecentCache(ShortcutInfo itemInfo) {
        mRecentsProvider.removeCache(itemInfo);
    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject d) {
        // Clears the item marked by a long press on a recommendation, removes the outline and
        // saves, then updates folder state for the target.
        mSeatsList.setCantAddToLauncherDraggingItem(null);
        mSeatsList.removeOutlineItem();
        mHotSeats.saveSeats(mSeatsList.getItemInfoList());
        updateFolderMessageWhenDrag(target, d);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        // Any scale other than 1 is logged together with the throwable from newThrowableIfDebug,
        // so the caller that set it can be traced.
        if (scaleY != 1f) {
            Log.d(TAG, "scaleY: " + scaleY, KtUtilsKt.newThrowableIfDebug());
        }
    }

    @Override
    public void onDropBack(IDragObject d) {
        // The outline is removed before the null check, so it goes away even when there is no drag
        // object.
        mSeatsList.removeOutlineItem();
        if (d == null) {
            return;
        }
        View child = findViewWithTag(d.getDragInfo());
        // When the item's view is missing or is being removed, it is added back at its old cellX.
        // Drag action 6 is the one onLongClick gives recommended items, and it is not restored.
        if (isIconNotFindOrRemoved(child)) {
            if (d.getDragAction() == 6) {
                return;
            }
            child = addDesktopIcon((ItemInfo) d.getDragInfo(), ((ItemInfo) d.getDragInfo()).cellX, false);
        }
        // The drag view then animates to the icon itself with no offset calculation.
        DragView dragView = (DragView) d.getDragView();
        dragView.setAnimateTarget(child);
        dragView.setNeedOffsetCalculation(false);
    }

    public boolean isIconNotFindOrRemoved(View animateTarget) {
        if (animateTarget == null) {
            return true;
        }
        // The icon sits inside a container that holds the RecyclerView layout params, so the
        // parent is asked; isItemRemoved is true while a removal is still pending.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((View) animateTarget.getParent()).getLayoutParams();
        return layoutParams.isItemRemoved();
    }

    @Override
    public boolean onDrop(IDragObject d) {
        ItemInfo dragInfo = (ItemInfo) d.getDragInfo();
        // For recommended items, the launcher's own info for the app may be used instead of the
        // dragged info; see resolveRightfulItemInfo.
        ItemInfo rightfulItemInfo = resolveRightfulItemInfo(d);

        // When a recommended shortcut is dropped onto an outline, its resolved shortcut is first
        // removed from the workspace.
        if (mSeatsList.hasOutlineItem() && dragInfo.isInHotseatRecommend() && dragInfo instanceof ShortcutInfo) {
            mLauncher.getWorkspace().removeShortcuts(Collections.singletonList((ShortcutInfo) rightfulItemInfo));
        }
        // The outline slot takes the item; a false result leaves everything else in this method
        // undone.
        boolean dropSuccess = mSeatsList.replaceOutline(rightfulItemInfo);
        if (dropSuccess) {
            // An item whose id and container are both -1 is counted as a drag of that package into
            // the dock.
            if ((rightfulItemInfo.id == -1L) && rightfulItemInfo.container == (-1L) && rightfulItemInfo instanceof ShortcutInfo) {
                AnalyticalDataCollector.trackAllAppsDrag("dock", ((ShortcutInfo) rightfulItemInfo).getPackageName());
            }
            // Layout runs now so findViewWithTag returns the new view and the drag view can
            // animate to it.
            layoutImmediately();
            View child = findViewWithTag(rightfulItemInfo);
            DragView dragView = (DragView) d.getDragView();
            dragView.setAnimateTarget(child);
            if (d.getDragSource() instanceof AllAppsContainerView) {
                mLauncher.insertNewShortcutFromAllApps(d);
            }
            mHotSeats.saveSeats(mSeatsList.getItemInfoList());
            // finishPending is called on the original dragged info, even when a resolved info was
            // placed instead, and only after the seats are saved.
            dragInfo.finishPending();
            if (rightfulItemInfo instanceof ShortcutInfo) {
                HybridController.trackMoveOutsideFolder((ShortcutInfo) rightfulItemInfo);
            }
        }
        return dropSuccess;
    }

    private ItemInfo resolveRightfulItemInfo(IDragObject d) {
        ItemInfo dragInfo = (ItemInfo) d.getDragInfo();
        // Only recommended items with a target component are resolved; when the launcher has no
        // app info for that package, the dragged info is used.
        if (dragInfo.isInHotseatRecommend() && dragInfo.getTargetComponent() != null) {
            ShortcutInfo realInfo = mLauncher.getFirstAppInfo(dragInfo.getTargetComponent().getPackageName(), false);
            if (realInfo != null) return realInfo;
        }
        return dragInfo;
    }

    private void layoutImmediately() {
        ViewUtils.performLayoutNow(this);
    }

    @Override
    public void onDragEnter(IDragObject d) {
        mDraggingEnterItem = (ItemInfo) d.getDragInfo();
        requestUpdateRecommendTasksWhenItemsChange(mDraggingEnterItem);
        onDrag(d);
    }

    private void requestUpdateRecommendTasksWhenItemsChange(ItemInfo itemInfo) {
        // Identity check, so the item picked up in this dock causes no new request. Two nulls also
        // compare equal, so a null item returns early when no inner drag is set.
        if (mInnerDraggingItem == itemInfo) {
            return;
        }
        mRecentsProvider.requestUpdateRecommendTasks();
    }

    @Override
    public void onDragOver(IDragObject d) {
        onDrag(d);
    }

    private void onDrag(IDragObject d) {
        // When dragging is disabled, no outline is placed or moved.
        if (Utilities.isDragDisable()) {
            return;
        }
        // A negative index leaves the outline as it is; otherwise the existing outline is moved,
        // or a new one is made from the drag's outline and offset.
        int index = findInsertPosition(d.getX());
        if (index >= 0) {
            if (mSeatsList.hasOutlineItem()) {
                mSeatsList.updateOutlineItem(index);
            } else {
                mSeatsList.addOutlineItem(d.getOutline(), d.getDragVisualizeOffsetY(), index);
            }
        }
    }

    @Override
    public void onDragExit(IDragObject d) {
        // Both drag items are cleared before the request, so it reads the seats without them. The
        // request is made only when d reports no drop.
        mDraggingEnterItem = null;
        mInnerDraggingItem = null;
        if (!d.isDroped()) {
            mRecentsProvider.requestUpdateRecommendTasks();
        }
        mSeatsList.removeOutlineItem();
    }

    @Override
    public boolean acceptDrop(IDragObject d) {
        // Checks run in order: loading, full, drag action 6 (recommended items lifted here), then
        // acceptItem on the dragged info. The first failing check rejects the drop.
        if (mHotSeats.isLoading()) {
            return false;
        }
        if (isSeatsFull()) {
            return false;
        }
        if (d.getDragAction() == 6) {
            return false;
        }
        return acceptItem((ItemInfo) d.getDragInfo());
    }

    @Override
    public DropTarget.OnDropAnnounce getOnDropAnnounce() {
        return mHotSeats;
    }

    @Override
    public boolean onLongClick(View v) {
        // A blocked long press returns false so the event is not consumed.
        if (isNeedBlockLongPress(v, mLauncher, mHotSeats)) {
            Log.i(TAG, "onLongClick: isNeedBlockLongPress for HotSeatsListContent");
            return false;
        }

        // When dragging is disabled and no shortcut menu can show, a toast is shown and the press
        // is consumed.
        if (Utilities.isDragDisable() && !ShortcutMenuManager.canShowShortcutMenu(v)) {
            Utilities.showDragDisableToast(mLauncher);
            return true;
        }

        if (v.getTag() instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) v.getTag();
            // Seats drag with action 5. Recommended items use action 6 and are marked so they
            // cannot be added to the launcher; other items count as entering this dock.
            int dragAction = 5;
            if (itemInfo.isInHotseatRecommend()) {
                dragAction = 6;
            } else {
                mDraggingEnterItem = itemInfo;
            }
            if (dragAction != 5) {
                mSeatsList.setCantAddToLauncherDraggingItem(itemInfo);
            }
            // The item is recorded as an inner drag, so its onDragEnter does not request new
            // recommendations.
            mInnerDraggingItem = itemInfo;
            mDraggingView = v;
            DragController dragController = mHotSeats.getDragController();
            if (dragController != null) {
                // The press is consumed even when there is no drag controller and no drag starts.
                dragController.startDrag(v, true, this, dragAction);
            }
            return true;
        }

        return false;
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        return IconUtils.getAllShortcutIconsFromParent(this);
    }

    /**
     * 根据拖拽点的坐标推算出所插入的坐标，这个方法对于非等宽item的场景可能会有些概率会计算错误。
     */
    private int findInsertPosition(int x) {
        // Without items, or when the first child is not a container, the index stays 0 before the
        // neighbor check.
        int index = 0;
        int itemCount = mLayoutManager.getItemCount();
        if (itemCount != 0) {
            View view = mLayoutManager.findViewByPosition(0);
            if (view instanceof FlexboxItemContainer) { // NOSONAR
                Rect rect = RECT;
                rect.setEmpty();
                // The first item's rect is built in this view's coordinates and scaled by its
                // target scale.
                offsetDescendantRectToMyCoords(view, rect);
                rect.right = rect.left + view.getWidth();
                rect.bottom = rect.top + view.getHeight();
                com.miui.home.recents.util.Utilities.scaleRectAboutCenter(rect, ((FlexboxItemContainer) view).getTargetScale());
                // Measured from the left edge, or from the right edge in RTL. For example, with
                // left 100, scaled width 80 and x 290, dx is 190 and the integer division gives
                // 190 / 80 = 2, bound to 0 through itemCount.
                int dx = Utilities.isRtl(getResources()) ? rect.right - x : x - rect.left;
                index = ValueUtils.boundToRange(dx / rect.width(), 0, mLayoutManager.getItemCount());
            }
        }

        // 不能放置的位置，尝试相邻位置
        if (!mAdapter.canDropOver(index)) {
            // If index 2 cannot take a drop, 1 is tried, then 3; if neither works, 2 is returned
            // unchanged.
            if (mAdapter.canDropOver(index - 1)) {
                index--;
            } else if (mAdapter.canDropOver(index + 1)) {
                index++;
            }
        }
        return index;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The provider is attached first, and the seats list is registered on the event bus only
        // if not already there, so attaching again never registers twice.
        mRecentsProvider.onAttachedToWindow();
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(mSeatsList)) {
            AsyncTaskExecutorHelper.getEventBus().register(mSeatsList);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRecentsProvider.onDetachedFromWindow();
        // The seats list is unregistered only when registered, so it gets no bus events while
        // detached.
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(mSeatsList)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(mSeatsList);
        }
    }

    @Override
    public void refreshFunctionIcon() {
        mSeatsList.refreshFunctionIcon();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Widths are recomputed before every item is rebound, so the rebound items use the new
        // width.
        mLayoutManager.updateViewWidth();
        mAdapter.notifyDataSetChanged();
        Log.d(TAG, "view height: " + getHeight());
    }

    public void onScreenSizeChanged() {
        mLayoutManager.updateViewWidth();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the icon lifted by the last long press to a system drag, so it can be dropped into
     * another window; the launcher's own drag of it is cancelled first.
     */
    public void startDragInDockForSystem() {
        View view = mDraggingView;
        // Returns quietly when no icon was long-pressed, the tag is not a ShortcutInfo, or the
        // shortcut has no intent.
        if (view == null || !(view.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) view.getTag();
        Intent intent = info.getIntent();
        if (intent == null) {
            return;
        }
        DragController dragController = mHotSeats.getDragController();
        if (dragController != null) {
            dragController.cancelDrag();
        }
        // The title is the clip label, and the ShortcutInfo goes along as local drag state.
        ClipData data = ClipData.newIntent(String.valueOf(info.getTitle()), intent);
        view.startDragAndDrop(data, new View.DragShadowBuilder(view), info, View.DRAG_FLAG_GLOBAL);
    }

    /** Forgets the icon of the last long press once its gesture ends. */
    public void resetDraggingView() {
        mDraggingView = null;
    }

    @Override
    public void updateIconSize() {
        // Rebinds every item, so each one picks up the current icon size.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateHotSeatsListIconSize() {
        updateIconSize();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent oldEvent) {
        return false;
    }

    @Override
    public void onSoscEvent(SoscEvent event, SoscEvent oldEvent) {
        // A SOSC event never intercepts, and each one rebinds all items.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View getHitView() {
        // The whole list is the hit area for SOSC handling.
        return this;
    }

    @Override
    public View getRebindTargetView(View view) {
        // The return view will be rebinded to iteminfo.
        // In Hotseat List, the icon is inside a flexbox item container, so find target view like this
        if (view instanceof FlexboxItemContainer) {
            return ((FlexboxItemContainer) view).getChildAt(0);
        }
        return view;
    }
}
