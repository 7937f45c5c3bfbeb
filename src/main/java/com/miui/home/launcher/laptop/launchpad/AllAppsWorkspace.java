/*
 * Runs the paged grid of app icons in the laptop launchpad's all-apps view, acting both as a drag
 * source for its own icons and as a drop target for icons dragged in. A drag flows through
 * onDragStart, onDragOver, onDrop or onDropBack, then onDragEnd, and mLastDragScreenID carries the
 * hovered screen between these calls so each screen gets matching enter and exit calls. Screens
 * are created on demand: when a drag starts or no cell is free, an empty last screen is appended,
 * and a trailing screen that is still empty after a drag is removed. The page indicator is built
 * in the constructor and attached to the parent view on attach. setLauncher and
 * setAllAppsController must run before input arrives, because touch, drop and focus handling
 * dereference both without null checks.
 */
package com.miui.home.launcher.laptop.launchpad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.BaseWorkspace;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.launcher.DragView;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.api.IIcon;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.OnDeviceProfileChangeListener;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.WaitForAddScreenReadyTask;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.grid.GridType;
import com.miui.home.launcher.hybrid.HybridController;
import com.miui.home.launcher.laptop.AllAppsController;
import com.miui.home.launcher.laptop.drag.DragUtil;
import com.miui.home.launcher.shortcuts.ShortcutMenuDragListener;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.MamlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds both drag roles itself, so a drag started by startDrag comes back to onDrop with this view
 * as its source, and onDrop then reuses the original cell view instead of building a new icon.
 */
public class AllAppsWorkspace extends BaseWorkspace implements DragController.DragListener,
        ShortcutMenuDragListener, OnDeviceProfileChangeListener, DropTarget, DropTarget.OnDropAnnounce, DragController.DropAnimationListener, DragSource {

    /**
     * Consulted for folder and closing state in touch, drop and focus handling; assigned only
     * through setAllAppsController.
     */
    private AllAppsController mAllAppsController;
    /**
     * Assigned in setLauncher, which also registers this view for device profile changes.
     */
    private Launcher mLauncher;
    /** Id of the screen the drag last hovered, -1 when none. */
    private long mLastDragScreenID = -1;
    /**
     * The cell being dragged out of this workspace, recorded by startDrag and read by onDrop when
     * the drag source is this view.
     */
    private CellLayout.CellInfo mDragInfo;

    public AllAppsWorkspace(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AllAppsWorkspace(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initSeekBar();
        // 3 * 60 * 60 evaluates to 10800 and caps the fling speed used when snapping between
        // pages.
        setMaximumSnapVelocity(3 * 60 * 60);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Builds a full-width indicator anchored bottom-centre; its height and bottom margin from
     * resources are then replaced by the grid controller's values in updateSeekBarParams, and it
     * starts fully transparent.
     */
    private void initSeekBar() {
        loadIndicatorMarginBottom();
        Resources resources = getResources();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0,
                resources.getDimensionPixelSize(R.dimen.slide_bar_height));
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        View seekBar = new ScreenView.SeekBarIndicator(mContext);
        seekBar.setLayoutParams(layoutParams);
        setScreenIndicator(seekBar);
        updateSeekBarParams();
        mScreenSeekBar.setAlpha(0.0f);
    }

    /**
     * Does nothing until the indicator exists with FrameLayout parameters; it keeps the left,
     * right and bottom padding and replaces only the top padding, height and bottom margin.
     */
    private void updateSeekBarParams() {
        if (mScreenSeekBar != null && mScreenSeekBar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            mScreenSeekBar.setPadding(mScreenSeekBar.getPaddingLeft(),
                    mScreenSeekBar.getResources().getDimensionPixelSize(R.dimen.indicator_padding_top),
                    mScreenSeekBar.getPaddingRight(), mScreenSeekBar.getPaddingBottom());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScreenSeekBar.getLayoutParams();
            layoutParams.height = GridController.getInstance().getIndicatorBarHeightAllApps();
            layoutParams.bottomMargin = GridController.getInstance().getIndicatorMarginBottomAllApps();
        }
    }

    public View getScreenSeekBar() {
        return mScreenSeekBar;
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        launcher.addOnDeviceProfileChangeListener(this);
    }

    /**
     * Valid indexes run from 0 to the current screen count inclusive, where the count appends at
     * the end. When a screen goes in at or before the shown page, the shown index moves up one so
     * the same page stays visible: showing index 2 and inserting at 1 calls setCurrentScreen(3),
     * capped at the last child.
     */
    public void bindScreenAdded(long screenId, int screenType, int screenIndex) {
        if (screenIndex > getIndexOrderScreenIds().size() || screenIndex < 0) {
            return;
        }
        int current = mCurrentScreenIndex;
        CellScreen cellScreen = generateEmptyCellScreen(screenId, screenIndex);
        GridConfig grid = GridController.getInstance().getActiveGridConfigLaptopAllApps();
        // New screens take the laptop all-apps grid size rather than any default of the cell
        // layout.
        cellScreen.getCellLayout().setGridSize(grid.getCountX(), grid.getCountY());
        if (screenIndex <= current && getChildCount() > 1) {
            setCurrentScreen(Math.min(getChildCount() - 1, current + 1));
        }
        requestLayout();
    }

    /**
     * Long.MIN_VALUE is ignored. The screen's view is removed only when its id maps to an index,
     * but the id is dropped from the screen order either way.
     */
    public void bindScreenRemoved(long screenId) {
        if (screenId == Long.MIN_VALUE) {
            return;
        }
        Integer index = (Integer) getScreenIdToIndexMap().get(screenId);
        if (index != null) {
            removeScreen(index);
        }
        removeScreenOrderScreenId(screenId);
        // The first remaining screen becomes the default one.
        if (getDefaultScreenId() == screenId) {
            setDefaultScreenId(getScreenIdByIndex(0));
        }
    }

    /**
     * The first free cell for the item, screen by screen. When no screen has room a new screen is
     * added and the wait task is posted to place the item again; the answer's screen id is then
     * Long.MAX_VALUE, so callers wait for the task.
     */
    public CellInfo findEmptyCell(ItemInfo itemInfo, WaitForAddScreenReadyTask waitTask) {
        // Spans that do not fit even at cell (0, 0) yield null rather than a new screen.
        if (DeviceConfig.isInvalidateCellPosition(0, 0, itemInfo.spanX, itemInfo.spanY)) {
            return null;
        }
        CellInfo cellInfo = new CellInfo();
        cellInfo.spanX = itemInfo.spanX;
        cellInfo.spanY = itemInfo.spanY;
        // Screens are scanned in index order and the first vacant area wins: if screen 0 is full
        // and screen 1 has room at (2, 0), the answer carries screen 1's id with cellX 2 and cellY
        // 0.
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            int[] cell = cellLayout == null ? null : cellLayout.findFirstVacantArea(itemInfo.spanX, itemInfo.spanY);
            if (cell != null) {
                cellInfo.cellX = cell[0];
                cellInfo.cellY = cell[1];
                cellInfo.screenId = cellLayout.getScreenId();
                return cellInfo;
            }
        }
        // The new screen takes the next free id and is appended after all existing screens.
        bindScreenAdded(nextScreenId(), getDefaultScreenType(), getScreenCount());
        post(waitTask);
        // Long.MAX_VALUE marks the cell as belonging to the screen still being inserted.
        cellInfo.screenId = Long.MAX_VALUE;
        return cellInfo;
    }

    /**
     * May return null when the id maps to no screen, including the -1 "none" value; onDrop and
     * onDropCompleted check for this.
     */
    private CellScreen getLastDragScreen() {
        return getCellScreen(getScreenIndexById(mLastDragScreenID));
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are refused while any folder is showing, so the folder handles them instead.
        return !mAllAppsController.isFolderShowing();
    }

    @Override
    public void onDropStart(IDragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return;
        }
        // The current screen is recorded as the hovered one before it is told the drop begins.
        CellScreen cellScreen = getCurrentCellScreen();
        if (cellScreen != null) {
            mLastDragScreenID = cellScreen.getCellLayout().getScreenId();
            cellScreen.onDropStart(dragObject);
        }
    }

    @Override
    public boolean onDrop(IDragObject iDragObject) {
        boolean onDropFromExternal;
        if (iDragObject == null) {
            return false;
        }
        DragObject dragObject = (DragObject) iDragObject;
        // Drop action 3 targets the screen the drag last hovered over
        CellScreen cellScreen = dragObject.getDropAction() == 3 ? getLastDragScreen() : getCurrentCellScreen();
        if (cellScreen == null) {
            // An auto-dragged item with no screen to land on gets a no-space toast before the drop
            // fails.
            if (dragObject.isAutoDraged()) {
                Utilities.showImprovedToast(getContext(), R.string.no_space_toast_when_click_widget, 0);
            }
            return false;
        }
        // Recorded so onDropCompleted relays out the screen that took the drop.
        mLastDragScreenID = cellScreen.getCellLayout().getScreenId();
        // Items from other sources get a freshly created icon view; items dragged from here reuse
        // the cell view that startDrag detached.
        if (dragObject.getDragSource() != this) {
            onDropFromExternal = onDropFromExternal(cellScreen, dragObject);
        } else {
            View view = mDragInfo.cell;
            onDropFromExternal = cellScreen.onDrop(dragObject, view);
            // After a successful move to another screen, the screen the item came from is laid out
            // again so its cells close up.
            if (onDropFromExternal && dragObject.getDragInfo().screenId != mDragInfo.screenId) {
                CellScreen cellScreenInner = getCellScreen(getScreenIndexById(mDragInfo.screenId));
                if (cellScreenInner != null) {
                    cellScreenInner.updateLayout();
                }
            }
            // If the drag view never drew or the cell view was not re-parented by the drop, the
            // view is shown at once; otherwise the drag view animates into it.
            if (!dragObject.getDragView().hasDrawn() || view.getParent() == null) {
                view.setVisibility(View.VISIBLE);
            } else if (view.getParent() != null) {
                dragObject.getDragView().setAnimateTarget(view);
            }
        }
        // The result of either branch decides the failure toast and the folder-exit tracking
        // below.
        if (!onDropFromExternal) {
            Utilities.showImprovedToast(getContext(), R.string.no_space_toast, 0);
        }
        if (onDropFromExternal && dragObject.getDragInfo() instanceof ShortcutInfo) {
            HybridController.trackMoveOutsideFolder((ShortcutInfo) dragObject.getDragInfo());
        }
        return onDropFromExternal;
    }

    /**
     * Returns whether the screen accepted a new icon for the dragged item; only an accepted icon
     * gets haptics disabled and becomes the drag view's animation target.
     */
    private boolean onDropFromExternal(CellScreen currentScreen, DragObject dragObject) {
        ItemInfo dragInfo = dragObject.getDragInfo();
        CellLayout cellLayout = currentScreen.getCellLayout();
        if (dragObject.getDragInfo() instanceof ShortcutInfo) {
            ((ShortcutInfo) dragObject.getDragInfo()).setBuddyIconView(null, null);
        }
        View createDesktopIcon = IIcon.Impl.instance.createDesktopIcon(cellLayout, dragObject.getDragInfo());
        // Kept hidden while the screen places it.
        createDesktopIcon.setVisibility(View.INVISIBLE);
        boolean onDrop = currentScreen.onDrop(dragObject, createDesktopIcon);
        if (!onDrop) {
            createDesktopIcon = null;
        }
        if (createDesktopIcon != null) {
            createDesktopIcon.setHapticFeedbackEnabled(false);
            // When the item already belonged to this workspace, the screen it names is laid out
            // again.
            if (dragInfo.container == getContainerId() && getCellScreen(getScreenIndexById(dragInfo.screenId)) != null) {
                getCellScreen(getScreenIndexById(dragInfo.screenId)).updateLayout();
            }
            DragView dragView = dragObject.getDragView();
            if (createDesktopIcon.getParent() != null) {
                dragView.setAnimateTarget(createDesktopIcon);
            }
        }
        return onDrop;
    }

    @Override
    public void onDropCompleted() {
        // A null screen, which occurs when mLastDragScreenID is -1 or names no screen, skips the
        // relayout.
        CellScreen lastDragScreen = getLastDragScreen();
        if (lastDragScreen != null) {
            lastDragScreen.getCellLayout().requestLayout();
        }
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        // Only acceptable drags update hover state. Moving from screen id 3 to id 5 sends
        // onDragExit to screen 3 and onDragEnter to screen 5, then records 5, so each screen sees
        // enter and exit in pairs.
        if (acceptDrop(dragObject)) {
            CellScreen currentCellScreen = getCurrentCellScreen();
            if (currentCellScreen == null) {
                return;
            }
            CellLayout cellLayout = currentCellScreen.getCellLayout();
            if (mLastDragScreenID != currentCellScreen.getCellLayout().getScreenId()) {
                // -1 means no screen was hovered yet, so there is nothing to exit.
                if (mLastDragScreenID != -1) {
                    CellScreen lastDragScreen = getLastDragScreen();
                    if (lastDragScreen != null) {
                        lastDragScreen.onDragExit(dragObject);
                    }
                }
                currentCellScreen.onDragEnter(dragObject);
                mLastDragScreenID = cellLayout.getScreenId();
            }
            currentCellScreen.onDragOver(dragObject);
        }
    }

    @Override
    public void onDragExit(IDragObject dragObject) {
        // The previously hovered screen is exited only when it differs from the current one; the
        // current screen is always exited after the state is reset to -1.
        if (mLastDragScreenID != -1 && mLastDragScreenID !=
                getCurrentCellLayout().getScreenId()) {
            getLastDragScreen().onDragExit(dragObject);
        }
        mLastDragScreenID = -1;
        getCurrentCellScreen().onDragExit(dragObject);
    }

    @Override
    public void onDragCompleted(DropTarget dropTarget, IDragObject iDragObject) {
        DragObject dragObject = (DragObject) iDragObject;
        // Acts only when the drag ended on a target outside the launchpad and every drop
        // succeeded; otherwise the launchpad already holds the item.
        if (dropTarget == null || DragUtil.isInLaunchpad(dropTarget) || dragObject == null
                || !dragObject.isAllDropedSuccess()) {
            return;
        }
        ItemInfo dragInfo = dragObject.getDragInfo();
        if (dragInfo == null) {
            Log.i("Launcher.AllAppsWorkspace", "onDragCompleted: do nothing!!!");
            return;
        }
        if (dragInfo instanceof ShortcutInfo) {
            ((ShortcutInfo) dragInfo).setBuddyIconView(null, null);
        }
        // The item is saved to the database first. A new 1x1 icon is then put back at its recorded
        // screen and cell, so the launchpad keeps showing it.
        mLauncher.getModel().updateItemInDatabase(mLauncher, dragInfo);
        CellLayout currentCellLayout = getCurrentCellLayout();
        addInScreen(IIcon.Impl.instance.createDesktopIcon(currentCellLayout, dragInfo),
                dragInfo.screenId, dragInfo.cellX, dragInfo.cellY, 1, 1);
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        // Drops are refused while pages scroll, for items without info or outside the launchpad,
        // and for spans larger than the device grid.
        if (isScrolling()) {
            return false;
        }
        ItemInfo dragInfo = (ItemInfo) dragObject.getDragInfo();
        if (dragInfo == null) {
            return false;
        }
        if (!DragUtil.isInLaunchpad(dragInfo)) {
            return false;
        }
        if (dragInfo.spanX > DeviceConfig.getCellCountX()
                || dragInfo.spanY > DeviceConfig.getCellCountY() || isScrolling()) {
            return false;
        }
        return true;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }

    @Override
    public String getDropAnnounceForAccessibility(IDragObject iDragObject) {
        DragObject dragObject = (DragObject) iDragObject;
        // Passes the screen position, then cellY, then cellX, each made one-based: screen index 0
        // with cellY 2 and cellX 4 gives 1, 3 and 5.
        return getResources().getString(R.string.announce_for_drop_workspace,
                getScreenIndexById(dragObject.getDragInfo().screenId) + 1,
                dragObject.getDragInfo().cellY + 1,
                dragObject.getDragInfo().cellX + 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page indicator is no screen, so it sits in the parent, over this view's bottom.
        if (mScreenSeekBar.getParent() == null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(mScreenSeekBar);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While the workspace is locked, a folder is showing or the search edge is showing, this
        // view never steals the gesture from its children.
        if (mLauncher.isWorkspaceLocked() || mAllAppsController.isFolderShowing()
                || mLauncher.isSearchEdgeShowing()) {
            return false;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        ScreenView.SavedState savedState = (ScreenView.SavedState) super.onSaveInstanceState();
        // Stores the shown page so it is restored with the saved state.
        savedState.currentScreen = mCurrentScreenIndex;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every event while all-apps is closing, so nothing underneath reacts.
        if (mAllAppsController.isAllAppsClosing()) {
            return true;
        }
        // Once the pages scroll, an open folder closes.
        boolean handled = super.onTouchEvent(motionEvent);
        // Any touch state other than rest means the pages are moving, which closes an open folder
        // with animation.
        if (getTouchState() != TOUCH_STATE_REST && mAllAppsController.isFolderShowing()) {
            mAllAppsController.closeFolder(true);
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        BoostHelper.getInstance().bindCore(this, 200);
        int actionMasked = motionEvent.getActionMasked();
        // Returning false on ACTION_DOWN while locked makes the framework skip the rest of that
        // gesture for this view; otherwise all screens may draw again, not just the current one.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (!mLauncher.isWorkspaceLocked()) {
                mOnlyDrawCurrentScreen = false;
            } else {
                Log.e("Launcher.AllAppsWorkspace", "ignore touch event workspace is locked");
                return false;
            }
        }
        // While a folder shows, no event reaches the pages.
        if (mAllAppsController.isFolderShowing()) {
            return false;
        }
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Widget animation threads pause on touch down and resume on up or cancel unless
                // the touch state is 1, which leaves them paused then.
                MamlUtils.setGlobalThreadPause(true);
                Log.d("Launcher.AllAppsWorkspace", "AllAppsWorkspace touch down");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTouchState() != 1) {
                    MamlUtils.setGlobalThreadPause(false);
                }
                Log.d("Launcher.AllAppsWorkspace", "AllAppsWorkspace touch up or cancel");
                break;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        // Puts the dragged content view back on the layout of the item's own screen, re-links a
        // shortcut to it when it is a different icon view, and lets the drag view animate into it.
        // The item's pending state finishes when the drag view is removed.
        ItemInfo itemInfo = (ItemInfo) dragObject.getDragInfo();
        DragView dragView = (DragView) dragObject.getDragView();
        View dragChild = dragView.getContent();
        CellLayout cellLayout = getCellLayout(getScreenIndexById(itemInfo.screenId));
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            if (shortcutInfo.getBuddyIconView() != dragChild && dragChild instanceof IShortcutIcon) {
                shortcutInfo.setBuddyIconView((IShortcutIcon) dragChild, cellLayout);
            }
        }
        cellLayout.addView(dragChild, -1, dragChild.getLayoutParams());
        dragView.setAnimateTarget(dragChild);
        dragView.setOnRemoveCallback(itemInfo::finishPending);
    }

    @Override
    public void onDragStart(DragSource[] sources, DragObject dragObject) {
        if (dragObject.getDragInfo() == null) {
            return;
        }
        // When the shortcut menu can show, no screen is added yet; the shortcut-menu callbacks
        // below add it once the drag passes the threshold or a second pointer lands.
        if (ShortcutMenuManager.canShowShortcutMenu(dragObject)) {
            return;
        }
        insertNewScreenIfNeed(dragObject);
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        if (dragObject.getDragInfo() == null) {
            return;
        }
        // A trailing screen left empty by the drag goes again.
        CellLayout last = getCellLayout(getScreenCount() - 1);
        // Only the last screen is checked, and a sole screen is kept even when empty; a last
        // occupied index below 0 means no cell is used.
        if (getScreenCount() > 1 && last.getLastOccupiedIndex() < 0) {
            bindScreenRemoved(last.getScreenId());
        }
    }

    /** Adds an empty last screen for the drag to go to, unless the last screen is empty already. */
    private void insertNewScreenIfNeed(DragObject dragObject) {
        CellLayout last = getCellLayout(getScreenCount() - 1);
        // No screen at all, or an already empty last screen, adds nothing, so repeated calls in
        // one drag do not stack empty pages.
        if (last != null && last.getLastOccupiedIndex() >= 0) {
            bindScreenAdded(nextScreenId(), getDefaultScreenType(), getScreenCount());
        }
    }

    /**
     * One more than the largest id in the screen order, never less than 1: ids 1, 4 and 2 give 5,
     * and an empty order gives 1.
     */
    private long nextScreenId() {
        long screenId = 1;
        for (long id : mScreenIdsInOrder) {
            screenId = Math.max(screenId, id + 1);
        }
        return screenId;
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(DragObject dragObject) {
        // Items outside the launchpad get no extra screen.
        if (!DragUtil.isInLaunchpad(dragObject.getDragInfo())) {
            return;
        }
        insertNewScreenIfNeed(dragObject);
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(DragObject dragObject) {
        // A second pointer while the shortcut menu shows is handled like passing the drag
        // threshold.
        onDragOverThresholdWhenShortcutMenuShowing(dragObject);
    }

    @Override
    public void onDeviceProfileChanged() {
        // The indicator is re-measured and every screen is told about the change, since the grid
        // metrics may differ.
        loadIndicatorMarginBottom();
        for (int i = 0; i < getScreenCount(); i++) {
            CellScreen cellScreenInner = getCellScreen(i);
            if (cellScreenInner != null) {
                cellScreenInner.onScreenOrientationChanged();
            }
        }
    }

    /**
     * Removes the screen views and empties the id order together so the two stay consistent.
     */
    public void clearScreens() {
        removeAllScreens();
        mScreenIdsInOrder.clear();
    }

    public void addInScreen(View child, long screenId, int cellX, int cellY, int spanX, int spanY) {
        // Appends the view; the three flags stay false.
        addInScreen(child, screenId, cellX, cellY, spanX, spanY, false, false, false);
    }

    /** Puts the view at its cell on the screen with that id, making the screen when it is missing. */
    public void addInScreen(View child, long screenId, int cellX, int cellY, int spanX, int spanY,
                            boolean insert, boolean fromLoading, boolean waitInIdle) {
        CellLayout cellLayout = getCellLayoutById(screenId);
        if (cellLayout == null) {
            // A missing screen is created with the requested id and appended at the end.
            cellLayout = generateEmptyCellScreen(screenId, getScreenCount()).getCellLayout();
        }
        // A view can have only one parent, so it is detached before being added again.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        // insert puts the view first among the layout's children; otherwise it goes last.
        if (insert) {
            cellLayout.addView(child, 0, lp);
        } else {
            cellLayout.addView(child, lp);
        }
    }

    public void onScreenSizeChanged() {
        for (int i = 0; i < getScreenCount(); i++) {
            // Each screen is laid out again before this view re-measures.
            getCellScreen(i).updateLayout();
        }
        requestLayout();
    }

    public void removeShortcuts(List<? extends ShortcutInfo> shortcuts) {
        // Shortcuts whose screen no longer exists are skipped, so the launcher's fill-empty and
        // recent-cache cleanup runs only for those actually removed.
        for (ShortcutInfo shortcut : shortcuts) {
            CellLayout cellLayout = getCellLayoutById(shortcut.screenId);
            if (cellLayout != null) {
                cellLayout.removeChild(shortcut);
                mLauncher.fillEmpty(shortcut);
                mLauncher.removeHotSeatsRecentCache(shortcut);
            }
        }
    }

    public void startDrag(CellLayout.CellInfo cellInfo) {
        // Drags start only in launchpad state and never while a folder is showing.
        if (!mLauncher.isInState(LauncherState.LAUNCHPAD_STATE)) {
            return;
        }
        View view = cellInfo.cell;
        if (!mAllAppsController.isFolderShowing()) {
            mDragInfo = cellInfo;
            view.clearFocus();
            view.setPressed(false);
            // The view leaves the current page only when the drag controller actually started the
            // drag; onDrop or onDropBack later re-adds it.
            if (getDragController().startDrag(view, true, this, 0)) {
                getCurrentCellLayout().removeView(view);
            }
            invalidate();
        }
    }

    @Override
    public int snapToScreen(int whichScreen, int duration, boolean immediate) {
        // Clamps the target into range: with 5 screens, 7 becomes 4 and -1 becomes 0; with no
        // screens the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
        mNextScreenIndex = whichScreen;
        View focusedChild = getFocusedChild();
        // Focus is cleared from the page being left so it does not stay on an off-screen child.
        if (focusedChild != null && whichScreen != mCurrentScreenIndex && focusedChild == getScreen(mCurrentScreenIndex)) {
            focusedChild.clearFocus();
        }
        mAllAppsController.skipAllAppsAnimation();
        return super.snapToScreen(whichScreen, duration, immediate);
    }

    @Override
    public void onDropAnimationFinish() {
        requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        // The controller is notified before each scroll step is applied.
        mAllAppsController.onWorkspaceScroll();
        super.scrollTo(x, y);
    }

    public void onWallpaperColorChanged() {
        ((ScreenView.Indicator) mScreenSeekBar).onWallpaperColorChanged();
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect rect) {
        // With no screens nothing can take focus; an open folder takes focus before any page does.
        if (getScreenCount() == 0) {
            return false;
        }
        View currentOpenedFolder = mAllAppsController.getCurrentOpenedFolder();
        if (currentOpenedFolder != null) {
            return currentOpenedFolder.requestFocus(direction, rect);
        }
        return super.onRequestFocusInDescendants(direction, rect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While a folder is open, the pages contribute no focusable views.
        if (mAllAppsController.getCurrentOpenedFolder() == null && getCurrentScreen() != null) {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    public int getDefaultScreenType() {
        return 100;
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        // Null means no other target takes drops on this view's behalf.
        return null;
    }

    public void setAllAppsController(AllAppsController allAppsController) {
        mAllAppsController = allAppsController;
    }

    // Container id of items placed directly on the all-apps workspace
    @Override
    public long getContainerId() {
        // The same value marks workspace items in isPosValidate.
        return -104L;
    }

    @Override
    public DropTarget.OnDropAnnounce getOnDropAnnounce() {
        return this;
    }

    @Override
    public View getHitView() {
        return this;
    }

    public boolean isNoVacantMode() {
        return true;
    }

    public boolean alignIconsWhenDragCompleted(CellLayout cellLayout, DropTarget dropTarget) {
        return true;
    }

    public boolean isPosValidate(ItemInfo item) {
        long container = item.container;
        // A workspace item is valid only when its screen exists and its cells are free. An item in
        // a folder the controller knows is valid, and its screenId is set to -1 as a side effect.
        if (container == -104L) {
            CellLayout cellLayout = getCellLayoutById(item.screenId);
            if (cellLayout != null) {
                return !cellLayout.isCellOccupied(item.cellX, item.cellY,
                        item.spanX, item.spanY);
            }
            return false;
        } else if (!mAllAppsController.isFolderIdInAllAppsValid(container)) {
            return false;
        } else {
            item.screenId = -1L;
            return true;
        }
    }

    public void loadIndicatorMarginBottom() {
        updateSeekBarParams();
    }

    public boolean showSeekBar() {
        // The indicator is wanted only with two or more screens.
        return getScreenCount() > 1;
    }

    public boolean isSecondaryPointerEnable() {
        // A second pointer is honoured only while no folder is showing.
        return !mAllAppsController.isFolderShowing();
    }

    public void onGridChanged() {
        updateSeekBarParams();
    }

    public GridType getGridType() {
        return GridType.GRID_TYPE_IN_ALL_APPS_WORKSPACE;
    }
}
