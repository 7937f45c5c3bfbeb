/*
 * Manages the launcher's desktop pages on top of BaseWorkspace. Screens are created empty, either
 * from a loaded ScreenInfo list or on demand; on demand, a row with a new id is also written to
 * the screens table on the worker thread. Items go into the CellLayout found by screen id. The
 * placement helpers scan for the first vacant area, starting from the current screen or from
 * screen 0, and findEmptyCell can queue a WaitForAddScreenReadyTask that runs once a screen is
 * added. Entering edit mode or starting a drag may add an empty trailing screen, and the end of a
 * drag removes empty screens again. As a drop target it maps the drag centre to a cell of the
 * current screen, falls back to a free cell, and saves the item's new place through the model.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.GridOccupancyController;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.data.ScreenInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.launcher.common.CurrentIndexMediator;
import com.miui.home.launcher.common.CurrentIndexMediatorImpl;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.LongClickMessage;
import com.miui.home.launcher.fold.ScrollToNextScreenAnimListener;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.model.ScreenRemoveTask;
import com.miui.home.launcher.oldman.QuickCallCellLayout;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.widget.WidgetCell;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.EditStateChangeReason;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;

/**
 * The home screen's pages: binds the loaded screens and their items into cell screens, places new
 * items in free cells, tracks the default screen and the editing modes, and pages on swipes.
 */
public class Workspace extends BaseWorkspace implements DragListener, DropAnimationListener,
        ShortcutMenuDragListener, WallpaperColorChangedListener, DropTarget, DragSource, EventBusHandlerHolder {
    private static final String TAG = "Workspace";
    /** The container id of items on the desktop's screens. */
    public static final long CONTAINER_DESKTOP = -100;
    /**
     * These are the values of mEditMode. Checks here treat any value other than EDIT_MODE_NONE as
     * editing, except checkAllScreensToSelfDelete and scaleCellScreen, which look only for
     * EDIT_MODE_NORMAL.
     */
    public static final int EDIT_MODE_NONE = 7;
    public static final int EDIT_MODE_NORMAL = 8;
    public static final int EDIT_MODE_QUICK = 9;

    /**
     * Public so that other launcher code can ask which screen indexes are current. onScreenChanged
     * keeps it in step, and it is told about resume, pause and detach.
     */
    public CurrentIndexMediator mCurrentIndexMediator;
    private BaseLauncher mLauncher;
    private LauncherOverlay mLauncherOverlay;
    private WorkspaceThumbnailView mThumbnailView;
    private LauncherIndicator mLauncherIndicator;
    /**
     * A one-shot callback; the next setEditMode clears it and then runs it.
     */
    private Runnable mEditingStateChangeFinishRunnable;
    /**
     * A list without duplicates, kept in insertion order by appendScreenTransitionType.
     */
    private final ArrayList<Integer> mScreenTransitionTypes = new ArrayList<>();
    /**
     * The effect most recently set through setTransitionEffect.
     */
    private int mPreviousScreenTransitionType;
    private int mEditMode = EDIT_MODE_NONE;
    private boolean mInEditingModeAnimating;
    private boolean mInLayoutPreviewMode;
    private boolean mHasPerformHapticFeedback;
    private boolean mNeedToWaitToDeleteEmptyScreen;
    private boolean mScrollWholeScreen;
    private boolean mLongClickEnabled = true;
    private boolean mLoading;
    private boolean mShowingTransitionEffectDemo;
    private boolean mPinching;
    private boolean mOverlayDragging;
    private float mEditPinchingScale = 1.0f;
    private float mOverlayScrollProgress;
    /**
     * -1 means no fold default is set; getFoldDefaultScreenId then turns the missing index into 0.
     */
    private long mFoldDefaultScreenId = -1;
    /**
     * The stack trace of the most recent setAlpha call, kept for getLastSetAlphaStackTrace.
     */
    private String mLastSetAlphaStackTrace;
    /**
     * Maps screen id to the screenType it was loaded with; only firstLoadScreens fills it, so
     * screens added later have no entry.
     */
    private final java.util.HashMap<Long, Integer> mScreenTypes = new java.util.HashMap<>();
    /**
     * Tasks waiting for a screen to be added; runPendingScreenTasks drains them after
     * bindScreenAdded or after findEmptyCell adds a screen.
     */
    private final ArrayList<BaseLauncher.WaitForAddScreenReadyTask> mPendingScreenTasks = new ArrayList<>();

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onScreenChanged checks this for null, so screen changes before this assignment are not
        // forwarded to the mediator.
        mCurrentIndexMediator = new CurrentIndexMediatorImpl(this);
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
        // The top padding is taken again from DeviceConfigs each time a launcher is set.
        updateWorkspacePaddingTop();
        // The indicator is created only once, so a second setLauncher keeps the same one;
        // onAttachedToWindow places it into the parent later.
        if (mLauncherIndicator == null) {
            mLauncherIndicator = new LauncherIndicator(getContext());
            setScreenIndicator(mLauncherIndicator);
        }
    }

    public LauncherIndicator getLauncherIndicator() {
        return mLauncherIndicator;
    }

    public void setThumbnailView(WorkspaceThumbnailView thumbnailView) {
        mThumbnailView = thumbnailView;
    }

    public void setLauncherOverlay(LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
    }

    /**
     * The fold large screen shows screens in pairs, so an odd current index moves back to the first
     * screen of its pair. Returns the index the workspace now shows.
     */
    public int calibrateFoldCurrentScreenIndex(int currentIndex, boolean inFoldLargeScreen) {
        // On the paired layout, an odd index moves back one: index 3 becomes 2, and index 4 stays
        // 4. Off that layout the index comes back unchanged and the current screen is not touched.
        if (inFoldLargeScreen && currentIndex % 2 != 0) {
            setCurrentScreen(currentIndex - 1);
            return currentIndex - 1;
        }
        return currentIndex;
    }

    public static float getScreenScaleRatio() {
        return DeviceConfigs.getScreenScaleRatio();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Records the caller of each alpha change, including the dimming in
        // showPressBlackReplaceBlur; the Throwable is only built for its trace and is never
        // thrown.
        mLastSetAlphaStackTrace = Log.getStackTraceString(new Throwable("setAlpha " + alpha));
    }

    public String getLastSetAlphaStackTrace() {
        return mLastSetAlphaStackTrace;
    }

    @Override
    protected void onScreenChanged() {
        super.onScreenChanged();
        // Tells the mediator the new index, with the flag true, after the base class has switched
        // screens.
        if (mCurrentIndexMediator != null) {
            mCurrentIndexMediator.updateIndex(getCurrentScreenIndex(), true);
        }
    }

    // ---- screens ----

    /** Adds the loaded screens in order, each empty, replacing what was there; shows the saved default screen. */
    public void firstLoadScreens(ArrayList<ScreenInfo> screens) {
        // Removing the views and the id order first keeps a reload from appending to the old
        // screens.
        clearScreens();
        for (ScreenInfo info : screens) {
            // Using the current count as the index appends each screen after the previous one,
            // keeping the list's order.
            generateEmptyCellScreen(info.screenId, getScreenCount());
            mScreenTypes.put(info.screenId, info.screenType);
        }
        // The default is the saved id when that screen was loaded, else an existing default, else
        // the first screen. For example, saved id 5 with loaded ids 2 and 3 and no earlier default
        // gives default 2. An earlier default that was not reloaded stays, and then shows screen
        // 0.
        long savedDefaultId = DeviceConfigs.getCurrentDefaultScreenId();
        if (getScreenIndexById(savedDefaultId) != -1) {
            mDefaultScreenId = savedDefaultId;
        } else if (mDefaultScreenId == -1 && !screens.isEmpty()) {
            mDefaultScreenId = screens.get(0).screenId;
        }
        int defaultIndex = getScreenIndexById(mDefaultScreenId);
        // An empty list or an unknown default gives index -1, which Math.max turns into screen 0.
        setCurrentScreen(Math.max(defaultIndex, 0));
    }

    public void startLoading() {
        mLoading = true;
    }

    public void clearScreens() {
        removeAllScreens();
        mScreenIdsInOrder.clear();
    }

    public void bindScreenAdded(long screenId, int index, int size) {
        // Ids already present are skipped, so a repeated bind adds no second screen; the pending
        // tasks run either way.
        if (getScreenIndexById(screenId) == -1) {
            generateEmptyCellScreen(screenId, index);
        }
        runPendingScreenTasks();
    }

    public void bindScreenRemoved(long screenId) {
        // An unknown id passes -1, which skips the screens-table removal in removeScreen.
        removeScreen(getScreenIndexById(screenId));
    }

    /** Adds an empty screen at the index and runs the task once it is there. */
    public void insertNewScreen(int index, BaseLauncher.WaitForAddScreenReadyTask task) {
        // The task runs right away, once the screen exists; it is not put into
        // mPendingScreenTasks.
        generateNewScreen(index);
        if (task != null) {
            task.run();
        }
    }

    /** Adds an empty screen at the index and writes its row, in the screens' order, to the screens table. */
    private CellScreen generateNewScreen(int index) {
        // The id comes from the launcher provider, and the same id is used for the view and for
        // the table row.
        long id = IModel.Companion.getInstance().getLauncherProvider().generateNewId();
        CellScreen screen = generateEmptyCellScreen(id, index);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        ContentResolver resolver = getContext().getContentResolver();
        // Only the _id column is inserted, on the worker thread; the values object and resolver
        // are captured by the lambda before the call returns.
        LauncherModel.runOnWorkerThread(() -> resolver.insert(LauncherSettings.Screens.CONTENT_URI, values));
        // The model gets a copy of the whole id order after the view is added, so the new screen's
        // position is recorded.
        mLauncher.getModel().updateScreens(getContext(), new ArrayList<>(getIndexOrderScreenIds()));
        return screen;
    }

    /** A screen removed from the workspace leaves the screens table too. */
    @Override
    public void removeScreen(int index) {
        // Only a valid index queues the ScreenRemoveTask for the model; super.removeScreen gets
        // the index unchanged in every case.
        if (index >= 0 && index < getScreenCount()) {
            mLauncher.getModel().enqueueModelUpdateTask(new ScreenRemoveTask(getScreenIdByIndex(index)));
        }
        super.removeScreen(index);
    }

    private void runPendingScreenTasks() {
        // Copying and clearing before running means a task that queues another is not run in this
        // pass, and the list is not changed while it is being iterated.
        ArrayList<BaseLauncher.WaitForAddScreenReadyTask> tasks = new ArrayList<>(mPendingScreenTasks);
        mPendingScreenTasks.clear();
        for (BaseLauncher.WaitForAddScreenReadyTask task : tasks) {
            task.run();
        }
    }

    /**
     * Adds a screen when there is none, and while editing or dragging an empty last screen to drop
     * on; outside those a load's trim adds none after the filled ones.
     */
    public void checkInsertNewScreen() {
        // A null last layout, as when there are no screens, always adds a screen at the end.
        CellLayout last = getCellLayout(getScreenCount() - 1);
        // With editing on, the || short-circuits and the drag controller is not read; otherwise
        // mLauncher must already be set.
        boolean editingOrDragging = mEditMode != EDIT_MODE_NONE || mLauncher.getDragController().isDragging();
        // Because && binds tighter than ||, this reads as last == null || (editingOrDragging &&
        // last is not deletable). For example, while editing with a filled last screen one is
        // added; while editing with an empty last screen none is added.
        if (last == null || editingOrDragging && !last.canBeDeleted()) {
            generateNewScreen(getScreenCount());
        }
    }

    public void deleteLastCellLayout() {
        CellLayout last = getCellLayout(getScreenCount() - 1);
        // At least one screen is always kept.
        if (last != null && last.canBeDeleted() && getScreenCount() > 1) {
            removeScreen(getScreenCount() - 1);
        }
    }

    /** Removes every empty screen but one, unless deletion is held back; editing keeps the last, new screen. */
    public void checkAllScreensToSelfDelete() {
        // While deletion is held back nothing is removed; setNeedToWaitToDeleteEmptyScreen(false)
        // releases it.
        if (mNeedToWaitToDeleteEmptyScreen) {
            return;
        }
        // Goes backwards so that removals do not shift indexes still to be visited. In normal
        // editing the last screen is skipped, and the count check stops at one screen. Example:
        // four screens, not editing, with 1 and 3 deletable: i=3 is removed, i=2 kept, i=1
        // removed, leaving two screens.
        for (int i = getScreenCount() - (isInNormalEditingMode() ? 2 : 1); i >= 0 && getScreenCount() > 1; i--) {
            CellLayout cellLayout = getCellLayout(i);
            if (cellLayout != null && cellLayout.canBeDeleted()) {
                removeScreen(i);
            }
        }
    }

    /** The last screen that holds an item, or null when every screen is empty. */
    public CellScreen getLastNotEmptyScreen() {
        // A screen counts as holding an item when its layout's canBeDeleted is false; the search
        // runs from the last screen backwards.
        for (int i = getScreenCount() - 1; i >= 0; i--) {
            CellLayout cellLayout = getCellLayout(i);
            if (cellLayout != null && !cellLayout.canBeDeleted()) {
                return getCellScreen(i);
            }
        }
        return null;
    }

    /** True when no screen waits to be added and empty screens are not held back from removal. */
    public boolean isScreenReady() {
        // A queued task means a screen is still awaited, so both conditions must hold.
        return mPendingScreenTasks.isEmpty() && !mNeedToWaitToDeleteEmptyScreen;
    }

    public void setNeedToWaitToDeleteEmptyScreen(boolean wait) {
        mNeedToWaitToDeleteEmptyScreen = wait;
    }

    public boolean isDefaultScreen(long screenId) {
        return screenId == mDefaultScreenId;
    }

    public boolean isDefaultScreenShowing() {
        return getCurrentScreenId() == mDefaultScreenId;
    }

    public void setDefaultScreenId(Long screenId) {
        // Auto-unboxing: a null Long throws NullPointerException here, as it does in the other
        // Long and Integer overloads below.
        setDefaultScreenId(screenId.longValue());
    }

    public int getFoldDefaultScreenId() {
        // Returns an index: an unset or unknown fold id gives -1, clamped to 0.
        return Math.max(0, getScreenIndexById(mFoldDefaultScreenId));
    }

    public void setFoldDefaultScreenId(Long screenId) {
        mFoldDefaultScreenId = screenId;
    }

    public void moveToDefaultScreen(boolean animate) {
        // Falls back to screen 0 when the default id is not among the loaded screens.
        int index = Math.max(0, getScreenIndexById(mDefaultScreenId));
        if (animate) {
            // snapToScreen scrolls to the screen and fires the scroll-end listeners in
            // computeScroll; setCurrentScreen jumps straight there.
            snapToScreen(index);
        } else {
            setCurrentScreen(index);
        }
    }

    public void setCurrentScreenById(long screenId) {
        int index = getScreenIndexById(screenId);
        // An unknown id is ignored, and the current screen stays.
        if (index >= 0) {
            setCurrentScreen(index);
        }
    }

    public void setCurrentScreenById(Long screenId) {
        setCurrentScreenById(screenId.longValue());
    }

    public int getScreenIndexById(Long screenId) {
        return getScreenIndexById(screenId.longValue());
    }

    public long getScreenIdByIndex(Integer index) {
        return getScreenIdByIndex(index.intValue());
    }

    public boolean isIdInCurrentScreen(long screenId) {
        // The mediator decides membership; an unknown id is passed to it as index -1.
        return mCurrentIndexMediator.isInCurrentScreen(getScreenIndexById(screenId));
    }

    public List<Integer> getCurrentAllScreenIndex() {
        return mCurrentIndexMediator.getCurrentAllScreenIndex();
    }

    public List<Long> getCurrentAllScreenID() {
        return mCurrentIndexMediator.getCurrentAllScreenID();
    }

    public void updateCurrentIndex(int index) {
        setCurrentScreen(index);
    }

    public boolean isInLastScreenIndex() {
        return getCurrentScreenIndex() == getScreenCount() - 1;
    }

    private final ArrayList<ScrollToNextScreenAnimListener> mScrollToNextScreenAnimListeners = new ArrayList<>();

    public void addScrollToNextScreenAnimListener(ScrollToNextScreenAnimListener listener) {
        mScrollToNextScreenAnimListeners.add(listener);
    }

    /** Tells the scroll listeners when a snap to a screen has finished scrolling. */
    @Override
    public void computeScroll() {
        // Read before super advances the scroll. During a snap mNextScreenIndex is not -1, and it
        // returns to -1 when the snap finishes; that change is the moment the listeners are told.
        boolean snapping = mNextScreenIndex != -1;
        super.computeScroll();
        if (snapping && mNextScreenIndex == -1) {
            // Iterating over a copy lets a listener register further listeners during the callback
            // without breaking the loop.
            for (ScrollToNextScreenAnimListener listener : new ArrayList<>(mScrollToNextScreenAnimListeners)) {
                listener.onScrollAnimEnd();
            }
        }
    }

    public CellLayout getCurrentRightCellLayout() {
        return getCellLayout(getCurrentScreenIndex() + 1);
    }

    /** The current screen when an item of the span fits in it, else the first that has room. */
    public CellScreen getCurrentValidDropScreen(int spanX, int spanY) {
        CellLayout current = getCurrentCellLayout();
        // The current screen wins when the span fits there; otherwise the loop scans from screen
        // 0, rechecking the current one too.
        if (current != null && current.findFirstVacantArea(spanX, spanY) != null) {
            return getCurrentCellScreen();
        }
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            if (cellLayout != null && cellLayout.findFirstVacantArea(spanX, spanY) != null) {
                return getCellScreen(i);
            }
        }
        return null;
    }

    public boolean isScreenHasValidArea(int index, int spanX, int spanY) {
        CellLayout cellLayout = getCellLayout(index);
        return cellLayout != null && cellLayout.findFirstVacantArea(spanX, spanY) != null;
    }

    /** The type the current screen was loaded with (0, a plain screen, when unknown). */
    public int getCurrentScreenType() {
        // Screens added after the first load have no entry and report 0.
        Integer type = mScreenTypes.get(getCurrentScreenId());
        return type == null ? 0 : type;
    }

    public int getScreenSnapMaxDuration() {
        // A fixed snap time in milliseconds; the transition demo waits twice this before paging
        // back.
        return 300;
    }

    public boolean isQuickCallScreenShowing() {
        return getCurrentCellLayout() instanceof QuickCallCellLayout;
    }

    // ---- items ----

    public void addInScreen(View child, long screenId, int cellX, int cellY, int spanX, int spanY) {
        addInScreen(child, screenId, cellX, cellY, spanX, spanY, false);
    }

    public void addInScreen(View child, int cellX, int cellY, int spanX, int spanY, long screenId, boolean insert) {
        addInScreen(child, screenId, cellX, cellY, spanX, spanY, insert);
    }

    public void addInScreen(View child, long screenId, int cellX, int cellY, int spanX, int spanY, boolean insert) {
        addInScreen(child, screenId, cellX, cellY, spanX, spanY, insert, false, false);
    }

    /** Puts the view at its cell on the screen with that id, making the screen when it is missing. */
    public void addInScreen(View child, long screenId, int cellX, int cellY, int spanX, int spanY,
                            boolean insert, boolean fromLoading, boolean waitInIdle) {
        // A screen id that is not shown yet gets an empty screen appended at the end; unlike
        // generateNewScreen, this writes no row to the screens table.
        CellLayout cellLayout = getCellLayoutById(screenId);
        if (cellLayout == null) {
            cellLayout = generateEmptyCellScreen(screenId, getScreenCount()).getCellLayout();
        }
        // The view is detached from any old parent first, because a view already attached
        // elsewhere cannot be added again (addView throws IllegalStateException).
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        // insert puts the child first in the layout's child order, so it draws beneath its
        // siblings.
        if (insert) {
            cellLayout.addView(child, 0, lp);
        } else {
            cellLayout.addView(child, lp);
        }
    }

    public void addInCurrentScreen(View child, int cellX, int cellY, int spanX, int spanY, boolean insert) {
        addInScreen(child, getCurrentScreenId(), cellX, cellY, spanX, spanY, insert);
    }

    /** Whether the item's cell and span lie free inside the screen it names; an item in a folder keeps its place there. */
    public boolean isPosValidate(ItemInfo item) {
        // Items whose container id is above 0 are accepted without checking cells; desktop items
        // carry CONTAINER_DESKTOP, -100.
        if (item.container > 0) {
            return true;
        }
        CellLayout cellLayout = getCellLayoutById(item.screenId);
        // A screen id with no layout counts as invalid, and so does any overlap with an occupied
        // cell.
        return cellLayout != null && !cellLayout.isCellOccupied(item.cellX, item.cellY, item.spanX, item.spanY);
    }

    /** The first free area for the item, from the current screen on; null (and the task queued) when none. */
    public CellInfo findEmptyCell(ItemInfo item, BaseLauncher.WaitForAddScreenReadyTask task) {
        for (int offset = 0; offset < getScreenCount(); offset++) {
            // The search wraps around from the current screen: with five screens and current
            // screen 3, the order is 3, 4, 0, 1, 2.
            int index = (getCurrentScreenIndex() + offset) % getScreenCount();
            CellLayout cellLayout = getCellLayout(index);
            int[] cell = cellLayout == null ? null : cellLayout.findFirstVacantArea(item.spanX, item.spanY);
            if (cell != null) {
                CellInfo info = new CellInfo();
                info.cellX = cell[0];
                info.cellY = cell[1];
                info.spanX = item.spanX;
                info.spanY = item.spanY;
                // The screen id comes from the layout where room was found, not from the item.
                info.screenId = cellLayout.getScreenId();
                return info;
            }
        }
        // When no screen has room and a task is given, the task is queued first and a screen is
        // added at the end, so runPendingScreenTasks runs it once the screen exists. The call
        // still returns null; without a task nothing is added.
        if (task != null) {
            mPendingScreenTasks.add(task);
            generateNewScreen(getScreenCount());
            runPendingScreenTasks();
        }
        return null;
    }

    /** The first free cells of the screen (or of any screen, when allowed) on the home screen, container -100. */
    public CellLayout.CellInfo findSingleSlot(int spanX, int spanY, long screenId, boolean allowOtherScreens) {
        CellLayout cellLayout = getCellLayoutById(screenId);
        int[] cell = cellLayout == null ? null : cellLayout.findFirstVacantArea(spanX, spanY);
        if (cell == null && allowOtherScreens) {
            // Scans from screen 0, checking the requested screen again, and stops at the first
            // hit; cellLayout is left on the screen where the cell was found, which sets screenId
            // below.
            for (int i = 0; i < getScreenCount() && cell == null; i++) {
                cellLayout = getCellLayout(i);
                cell = cellLayout.findFirstVacantArea(spanX, spanY);
            }
        }
        if (cell == null) {
            return null;
        }
        CellLayout.CellInfo info = new CellLayout.CellInfo();
        info.cellX = cell[0];
        info.cellY = cell[1];
        info.spanX = spanX;
        info.spanY = spanY;
        info.screenId = cellLayout.getScreenId();
        // -100 is CONTAINER_DESKTOP.
        info.container = -100;
        return info;
    }

    /**
     * Moves each later single-cell icon of the deleted item's screen up one place, into the emptied
     * cell (the grid's fill), and saves the icons that moved.
     */
    public void fillEmptyCellAuto(ItemInfo deletedInfo) {
        CellLayout cellLayout = getCellLayoutById(deletedInfo.screenId);
        if (cellLayout == null) {
            return;
        }
        // A separate occupancy grid the size of the screen is built from its item children;
        // background views take no cells.
        GridOccupancyController grid = new GridOccupancyController();
        grid.init(false);
        grid.loadGridConfig(new GridConfig.GridConfigBuilder().setCountX(cellLayout.getCountX())
                .setCountY(cellLayout.getCountY()).build(), false, false, null);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            View child = cellLayout.getChildAt(i);
            if (child.getTag() instanceof ItemInfo && !((CellLayout.LayoutParams) child.getLayoutParams()).isBackground) {
                items.add(child);
                // Each item is marked at the cell its ItemInfo holds.
                grid.updateCellOccupiedMarks(child, (ItemInfo) child.getTag(), false);
            }
        }
        // After the grid fills the emptied cell, the loop below reads the new places from each
        // ItemInfo and compares them with the layout params, which still hold the old cells, to
        // find which items moved.
        grid.fillEmptyCellAuto(deletedInfo.cellX, deletedInfo.cellY);
        for (View item : items) {
            ItemInfo info = (ItemInfo) item.getTag();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            // Only items whose cell changed are moved and saved. For example, if the icon at (2,0)
            // now has (1,0) in its info, lp still says (2,0), so lp is updated and the move is
            // written to the database.
            if (lp.cellX != info.cellX || lp.cellY != info.cellY) {
                lp.cellX = info.cellX;
                lp.cellY = info.cellY;
                mLauncher.getModel().moveItemInDatabase(mLauncher, info, info.container, info.screenId, info.cellX, info.cellY);
            }
        }
        // One layout request after every param has been changed.
        cellLayout.requestLayout();
    }

    /** Moves every single-cell item of each screen up into the first free cells, in reading order. */
    public void alignIconsToTopWithSaveDb() {
        for (int i = 0; i < getScreenCount(); i++) {
            alignIconsToTop(getCellLayout(i));
        }
    }

    private void alignIconsToTop(CellLayout cellLayout) {
        if (cellLayout != null) {
            cellLayout.alignIconsToTopWithSaveDb(true);
        }
    }

    public boolean isCurrentScreenNeedAlignIconsToTop() {
        CellLayout cellLayout = getCurrentCellLayout();
        if (cellLayout == null) {
            return false;
        }
        // A full screen has no free cell, so it needs no aligning.
        int[] firstFree = cellLayout.findFirstVacantArea(1, 1);
        if (firstFree == null) {
            return false;
        }
        // The reading-order index is row times columns plus column. For example, with four
        // columns, a first free cell at column 1, row 2 gives 9; a last occupied index of 11 means
        // an item sits after a gap, so aligning is needed.
        int firstFreeIndex = firstFree[1] * cellLayout.getCountX() + firstFree[0];
        return cellLayout.getLastOccupiedIndex() > firstFreeIndex;
    }

    public void autoFillCurrentScreen() {
        alignIconsToTop(getCurrentCellLayout());
        IconReorganizeMonitor.onReorganizeFinished(getContext());
    }

    public void autoFillAllScreens() {
        alignIconsToTopWithSaveDb();
        IconReorganizeMonitor.onReorganizeFinished(getContext());
    }

    /**
     * Groups each screen's apps by their category (the category data the drawer's categories
     * come from): the apps of one category, two or more on a screen, go into a new folder named
     * after it in the first one's cell; then the screens' icons move up. The built-in categories'
     * packages are filed first, as the drawer's load files them.
     */
    public void autoCategoryAllIcons() {
        ContentResolver resolver = getContext().getContentResolver();
        LauncherCategory.Settings.call(resolver, "update_default_app_category");
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            // LinkedHashMap keeps the order in which categories first appear on the screen, so
            // folders are made in that order.
            LinkedHashMap<Integer, List<View>> byCategory = new LinkedHashMap<>();
            for (int j = 0; j < cellLayout.getChildCount(); j++) {
                View child = cellLayout.getChildAt(j);
                // Only items of itemType 0 that have a package name are grouped.
                if (child.getTag() instanceof ShortcutInfo && ((ShortcutInfo) child.getTag()).itemType == 0
                        && ((ShortcutInfo) child.getTag()).getPackageName() != null) {
                    HashSet<Integer> categories = LauncherCategory.Repository.getAppCategory(resolver,
                            ((ShortcutInfo) child.getTag()).getPackageName());
                    if (!categories.isEmpty()) {
                        // An app in several categories goes under the smallest category id, so
                        // each app joins exactly one group.
                        byCategory.computeIfAbsent(Collections.min(categories), c -> new ArrayList<>()).add(child);
                    }
                }
            }
            for (Map.Entry<Integer, List<View>> group : byCategory.entrySet()) {
                // A category with one app on this screen leaves that app where it is.
                if (group.getValue().size() > 1) {
                    putInNewFolder(cellLayout, group.getValue(), LauncherCategory.Category.getDefaultCategoryName(group.getKey()));
                }
            }
        }
        // After every screen has been grouped, the icons move up to close the gaps the folders
        // left.
        alignIconsToTopWithSaveDb();
        IconReorganizeMonitor.onReorganizeFinished(getContext());
    }

    /** Replaces the app icons by a new folder holding their apps, in the first one's cell, and saves them there. */
    private void putInNewFolder(CellLayout cellLayout, List<View> icons, String title) {
        ItemInfo first = (ItemInfo) icons.get(0).getTag();
        // The first app's place is copied before the loop, which removes every icon, the first one
        // included, and moves its info into the folder.
        long firstScreenId = first.screenId;
        int firstCellX = first.cellX;
        int firstCellY = first.cellY;
        com.miui.home.folder.api.IFolderIcon folderIcon = mLauncher.createNewFolder(first.screenId, first.cellX, first.cellY, title);
        com.miui.home.model.api.IFolderInfo folder = folderIcon.getFolderInfo();
        for (View icon : icons) {
            ShortcutInfo info = (ShortcutInfo) icon.getTag();
            cellLayout.removeView(icon);
            folder.add(info, true, mLauncher.getLauncherMode(), false);
            // Each app is saved with the folder's id as its container.
            mLauncher.getModel().moveItemInDatabase(getContext(), info, folder.getItemInfo().id, info.screenId, info.cellX, 0);
        }
        // The folder icon takes a 1×1 cell at the first app's old place.
        addInScreen(folderIcon.asType(View.class), firstScreenId, firstCellX, firstCellY, 1, 1);
        folder.notifyDataSetChanged();
    }

    public void removeAllEmptyFoldersInCurrentScreen() {
        CellLayout cellLayout = getCurrentCellLayout();
        if (cellLayout == null) {
            return;
        }
        // Going backwards means removeViewAt does not shift children that are still to be visited.
        for (int i = cellLayout.getChildCount() - 1; i >= 0; i--) {
            View child = cellLayout.getChildAt(i);
            if (child instanceof FolderIcon && ((FolderIcon) child).getFolderInfo() != null
                    && ((FolderIcon) child).getFolderInfo().count() == 0) {
                cellLayout.removeViewAt(i);
            }
        }
    }

    public void removeMaMl(MaMlWidgetInfo info) {
        removeItemView(info);
    }

    public void removeServiceDelivery(ItemInfo info) {
        removeItemView(info);
    }

    private void removeItemView(Object info) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            for (int j = cellLayout.getChildCount() - 1; j >= 0; j--) {
                // Matches by identity (==), not equals, and stops after the first match across all
                // screens.
                if (cellLayout.getChildAt(j).getTag() == info) {
                    cellLayout.removeViewAt(j);
                    return;
                }
            }
        }
    }

    /** Changes every screen's grid from the old size to the new one. */
    public void changeCellCount(int oldCountX, int oldCountY, int newCountX, int newCountY, int oldWidgetCountX, int newWidgetCountX) {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellLayout(i).setGridSize(newCountX, newCountY);
        }
    }

    /** The first free area of the span in the screen, or null. */
    public int[] findScreenFirstVacantArea(int spanX, int spanY, CellScreen screen) {
        return screen == null ? null : screen.getCellLayout().findFirstVacantArea(spanX, spanY);
    }

    /**
     * A free place for the span on the screen: the given cell when it is free, else the first free
     * area there, else (when allowed) on another screen; null when there is none.
     */
    public CellLayout.CellInfo findSlot(long screenId, int cellX, int cellY, int spanX, int spanY, boolean allowOtherScreens) {
        CellLayout cellLayout = getCellLayoutById(screenId);
        // The requested cell is used only when the whole span there is free; otherwise
        // findSingleSlot searches the same screen and then, when allowed, all screens from 0.
        if (cellLayout != null && !cellLayout.isCellOccupied(cellX, cellY, spanX, spanY)) {
            CellLayout.CellInfo info = new CellLayout.CellInfo();
            info.cellX = cellX;
            info.cellY = cellY;
            info.spanX = spanX;
            info.spanY = spanY;
            info.screenId = screenId;
            return info;
        }
        return findSingleSlot(spanX, spanY, screenId, allowOtherScreens);
    }

    /** The first free area of the span on any screen, from the first screen on; null when none. */
    public CellInfo getFirstVacantIconArea(int spanX, int spanY) {
        for (int i = 0; i < getScreenCount(); i++) {
            // Unlike findEmptyCell, this always starts at screen 0 and never adds a screen.
            int[] cell = getCellLayout(i).findFirstVacantArea(spanX, spanY);
            if (cell != null) {
                CellInfo info = new CellInfo();
                info.cellX = cell[0];
                info.cellY = cell[1];
                info.spanX = spanX;
                info.spanY = spanY;
                info.screenId = getScreenIdByIndex(i);
                return info;
            }
        }
        return null;
    }

    /** Adds an empty screen at the index for the user to fill in edit mode, shrunk as the other screens are. */
    public void insertNewScreenForEditMode(int index) {
        // The screen is written to the screens table like any new one. The pivot is set before
        // scaleCellScreen, so it shrinks about the same edit-mode point as the others.
        CellScreen screen = generateNewScreen(index);
        screen.setPivotX(screen.getEditModePivotX());
        screen.setPivotY(screen.getEditModePivotY());
        scaleCellScreen();
    }

    /** Which half of a two-screen page the screen is on: 0 left (or single), 1 right. */
    public int calculateFoldScreenSide(int index) {
        // Example: with two visible screens, index 5 gives 1 (right) and index 4 gives 0; with one
        // visible screen, or a negative index, the result is 0.
        return getVisibleRange() > 1 && index >= 0 ? index % getVisibleRange() : 0;
    }

    public void clearAllScreensToast() {
        DragObject.cancelNoSpaceToast();
    }

    public void removeShortcuts(List<ShortcutInfo> shortcuts) {
        for (ShortcutInfo info : shortcuts) {
            removeItemView(info);
        }
    }

    public void removeWidget(LauncherAppWidgetInfo info) {
        removeItemView(info);
    }

    public void removeGadget(com.miui.home.launcher.gadget.GadgetInfo info) {
        removeItemView(info);
    }

    /** Puts a resize frame over the widget, which stays on its own screen, when asked to. */
    public void checkAppWidgetResizeFrameWhenDropOnOriginScreen(CellLayout cellLayout, LauncherWidgetView widgetView, boolean showFrame) {
        if (!showFrame || mLauncher == null || widgetView == null) {
            return;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        // Existing frames are cleared first, so only this widget has one.
        dragLayer.clearAllResizeFrames();
        dragLayer.getWidgetResizeController().addResizeFrame((ItemInfo) widgetView.getTag(), widgetView, cellLayout);
    }

    /** An item that a multi-drag picks up leaves its cell when the drag starts. */
    public void onDragStarted(View view) {
        // Only a view whose parent is a CellLayout is removed; other views are left alone.
        if (view != null && view.getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent()).removeView(view);
        }
    }

    public boolean canScreenMakeRom() {
        CellLayout cellLayout = getCurrentCellLayout();
        // With no current screen this reports no room.
        return cellLayout != null && !cellLayout.isFull();
    }

    // ---- editing ----

    public void setEditMode(int mode, boolean animate, EditStateChangeReason reason) {
        // The field is set first because checkInsertNewScreen reads mEditMode to decide whether to
        // add an empty last screen.
        mEditMode = mode;
        mInEditingModeAnimating = animate;
        if (mode != EDIT_MODE_NONE) {
            checkInsertNewScreen();
        }
        // Example: leaving editing scales every screen to 1; either editing mode scales them to
        // getScreenScaleRatio().
        float scale = mode == EDIT_MODE_NONE ? 1.0f : getScreenScaleRatio();
        for (int i = 0; i < getScreenCount(); i++) {
            CellScreen screen = getCellScreen(i);
            // The pivot is set before scaling, so each screen shrinks about its edit-mode pivot.
            screen.setPivotX(screen.getEditModePivotX());
            screen.setPivotY(screen.getEditModePivotY());
            screen.setScaleX(scale);
            screen.setScaleY(scale);
        }
        // The scale is applied immediately, so the animating flag reads true only during this
        // method.
        mInEditingModeAnimating = false;
        // The runnable is cleared before it runs, so one that sets another callback keeps it for
        // the next call.
        if (mEditingStateChangeFinishRunnable != null) {
            Runnable finish = mEditingStateChangeFinishRunnable;
            mEditingStateChangeFinishRunnable = null;
            finish.run();
        }
    }

    public void setEditingStateChangeFinishRunnable(Runnable runnable) {
        mEditingStateChangeFinishRunnable = runnable;
    }

    public boolean inEditingModeAnimating() {
        return mInEditingModeAnimating;
    }

    public boolean isInNormalEditingMode() {
        return mEditMode == EDIT_MODE_NORMAL;
    }

    public boolean isInQuickEditingMode() {
        return mEditMode == EDIT_MODE_QUICK;
    }

    public boolean isInLayoutPreviewMode() {
        return mInLayoutPreviewMode;
    }

    public void applyPreviewLayout(long screenId, boolean apply) {
        // Switching the mode either way requests a new layout.
        mInLayoutPreviewMode = apply;
        requestLayout();
    }

    public boolean isInDragTargetViewFindPos() {
        return mDragController != null && mDragController.isDragging();
    }

    public boolean needBlurState() {
        return mEditMode != EDIT_MODE_NONE;
    }

    public boolean isPinchingState() {
        return mPinching;
    }

    public float getEditPinchingScale() {
        return mEditPinchingScale;
    }

    public void editPinchingScaleAnimTo(float scale) {
        mEditPinchingScale = scale;
        // The field holds the target scale at once, while each screen animates to it.
        for (int i = 0; i < getScreenCount(); i++) {
            getCellScreen(i).animate().scaleX(scale).scaleY(scale).start();
        }
    }

    public void scaleCellScreen() {
        // Unlike setEditMode, only normal editing shrinks the screens here; quick editing stays at
        // full size.
        float scale = isInNormalEditingMode() ? getScreenScaleRatio() : 1.0f;
        for (int i = 0; i < getScreenCount(); i++) {
            getCellScreen(i).setScaleX(scale);
            getCellScreen(i).setScaleY(scale);
        }
    }

    public void cellScreenAnimSkipToEnd() {
        for (int i = 0; i < getScreenCount(); i++) {
            // Cancelling leaves each screen at its mid-animation scale, so scaleCellScreen then
            // sets the final one.
            getCellScreen(i).animate().cancel();
        }
        scaleCellScreen();
    }

    public boolean hasPerformHapticFeedback() {
        return mHasPerformHapticFeedback;
    }

    public void setHasPerformHapticFeedback(boolean performed) {
        mHasPerformHapticFeedback = performed;
    }

    public void announceSingleCellLayoutCount() {
        // Speaks the screen count as a plain number.
        announceForAccessibility(String.valueOf(getScreenCount()));
    }

    // ---- transition effect ----

    /** Sets the effect the screens use; leaving editing returns to it. */
    public void setTransitionEffect(int type) {
        // Remembered so that getPreviousScreenTransitionType can report it.
        mPreviousScreenTransitionType = type;
        setScreenTransitionType(type);
    }

    public int getPreviousScreenTransitionType() {
        return mPreviousScreenTransitionType;
    }

    public void appendScreenTransitionType(int type) {
        // The int is boxed for contains, so duplicates are found by value.
        if (!mScreenTransitionTypes.contains(type)) {
            mScreenTransitionTypes.add(type);
        }
    }

    public void removeScreenTransitionType(int type) {
        // Integer.valueOf selects remove(Object); remove(int) would treat the type as a list
        // index.
        mScreenTransitionTypes.remove(Integer.valueOf(type));
    }

    /** Shows each transition effect once by paging to the next screen and back. */
    public void autoShowTransitionEffectDemo() {
        // The demo needs a second screen to page to.
        if (getScreenCount() < 2) {
            return;
        }
        mShowingTransitionEffectDemo = true;
        final int start = getCurrentScreenIndex();
        // Pages right, or left from the last screen. For example, with three screens at index 2 it
        // goes to 1 and then back to 2.
        int target = start + 1 < getScreenCount() ? start + 1 : start - 1;
        snapToScreen(target);
        // Returns after twice getScreenSnapMaxDuration(), 600 ms with the value here; the demo
        // flag clears as the return snap starts.
        postDelayed(() -> {
            snapToScreen(start);
            mShowingTransitionEffectDemo = false;
        }, getScreenSnapMaxDuration() * 2L);
    }

    public boolean isShowingTransitionEffectDemo() {
        return mShowingTransitionEffectDemo;
    }

    // ---- quick call ----

    private QuickCallCellLayout getQuickCallCellLayout() {
        // The first quick-call layout from screen 0 on, or null when there is none.
        for (int i = 0; i < getScreenCount(); i++) {
            if (getCellLayout(i) instanceof QuickCallCellLayout) {
                return (QuickCallCellLayout) getCellLayout(i);
            }
        }
        return null;
    }

    public boolean isQuickCallCellLayoutExist() {
        return getQuickCallCellLayout() != null;
    }

    public boolean canAddShortcutToQuickCallCellLayout() {
        CellLayout quickCall = getQuickCallCellLayout();
        // With no quick-call screen there is no room.
        return quickCall != null && !quickCall.isFull();
    }

    public void showAddContactButtonInQuickCallCellLayout() {
        QuickCallCellLayout quickCall = getQuickCallCellLayout();
        if (quickCall != null) {
            quickCall.showAddContactButton();
        }
    }

    public void hideAddContactButtonInQuickCallCellLayout() {
        QuickCallCellLayout quickCall = getQuickCallCellLayout();
        if (quickCall != null) {
            quickCall.hideAddContactButton();
        }
    }

    public void showQuickCallCellLayoutTitle() {
        QuickCallCellLayout quickCall = getQuickCallCellLayout();
        if (quickCall != null) {
            quickCall.showTitle();
        }
    }

    // ---- touch, overlay ----

    public void openLongClick() {
        mLongClickEnabled = true;
    }

    public void closeLongClick() {
        mLongClickEnabled = false;
    }

    /**
     * A long press on a screen: on an item the launcher drags it (in edit mode too), on an empty
     * cell the launcher is asked to edit the desktop, unless long clicks are closed.
     */
    public void performLongClick(CellLayout cellLayout, float rawX, float rawY) {
        if (mLauncher == null) {
            return;
        }
        // A touch cell with a view means an item was pressed; closed long clicks do not block this
        // branch.
        if (cellLayout.getTouchCellInfo() != null && cellLayout.getTouchCellInfo().cell != null) {
            mLauncher.onLongClick(cellLayout);
        } else if (mLongClickEnabled) {
            // On an empty cell, a message carrying the raw touch point is posted on the event bus
            // instead of calling the launcher.
            AsyncTaskExecutorHelper.getEventBus().post(new LongClickMessage(this, rawX, rawY));
        }
    }

    /** Acts as if the current screen were long-pressed, as the launcher's menu key does. */
    public void performFakeLongClick() {
        // Ignored while long clicks are closed or before setLauncher.
        if (mLongClickEnabled && mLauncher != null) {
            mLauncher.onLongClick(this);
        }
    }

    public boolean isTouchStateNotInScroll() {
        return getTouchState() != TOUCH_STATE_SCROLLING;
    }

    public boolean isShowScreenSeekBar() {
        return getScreenIndicator() != null && getScreenIndicator().getVisibility() == VISIBLE;
    }

    /** Whether a swipe always moves a whole screen (fold devices show two at once). */
    public void setScrollWholeScreen(boolean wholeScreen) {
        mScrollWholeScreen = wholeScreen;
    }

    public void refreshScrollBound() {
        requestLayout();
    }

    public void resetScrollZone() {
        finishCurrentGesture();
    }

    public boolean canShowSearchEffect() {
        return !isScrolling() && mEditMode == EDIT_MODE_NONE;
    }

    /** A vertical swipe on the workspace; true when it was handled. */
    public boolean onVerticalGesture(int direction, MotionEvent event) {
        // Handled only when not editing, an overlay is set and no page scroll is running.
        return mEditMode == EDIT_MODE_NONE && mLauncherOverlay != null && !isScrolling();
    }

    public void onVerticalFling(int velocityY, float x, float y) {
        finishCurrentGesture();
    }

    public void onOverlayScrollChanged(float progress) {
        mOverlayScrollProgress = progress;
        // The workspace shifts by its width times the progress; for example, a width of 1080 at
        // 0.25 gives 270 px.
        setTranslationX(getWidth() * progress);
    }

    public void onOverlayOnDragStart() {
        mOverlayDragging = true;
    }

    public void onOverlayOnDragEnd() {
        mOverlayDragging = false;
    }

    public void onOverlayAnimPause() {
        // A hardware layer is used only while the overlay animation runs.
        setLayerType(LAYER_TYPE_NONE, null);
    }

    public void onOverlayAnimResume() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setOnlyDrawCurrentScreen(boolean only) {
        mOnlyDrawCurrentScreen = only;
        for (int i = 0; i < getScreenCount(); i++) {
            // Other screens become INVISIBLE rather than GONE, so they keep their place in the
            // layout.
            getScreen(i).setVisibility(!only || i == getCurrentScreenIndex() ? VISIBLE : INVISIBLE);
        }
    }

    public void showPressBlackReplaceBlur(boolean pressed, boolean shortcutMenuShowing) {
        // Dimmed to 0.8 while pressed, unless the shortcut menu is showing; this goes through
        // setAlpha, so its stack trace is recorded too.
        setAlpha(pressed && !shortcutMenuShowing ? 0.8f : 1.0f);
    }

    public void resetDockAndSearchPivotX() {
        // Float division keeps the half pixel of an odd width.
        setPivotX(getWidth() / 2.0f);
    }

    public void updateAssistantPoints(boolean hide) {
        if (mLauncherIndicator != null) {
            mLauncherIndicator.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }

    public void updateIndicatorPosition(boolean paused) {
        if (mLauncherIndicator != null) {
            mLauncherIndicator.requestLayout();
        }
    }

    public void updateWorkspacePaddingTop() {
        setPadding(getPaddingLeft(), DeviceConfigs.getWorkspacePaddingTop(getContext()), getPaddingRight(), getPaddingBottom());
    }

    public void updateCurrentScreenWallpaperColor() {
        onWallpaperColorChanged();
    }

    public void updateMamlDownloadVisible(int visibility) {
        forEachDesktopIcon(icon -> icon.updateMamlDownloadVisible());
    }

    public void onHighContrastTextStateChanged() {
        forEachDesktopIcon(icon -> icon.getView().invalidate());
    }

    @Override
    public void onWallpaperColorChanged() {
        forEachDesktopIcon(DesktopIcon::onWallpaperColorChanged);
        if (mLauncherIndicator != null) {
            mLauncherIndicator.onWallpaperColorChanged();
        }
    }

    /**
     * Visits only the direct DesktopIcon children of each screen's layout.
     */
    private void forEachDesktopIcon(java.util.function.Consumer<DesktopIcon> action) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            for (int j = 0; j < cellLayout.getChildCount(); j++) {
                if (cellLayout.getChildAt(j) instanceof DesktopIcon) {
                    action.accept((DesktopIcon) cellLayout.getChildAt(j));
                }
            }
        }
    }

    /**
     * Makes a folder from the item under the drag and the dragged item, in the item's cell: the
     * folder icon takes the item's place and the folder holds the item, then the dragged one.
     */
    public com.miui.home.folder.api.IFolderIcon createUserFolderWithDragOverlap(IDragObject dragObject, com.miui.home.data.IShortcutInfo targetInfo) {
        // Returns null without a launcher, or when the target is not an ItemInfo.
        if (mLauncher == null || !(targetInfo instanceof ItemInfo)) {
            return null;
        }
        ItemInfo target = (ItemInfo) targetInfo;
        com.miui.home.folder.api.IFolderIcon folderIcon = mLauncher.createNewFolder(target.screenId, target.cellX, target.cellY);
        CellLayout cellLayout = getCellLayout(getScreenIndexById(target.screenId));
        // The target's old view is found by its tag and removed before the folder takes its cell.
        View targetView = cellLayout == null ? null : cellLayout.findViewWithTag(target);
        if (targetView != null) {
            cellLayout.removeView(targetView);
        }
        View folderView = folderIcon.asType(View.class);
        com.miui.home.common.utils.ViewUtils.performLayoutNow(folderView);
        addInScreen(folderView, target.screenId, target.cellX, target.cellY, 1, 1);
        // The folder info is read from the new view's tag.
        com.miui.home.model.api.IFolderInfo folder = (com.miui.home.model.api.IFolderInfo) folderView.getTag();
        boolean indicator = com.miui.home.temp_business_api.INewInstallIndicatorController.Companion.getInstance().canFolderShowIndicator();
        // The target is added first and the dragged item second, so the folder keeps them in that
        // order; both use the same new-install indicator flag.
        folder.add(targetInfo, true, mLauncher.getLauncherMode(), indicator);
        folder.add((com.miui.home.data.IShortcutInfo) dragObject.getDragInfo(), true, mLauncher.getLauncherMode(), indicator);
        folder.notifyDataSetChanged();
        // The folder's items are saved after both have been added.
        mLauncher.getModel().updateFolderItems(mLauncher, folder);
        return folderIcon;
    }

    // ---- lifecycle ----

    public void onResume() {
        mCurrentIndexMediator.onResume();
        forEachDesktopIcon(DesktopIcon::onResume);
    }

    public void onPause() {
        mCurrentIndexMediator.onPause();
        forEachDesktopIcon(DesktopIcon::onPause);
    }

    public void onStop() {
        finishCurrentGesture();
    }

    public void onDestroy() {
        // Waiting tasks are dropped, so none run after destroy.
        mPendingScreenTasks.clear();
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        requestLayout();
    }

    public void onScreenSizeChanged() {
        for (int i = 0; i < getScreenCount(); i++) {
            getCellScreen(i).updateLayout();
        }
        requestLayout();
    }

    /** The page indicator sits at the bottom of the layer the workspace is in. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The indicator is added only once: only while it has no parent and the workspace's parent
        // is a ViewGroup. It becomes a sibling of the workspace, anchored at the bottom centre.
        if (mLauncherIndicator != null && mLauncherIndicator.getParent() == null && getParent() instanceof ViewGroup) {
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = DeviceConfigs.getWorkspaceIndicatorMarginBottom();
            ((ViewGroup) getParent()).addView(mLauncherIndicator, lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCurrentIndexMediator.onDetachedFromWindow();
    }

    public void dump(PrintWriter writer) {
        writer.println("Workspace: screens=" + getScreenCount() + " current=" + getCurrentScreenIndex()
                + " default=" + mDefaultScreenId + " editMode=" + mEditMode
                + " order=" + Arrays.toString(mScreenIdsInOrder.toArray()));
    }

    // ---- drag ----

    @Override
    public void onDragStart(DragSource[] dragSources, IDragObject dragObject) {
        // Starting a drag may add an empty last screen to drop on; onDragEnd removes empty screens
        // again.
        checkInsertNewScreen();
    }

    @Override
    public void onDragEnd(IDragObject dragObject) {
        checkAllScreensToSelfDelete();
    }

    @Override
    public void onDropAnimationFinish() {
        requestLayout();
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(IDragObject dragObject) {
        // Closing and then reopening leaves long clicks enabled.
        closeLongClick();
        openLongClick();
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(IDragObject dragObject) {
        finishCurrentGesture();
    }

    // ---- drag source: items dragged off a screen ----

    /** Starts dragging the item of the cell. */
    public void startDrag(CellLayout.CellInfo cellInfo) {
        if (cellInfo != null && cellInfo.cell != null && mDragController != null) {
            // This workspace is passed as the drag source, so onDropBack and onDragCompleted are
            // called here.
            mDragController.startDrag(cellInfo.cell, false, this, 0);
        }
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        if (dragObject.getDragView() != null && dragObject.getDragView().getContent() != null) {
            // The item's view is shown again when the drag returns to where it started.
            dragObject.getDragView().getContent().setVisibility(VISIBLE);
        }
    }

    @Override
    public long getContainerId() {
        return CONTAINER_DESKTOP;
    }

    /** An item dropped elsewhere leaves its cell here. */
    @Override
    public void onDragCompleted(DropTarget target, IDragObject dragObject) {
        // A drop on this workspace is left to onDrop, which moves the view itself.
        if (target == this || dragObject.getDragView() == null) {
            return;
        }
        View view = dragObject.getDragView().getContent();
        // A view dropped on the thumbnail view keeps its cell.
        if (view != null && view.getParent() instanceof CellLayout && !(target instanceof WorkspaceThumbnailView)) {
            ((CellLayout) view.getParent()).removeView(view);
        }
    }

    // ---- drop target: items dropped on the current screen ----

    /** The cell under the dragged item's centre; the point is mapped through the screen's scale while dragging. */
    private int[] getDropCell(IDragObject dragObject, CellLayout cellLayout) {
        int[] cell = new int[2];
        int[] center = dragObject.getCenterPosition();
        // The centre is mapped between the drag layer and the layout's coordinates, so the
        // screen's scale while dragging is accounted for before pointToCell picks the cell.
        com.miui.home.common.utils.ViewUtils.mapCoordInSelfToDescendant(cellLayout, mLauncher.getDragLayer(), center);
        cellLayout.pointToCell(center[0], center[1], cell);
        return cell;
    }

    private View findDropTargetChildAt(CellLayout cellLayout, int[] cell, View ignore) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            View child = cellLayout.getChildAt(i);
            // The ignored view keeps the dragged item from being found under itself.
            if (child != ignore && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                // The start is inclusive and the end exclusive: an item at (1,1) spanning 2×2
                // covers columns and rows 1 and 2, so cell (2,2) hits it and (3,2) does not.
                if (!lp.isBackground && cell[0] >= lp.cellX && cell[0] < lp.cellX + lp.cellHSpan
                        && cell[1] >= lp.cellY && cell[1] < lp.cellY + lp.cellVSpan) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The shortcut icons on the screen shown now, or null while no screen is shown. */
    public List<com.miui.home.icon.IShortcutIcon> getCurrentShowShortcutIcons() {
        CellLayout cellLayout = getCurrentCellLayout();
        return cellLayout == null ? null : com.miui.home.icon.IconUtils.getAllShortcutIconsFromParent(cellLayout);
    }

    @Override
    public boolean isDropEnabled() {
        return getCurrentCellLayout() != null;
    }

    /** A locked layout refuses every drop, telling the user so. */
    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        // Checked first, so a locked layout shows its toast even when the item could not have fit.
        if (Utilities.isDragDisable()) {
            Utilities.showDragDisableToast(mLauncher);
            return false;
        }
        CellLayout cellLayout = getCurrentCellLayout();
        if (cellLayout == null || !(dragObject.getDragInfo() instanceof ItemInfo)) {
            return false;
        }
        ItemInfo info = (ItemInfo) dragObject.getDragInfo();
        int[] cell = getDropCell(dragObject, cellLayout);
        // Accepted when the drop cell is free apart from the item itself, or when the screen has
        // any free area for onDrop to fall back to.
        return !cellLayout.isCellOccupiedExceptItem(cell[0], cell[1], info.spanX, info.spanY, info)
                || cellLayout.findFirstVacantArea(info.spanX, info.spanY) != null;
    }

    /**
     * The free cell nearest after the drop cell in reading order (else before it), where the items
     * after the first of a multi-drag go, so the dragged items land together.
     */
    private int[] findNearestLinearVacantArea(CellLayout cellLayout, int[] dropCell, ItemInfo info) {
        // An occupancy grid of the screen is rebuilt from its item children; background views take
        // no cells.
        GridOccupancyController occupancy = new GridOccupancyController();
        occupancy.init(false);
        occupancy.loadGridConfig(new GridConfig.GridConfigBuilder().setCountX(cellLayout.getCountX())
                .setCountY(cellLayout.getCountY()).build(), false, false, null);
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            View child = cellLayout.getChildAt(i);
            if (child.getTag() instanceof ItemInfo && !((CellLayout.LayoutParams) child.getLayoutParams()).isBackground) {
                occupancy.updateCellOccupiedMarks(child, (ItemInfo) child.getTag(), false);
            }
        }
        // The pixel centre of the drop cell, from the device's cell size and padding. For example,
        // side padding 20, cell width 200 and column 2 give 20 + 400 + 100 = 520.
        int x = DeviceConfig.getWorkspaceCellPaddingSide() + dropCell[0] * DeviceConfig.getCellWidth() + DeviceConfig.getCellWidth() / 2;
        int y = DeviceConfig.getWorkspaceCellPaddingTop() + dropCell[1] * DeviceConfig.getCellHeight() + DeviceConfig.getCellHeight() / 2;
        return occupancy.findNearestLinearVacantArea(x, y, info.spanX, info.spanY,
                cellLayout.getCountX(), cellLayout.getCountY(), false);
    }

    /** Puts the item at the cell under the drop, or the first free one (for the further items of a multi-drag, the nearest free one after it), and saves its new place. */
    @Override
    public boolean onDrop(IDragObject dragObject) {
        CellLayout cellLayout = getCurrentCellLayout();
        ItemInfo info = (ItemInfo) dragObject.getDragInfo();
        int[] cell = getDropCell(dragObject, cellLayout);
        // When another item holds the drop cell, the first object of a drag goes to the first free
        // area, and each later object goes to the free cell nearest the drop cell in reading
        // order.
        if (cellLayout.isCellOccupiedExceptItem(cell[0], cell[1], info.spanX, info.spanY, info)) {
            cell = dragObject.isFirstObject() ? cellLayout.findFirstVacantArea(info.spanX, info.spanY)
                    : findNearestLinearVacantArea(cellLayout, cell, info);
            // With no room, the no-space toast is shown and the drop is refused.
            if (cell == null) {
                dragObject.showNoSpaceToast(false);
                return false;
            }
        }
        long screenId = cellLayout.getScreenId();
        // Cases are tried in order: a new widget, a new gadget from the widgets page, no view, a
        // view from a folder's grid, and otherwise a view moved between cells.
        if (info instanceof LauncherAppWidgetProviderInfo) {
            // A widget taken from the widgets page is a new widget: it is bound and added at the drop cell.
            LauncherAppWidgetProviderInfo provider = (LauncherAppWidgetProviderInfo) info;
            provider.screenId = screenId;
            provider.cellX = cell[0];
            provider.cellY = cell[1];
            mLauncher.addAppWidget(new LauncherAppWidgetInfo(provider.getAppWidgetId(), provider), getCurrentCellScreen());
            return true;
        }
        View view = dragObject.getDragView() == null ? null : dragObject.getDragView().getContent();
        if (view instanceof WidgetCell) {
            // A gadget taken from the widgets page is new: a copy of the page's item is stored and shown at the drop cell.
            mLauncher.addItemToWorkspace(info.clone(), screenId, CONTAINER_DESKTOP, cell[0], cell[1], false, null);
            return true;
        }
        if (view == null) {
            // Without a view, the launcher builds the item's view from its info.
            mLauncher.addItemToWorkspace(info, screenId, CONTAINER_DESKTOP, cell[0], cell[1], false, null);
            return true;
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            // An item of a folder's grid gets an icon of its own here; the grid keeps its views.
            mLauncher.getModel().moveItemInDatabase(mLauncher, info, CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
            mLauncher.addItemToWorkspace(info, screenId, CONTAINER_DESKTOP, cell[0], cell[1], false, null);
            return true;
        }
        // The info is updated before addInScreen and the database write, so both see the new
        // place.
        info.screenId = screenId;
        info.container = CONTAINER_DESKTOP;
        info.cellX = cell[0];
        info.cellY = cell[1];
        addInScreen(view, screenId, cell[0], cell[1], info.spanX, info.spanY);
        view.setVisibility(VISIBLE);
        // The drop animation ends on the placed view.
        dragObject.getDragView().setAnimateTarget(view);
        mLauncher.getModel().moveItemInDatabase(mLauncher, info, CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        return true;
    }

    @Override
    public void onDropStart(IDragObject dragObject) {
        // Drag callbacks go only to the current screen, and none are sent while no screen is
        // shown.
        CellScreen screen = getCurrentCellScreen();
        if (screen != null) {
            screen.onDropStart(dragObject);
        }
    }

    @Override
    public void onDropCompleted() {
        requestLayout();
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
        CellScreen screen = getCurrentCellScreen();
        if (screen != null) {
            screen.onDragEnter(dragObject);
        }
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        CellScreen screen = getCurrentCellScreen();
        if (screen != null) {
            screen.onDragOver(dragObject);
        }
    }

    @Override
    public void onDragExit(IDragObject dragObject) {
        CellScreen screen = getCurrentCellScreen();
        if (screen != null) {
            screen.onDragExit(dragObject);
        }
    }

    /** The icon under the drop when it takes the item itself (to make a folder), else none. */
    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        CellLayout cellLayout = getCurrentCellLayout();
        if (cellLayout == null || Utilities.isDragDisable()) {
            return null;
        }
        View dragged = dragObject.getDragView() == null ? null : dragObject.getDragView().getContent();
        View child = findDropTargetChildAt(cellLayout, getDropCell(dragObject, cellLayout), dragged);
        // The child must take drops and also accept this item; otherwise the workspace itself
        // takes the drop.
        if (child instanceof DropTarget && ((DropTarget) child).isDropEnabled() && ((DropTarget) child).acceptDrop(dragObject)) {
            return (DropTarget) child;
        }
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

    /** This view itself handles no event bus messages. */
    @Override
    public java.util.List<Object> getEventBusHandlers() {
        return java.util.Collections.emptyList();
    }
}
