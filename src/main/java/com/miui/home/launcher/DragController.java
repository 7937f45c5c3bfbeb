/*
 * Runs each drag from start to end. A startDrag, startAutoDrag or autoDrag call builds one
 * DragView per item, from a view's bitmap or a drawable. beginDrag wraps those views in a shared
 * DragObject and tells the drag listeners. Touch events then move the drag views and track the
 * drop target under the pointer. dropOn or cancelDrag walks every drag view of the object before
 * endDrag clears the shared state. mDragging keeps a second drag from starting while one runs, and
 * mDragObject and mLastDropTarget only mean something between beginDrag and endDrag.
 */
package com.miui.home.launcher;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.data.IItemInfo;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;

/**
 * Runs drags: makes drag views of the dragged items, moves them with the pointer over the drag
 * layer, tells the drop target under the pointer when the drag enters, moves over and leaves it,
 * and on release hands the items to the target that accepts them or back to their source.
 */
public class DragController implements IDragController {
    private final BaseLauncher mLauncher;
    private final ViewGroup mDragLayer;
    private final DragControllerCallback mCallback;
    private final String mName;
    /**
     * Drop targets in registration order. findDropTarget scans from the end, so where targets
     * overlap, the one added later (or inserted at a higher index) is hit first. The add methods
     * refuse duplicates.
     */
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    private final ArrayList<com.miui.home.dragdrop.DragListener> mDragListeners = new ArrayList<>();
    private final ArrayList<com.miui.home.dragdrop.DropAnimationListener> mDropAnimationListeners = new ArrayList<>();
    private final ArrayList<ShortcutMenuDragListener> mShortcutMenuDragListeners = new ArrayList<>();
    /**
     * A second list of shortcut-menu listeners, of the other listener type. It is told the same
     * secondary-pointer and threshold events as mShortcutMenuDragListeners, right after that list.
     */
    private final ArrayList<com.miui.home.launcher.shortcuts.ShortcutMenuDragListener> mDragObjectShortcutMenuDragListeners = new ArrayList<>();
    private final ArrayList<ShortcutMenuStateProvider> mShortcutMenuStateProviders = new ArrayList<>();
    /**
     * Scratch buffers reused by hit tests and layout lookups; their contents are meaningful only
     * right after they are filled.
     */
    private final Rect mTmpRect = new Rect();
    private final int[] mTmpLoc = new int[2];
    /**
     * The drag in progress. beginDrag sets it and endDrag clears it last, so it is null whenever
     * mDragging is false.
     */
    private DragObject mDragObject;
    /**
     * The first drag view of the current drag, set by beginDrag. setDragObjectDragView may replace
     * it, and endDrag leaves it as it is.
     */
    private DragView mDragObjectDragView;
    /**
     * The target that last got onDragEnter. It is sent onDragExit when the pointer leaves, and it
     * serves as the fallback when the release point hits no target.
     */
    private DropTarget mLastDropTarget;
    private boolean mDragging;
    /**
     * Where the pointer was on the first move of the current drag. beginDrag resets it to null, so
     * the slop distance is measured afresh for each drag.
     */
    private android.graphics.Point mMenuMoveStart;
    private View mScrollView;
    private View mMoveTarget;
    /**
     * When set, drag views are drawn in this owner ahead of the launcher's container and the drag
     * layer.
     */
    private ViewGroup mLaptopDragViewOwner;
    /**
     * Both assistant flags are cleared by endDrag, so they hold only for one drag.
     */
    private boolean mDraggingToAssistant;
    private boolean mDraggingFromAssistant;

    public DragController(BaseLauncher launcher, DragLayer dragLayer) {
        // The launcher's own controller has no callback, so edge paging measures the scroll view
        // or the drag layer instead of a reported screen width.
        this(launcher, dragLayer, null, "Launcher DragController");
    }

    /** A controller for drags inside another owner (the dock), which tells it the screen size. */
    public DragController(BaseLauncher launcher, ViewGroup dragViewOwner, DragControllerCallback callback, String name) {
        mLauncher = launcher;
        mDragLayer = dragViewOwner;
        mCallback = callback;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    /** The owner the drag views are drawn in. */
    private ViewGroup getDragViewOwner() {
        // Chooses the owner in priority order: the laptop owner, then the launcher's container,
        // then the drag layer as the last fallback.
        if (mLaptopDragViewOwner != null) {
            return mLaptopDragViewOwner;
        }
        ViewGroup container = mLauncher.getDragViewContainer();
        return container != null ? container : mDragLayer;
    }

    public ViewGroup getDockDragViewOwner() {
        return mLaptopDragViewOwner;
    }

    public void setLaptopDragViewOwner(ViewGroup owner) {
        mLaptopDragViewOwner = owner;
    }

    public void setScrollView(View scrollView) {
        mScrollView = scrollView;
    }

    public void setMoveTarget(View moveTarget) {
        mMoveTarget = moveTarget;
    }

    // ---- listeners and targets ----

    @Override
    public void addDropTarget(int index, DropTarget target) {
        // The index is clamped to the list size, so an index past the end appends rather than
        // throws. For example, index 5 with 2 targets inserts at position 2.
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(Math.min(index, mDropTargets.size()), target);
        }
    }

    @Override
    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    @Override
    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    @Override
    public void addDragListener(com.miui.home.dragdrop.DragListener listener) {
        if (!mDragListeners.contains(listener)) {
            mDragListeners.add(listener);
        }
    }

    @Override
    public void removeDragListener(com.miui.home.dragdrop.DragListener listener) {
        mDragListeners.remove(listener);
    }

    public void addDragAnimationListener(com.miui.home.dragdrop.DropAnimationListener listener) {
        if (!mDropAnimationListeners.contains(listener)) {
            mDropAnimationListeners.add(listener);
        }
    }

    public void removeDragAnimationListener(com.miui.home.dragdrop.DropAnimationListener listener) {
        mDropAnimationListeners.remove(listener);
    }

    public void addShortcutMenuDragListener(ShortcutMenuDragListener listener) {
        if (!mShortcutMenuDragListeners.contains(listener)) {
            mShortcutMenuDragListeners.add(listener);
        }
    }

    public void removeShortcutMenuDragListener(ShortcutMenuDragListener listener) {
        mShortcutMenuDragListeners.remove(listener);
    }

    public void addShortcutMenuDragListener(com.miui.home.launcher.shortcuts.ShortcutMenuDragListener listener) {
        if (!mDragObjectShortcutMenuDragListeners.contains(listener)) {
            mDragObjectShortcutMenuDragListeners.add(listener);
        }
    }

    public void removeShortcutMenuDragListener(com.miui.home.launcher.shortcuts.ShortcutMenuDragListener listener) {
        mDragObjectShortcutMenuDragListeners.remove(listener);
    }

    public void addShortcutMenuStateProvider(ShortcutMenuStateProvider provider) {
        if (!mShortcutMenuStateProviders.contains(provider)) {
            mShortcutMenuStateProviders.add(provider);
        }
    }

    public void removeShortcutMenuStateProvider(ShortcutMenuStateProvider provider) {
        mShortcutMenuStateProviders.remove(provider);
    }

    /**
     * Any registered provider in the menu state decides at once. With no provider reporting it, or
     * none registered, the launcher's own state decides.
     */
    private boolean isShortcutMenuShowing() {
        for (ShortcutMenuStateProvider provider : mShortcutMenuStateProviders) {
            if (provider.isInShortcutMenuState()) {
                return true;
            }
        }
        return mLauncher.isInShortcutMenuState();
    }

    // ---- state ----

    @Override
    public boolean isDragging() {
        return mDragging;
    }

    @Override
    public DragObject getCurrentDragObject() {
        return mDragObject;
    }

    public DragView getDragObjectDragView() {
        return mDragObjectDragView;
    }

    public void setDragObjectDragView(DragView dragView) {
        mDragObjectDragView = dragView;
    }

    /**
     * Compares by identity, so only the very same info object in the drag list counts, not an
     * equal copy.
     */
    public boolean isFolderDragging(IFolderInfo info) {
        if (mDragObject == null || info == null) {
            return false;
        }
        for (ItemInfo item : mDragObject.getDragInfoList()) {
            if (item == info) {
                return true;
            }
        }
        return false;
    }

    public boolean isDraggingToAssistant() {
        return mDraggingToAssistant;
    }

    public void setDraggingToAssistant(boolean dragging) {
        mDraggingToAssistant = dragging;
    }

    public boolean isDraggingFromAssistant() {
        return mDraggingFromAssistant;
    }

    public void setDraggingFromAssistant(boolean dragging) {
        mDraggingFromAssistant = dragging;
    }

    // ---- starting ----

    /** A bitmap of the view as drawn now, scaled. */
    public static Bitmap createViewBitmap(View view, float scale) {
        // Each side is truncated to int and kept at least 1, since Bitmap.createBitmap throws on a
        // zero size. A 100x80 view at scale 0.5 gives 50x40, and a view not yet laid out still
        // gives a 1x1 bitmap.
        int width = Math.max(1, (int) (view.getWidth() * scale));
        int height = Math.max(1, (int) (view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the view draw in its own coordinates while filling the smaller
        // bitmap.
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    private static Bitmap createDrawableBitmap(Drawable drawable, float scale) {
        // A drawable without an intrinsic size (reported as -1) counts as 1 pixel, and a
        // non-positive scale counts as 1. A 96-pixel icon at scale 1.5 gives 144 pixels.
        int width = Math.max(1, (int) (Math.max(1, drawable.getIntrinsicWidth()) * (scale > 0 ? scale : 1.0f)));
        int height = Math.max(1, (int) (Math.max(1, drawable.getIntrinsicHeight()) * (scale > 0 ? scale : 1.0f)));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap, so the drawable is stretched to fill it at the scaled size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A stand-in view showing the drawable, tagged with the item, to drag where no view exists. */
    public View createDrawableHolder(Drawable drawable, int x, int y, ItemInfo info) {
        ImageView holder = new ImageView(mLauncher);
        holder.setImageDrawable(drawable);
        holder.setTag(info);
        // Laid out at (x, y) with the drawable's intrinsic size, so the holder has a position and
        // a size without being attached to a parent.
        holder.layout(x, y, x + Math.max(1, drawable.getIntrinsicWidth()), y + Math.max(1, drawable.getIntrinsicHeight()));
        return holder;
    }

    /**
     * A long-pressed view, taken up under the finger: the flag that the dock and the launchpad pass
     * as true doesn't make it a drag without a finger (those start in startAutoDrag and autoDrag),
     * so its item's shortcut menu may open.
     */
    @Override
    public boolean startDrag(View v, boolean autoDrag, DragSource dragSource, int dragAction) {
        // Wraps the view in a one-element array, with scale 1 so the bitmap keeps the view's size,
        // drop action 0 and no shortcut-menu origin.
        return startDrag(new View[]{v}, false, 1.0f, new DragSource[]{dragSource}, dragAction, 0, false);
    }

    @Override
    public boolean startDrag(Drawable image, boolean autoDrag, IItemInfo dragInfo, int dragLocationX, int dragLocationY,
                             float initialDragViewScale, DragSource dragSource, int dragAction) {
        // Refuses while a drag already runs or when the info is not an ItemInfo. The false result
        // tells the caller that nothing was taken up.
        if (mDragging || !(dragInfo instanceof ItemInfo)) {
            return false;
        }
        Bitmap bitmap = createDrawableBitmap(image, initialDragViewScale);
        // Anchors the drag view at the bitmap's center, so the drawable is centered on the given
        // location. It has no content view, so a refused drop has no original view to animate back
        // to.
        DragView dragView = new DragView(getDragViewOwner(), null, bitmap, (ItemInfo) dragInfo,
                bitmap.getWidth() / 2, bitmap.getHeight() / 2, autoDrag, dragSource, this);
        beginDrag(new ItemInfo[]{(ItemInfo) dragInfo}, new DragView[]{dragView}, new DragSource[]{dragSource},
                dragAction, autoDrag, dragLocationX, dragLocationY);
        return true;
    }

    /** Starts dragging the given items' views, each drag view drawn from its view at the scale. */
    public boolean startDrag(ItemInfo[] infos, boolean autoDrag, float scale, DragSource[] sources, int dragAction,
                             int dropAction, boolean fromShortcutMenu) {
        // Each item is looked up on the workspace. An item that is not found leaves a null entry,
        // which makes the view-based startDrag refuse the whole drag.
        View[] views = new View[infos.length];
        for (int i = 0; i < infos.length; i++) {
            views[i] = findViewForItem(infos[i]);
        }
        return startDrag(views, autoDrag, scale, sources, dragAction, dropAction, fromShortcutMenu);
    }

    private View findViewForItem(ItemInfo info) {
        // Searches only the direct children of the cell layout whose id matches the item's
        // screenId, matching each child's tag by identity.
        CellLayout cellLayout = mLauncher.getWorkspace().getCellLayoutById(info.screenId);
        if (cellLayout != null) {
            for (int i = 0; i < cellLayout.getChildCount(); i++) {
                if (cellLayout.getChildAt(i).getTag() == info) {
                    return cellLayout.getChildAt(i);
                }
            }
        }
        return null;
    }

    private boolean startDrag(View[] views, boolean autoDrag, float scale, DragSource[] sources, int dragAction,
                              int dropAction, boolean fromShortcutMenu) {
        // Refuses while a drag already runs, and refuses an empty selection.
        if (mDragging || views.length == 0) {
            return false;
        }
        ItemInfo[] infos = new ItemInfo[views.length];
        DragView[] dragViews = new DragView[views.length];
        ViewGroup owner = getDragViewOwner();
        int touchX = 0;
        int touchY = 0;
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            // One missing or untagged view aborts the whole drag. Views are hidden only after this
            // loop, so an abort leaves every original visible, and any bitmaps already made are
            // dropped.
            if (view == null || !(view.getTag() instanceof ItemInfo)) {
                return false;
            }
            infos[i] = (ItemInfo) view.getTag();
            Bitmap bitmap = createViewBitmap(view, scale);
            getLocationInOwner(view, owner, mTmpLoc);
            // The touch point for the whole drag is the center of the first view's scaled bitmap,
            // in owner coordinates. A view at (40, 300) with a 120x120 bitmap gives (100, 360).
            int centerX = mTmpLoc[0] + bitmap.getWidth() / 2;
            int centerY = mTmpLoc[1] + bitmap.getHeight() / 2;
            if (i == 0) {
                touchX = centerX;
                touchY = centerY;
            }
            // Anchors each drag view at its bitmap's center. When there are fewer sources than
            // views, the last source serves every remaining item.
            dragViews[i] = new DragView(owner, view, bitmap, infos[i], bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    autoDrag, sources[Math.min(i, sources.length - 1)], this);
        }
        // Originals are hidden only once every drag view exists; cancelDrag makes them visible
        // again.
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
        beginDrag(infos, dragViews, sources, dragAction, autoDrag, touchX, touchY);
        // The drop action can only be set here, because the DragObject exists only once beginDrag
        // has returned.
        mDragObject.setDropAction(dropAction);
        return true;
    }

    /**
     * Subtracts the owner's window position from the view's, leaving the view's top-left corner in
     * owner coordinates. A view at (200, 500) in an owner at (0, 80) gives (200, 420).
     */
    private void getLocationInOwner(View view, ViewGroup owner, int[] out) {
        int[] ownerLoc = new int[2];
        view.getLocationInWindow(out);
        owner.getLocationInWindow(ownerLoc);
        out[0] -= ownerLoc[0];
        out[1] -= ownerLoc[1];
    }

    private void beginDrag(ItemInfo[] infos, DragView[] dragViews, DragSource[] sources, int dragAction,
                           boolean autoDrag, int touchX, int touchY) {
        // Listeners run last, so they see a complete drag object that already has its position.
        mDragging = true;
        mMenuMoveStart = null;
        mDragObject = new DragObject(infos, dragViews, sources, dragAction, autoDrag);
        if (dragViews.length > 0) {
            // The offset is the first drag view's anchor point, that is, the pointer's distance
            // from that view's top-left corner.
            mDragObject.setOffset(dragViews[0].getRegistrationX(), dragViews[0].getRegistrationY());
        }
        for (com.miui.home.dragdrop.DropAnimationListener listener : mDropAnimationListeners) {
            mDragObject.addDragAnimationListener(listener);
        }
        // Every drag view is shown at the same touch point, and each view's own anchor decides
        // where its bitmap sits.
        for (DragView dragView : dragViews) {
            dragView.setDragGroup(mDragObject);
            dragView.show(touchX, touchY);
        }
        mDragObjectDragView = dragViews.length > 0 ? dragViews[0] : null;
        mDragObject.setX(touchX);
        mDragObject.setY(touchY);
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without breaking the loop.
        for (com.miui.home.dragdrop.DragListener listener : new ArrayList<>(mDragListeners)) {
            listener.onDragStart(sources, mDragObject);
        }
    }

    /** Drags the views straight to the target and drops them there, without a pointer. */
    public void startAutoDrag(View[] views, DragSource source, DropTarget target, int dragAction, int dropAction) {
        // Every view gets the same source. If the start is refused, nothing is dropped. dropOn
        // runs before this call returns, so the drag has ended by then.
        DragSource[] sources = new DragSource[views.length];
        java.util.Arrays.fill(sources, source);
        if (startDrag(views, true, 1.0f, sources, dragAction, dropAction, false)) {
            dropOn(target);
        }
    }

    public void startAutoDrag(ItemInfo[] infos, DragSource[] sources, DropTarget target, int dragAction, int dropAction) {
        if (startDrag(infos, true, 1.0f, sources, dragAction, dropAction, false)) {
            dropOn(target);
        }
    }

    /** Takes the items up into a drag with no finger; the caller drops them (autoDrop). */
    public void autoDrag(ItemInfo[] infos, DragSource[] sources, int dragAction, int dropAction) {
        // The result is ignored. On success, mDragging stays true until autoDrop or cancelDrag
        // ends the drag.
        startDrag(infos, true, 1.0f, sources, dragAction, dropAction, false);
    }

    /** Drops the current drag on the folder icon. */
    public void autoDrop(IFolderIcon folderIcon) {
        // Does nothing when no drag runs or when the icon is not a DropTarget.
        if (mDragging && folderIcon instanceof DropTarget) {
            dropOn((DropTarget) folderIcon);
        }
    }

    // ---- moving ----

    /** Keys go to the drag while one is in progress. */
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Consumes every key event while dragging and none otherwise; the event's content is not
        // read.
        return mDragging;
    }

    /** A focus move with nowhere to go pages the move target. */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every touch while a drag runs, so child views receive none of them.
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        // Coordinates are truncated to int and treated as drag-layer coordinates; findDropTarget
        // converts them to window coordinates.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger matters only while a shortcut menu shows; otherwise the event is
                // swallowed.
                if (isShortcutMenuShowing()) {
                    for (ShortcutMenuDragListener listener : new ArrayList<>(mShortcutMenuDragListeners)) {
                        listener.onSecondaryPointerDownWhenShortcutMenuShowing(mDragObject);
                    }
                    for (com.miui.home.launcher.shortcuts.ShortcutMenuDragListener listener : new ArrayList<>(mDragObjectShortcutMenuDragListeners)) {
                        listener.onSecondaryPointerDownWhenShortcutMenuShowing(mDragObject);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A final move comes before the drop, so targets get enter, exit and over calls
                // for the release point first.
                handleMoveEvent(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        // Returns true for every event while dragging, including the ones ignored above.
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        // The position is stored before listeners and targets are called, so they read the current
        // point.
        mDragObject.setX(x);
        mDragObject.setY(y);
        for (DragView view : mDragObject.getDragViews()) {
            view.move(x, y);
        }
        // The menu shown for a held icon goes only once the finger moves past the touch slop from where it rested.
        if (mMenuMoveStart == null) {
            mMenuMoveStart = new android.graphics.Point(x, y);
        }
        // Fires on every move beyond the slop, not only on the first. With a slop of 24 pixels, a
        // move to (30, 0) from a rest point of (0, 0) notifies both listener lists.
        if (isShortcutMenuShowing() && Math.hypot(x - mMenuMoveStart.x, y - mMenuMoveStart.y)
                > android.view.ViewConfiguration.get(mLauncher).getScaledTouchSlop()) {
            for (ShortcutMenuDragListener listener : new ArrayList<>(mShortcutMenuDragListeners)) {
                listener.onDragOverThresholdWhenShortcutMenuShowing(mDragObject);
            }
            for (com.miui.home.launcher.shortcuts.ShortcutMenuDragListener listener : new ArrayList<>(mDragObjectShortcutMenuDragListeners)) {
                listener.onDragOverThresholdWhenShortcutMenuShowing(mDragObject);
            }
        }
        scrollMoveTargetIfAtEdge(x);
        DropTarget target = findDropTarget(x, y);
        // Targets are compared by identity. When the target changes, the old one gets its exit
        // before the new one gets its enter.
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            if (target != null) {
                target.onDragEnter(mDragObject);
            }
            mLastDropTarget = target;
        }
        // onDragOver follows on every move, including the move that just entered the target.
        if (target != null) {
            target.onDragOver(mDragObject);
        }
    }

    /** Pages the move target when the pointer reaches the left or right edge of the scroll view. */
    private void scrollMoveTargetIfAtEdge(int x) {
        View bounds = mScrollView != null ? mScrollView : mDragLayer;
        // A callback's screen width takes priority. Without one, the scroll view's width is used,
        // and failing that, the drag layer's. A zero width turns paging off.
        int width = mCallback != null ? mCallback.getScreenWidthForDragController() : bounds.getWidth();
        if (!(mMoveTarget instanceof ScreenView) || width == 0) {
            return;
        }
        ScreenView screenView = (ScreenView) mMoveTarget;
        // The edge band is one twentieth of the width. With a width of 1080 the band is 54 pixels:
        // x below 54 pages back, and x above 1026 pages forward, except on the first or last
        // screen.
        int edge = width / 20;
        // No page change happens while a scroll is already running, so a pointer resting at the
        // edge moves one screen per finished scroll rather than one on every event.
        if (screenView.isScrolling()) {
            return;
        }
        if (x < edge && screenView.getCurrentScreenIndex() > 0) {
            screenView.snapToScreen(screenView.getCurrentScreenIndex() - 1);
        } else if (x > width - edge && screenView.getCurrentScreenIndex() < screenView.getScreenCount() - 1) {
            screenView.snapToScreen(screenView.getCurrentScreenIndex() + 1);
        }
    }

    /** The last-registered enabled target whose hit view is under the point, or its delegate. */
    private DropTarget findDropTarget(int x, int y) {
        int[] ownerLoc = new int[2];
        // Adds the drag layer's window position to the point so it matches the rectangle that
        // getGlobalVisibleRect reports.
        mDragLayer.getLocationInWindow(ownerLoc);
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View hitView = target.getHitView();
            // Disabled targets, and targets whose hit view is missing or hidden, are skipped, so a
            // target behind them can still be found.
            if (!target.isDropEnabled() || hitView == null || !hitView.isShown()) {
                continue;
            }
            hitView.getGlobalVisibleRect(mTmpRect);
            if (mTmpRect.contains(x + ownerLoc[0], y + ownerLoc[1])) {
                // A target may hand the drag to a delegate, which then gets the enter, over and
                // drop calls in its place.
                DropTarget delegate = target.getDropTargetDelegate(mDragObject);
                return delegate != null ? delegate : target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        // A release on no target falls back to the last entered target. When that is null too,
        // every item goes back to its source.
        if (target == null) {
            target = mLastDropTarget;
        }
        dropOn(target);
    }

    /** Gives every dragged item to the target (or back to its source when refused) and ends the drag. */
    private void dropOn(DropTarget target) {
        // Returns at once when no drag is held, for example after the drag has already ended.
        if (mDragObject == null) {
            return;
        }
        DragObject dragObject = mDragObject;
        // When the drop lands on a target other than the last one entered, as with autoDrop, the
        // last one gets its exit first.
        if (mLastDropTarget != null && mLastDropTarget != target) {
            mLastDropTarget.onDragExit(dragObject);
        }
        if (target != null) {
            // onDropStart is called once per drop, before any item is handled.
            target.onDropStart(dragObject);
        }
        // Handles the object's current drag view, then nextDragView advances to the next one. The
        // do-while form runs the body at least once.
        do {
            // onDrop runs only after acceptDrop agrees. A null target refuses every item, and the
            // result is recorded per item.
            boolean accepted = target != null && target.acceptDrop(dragObject) && target.onDrop(dragObject);
            dragObject.setDropResult(accepted);
            DragSource source = dragObject.getDragSource();
            if (accepted) {
                if (source != null) {
                    source.onDragCompleted(target, dragObject);
                }
            } else {
                // A refused item animates back to its original view when it has one.
                DragView dragView = dragObject.getDragView();
                if (dragView != null && dragView.getContent() != null) {
                    dragView.setAnimateTarget(dragView.getContent());
                }
                if (source != null) {
                    source.onDropBack(dragObject);
                }
            }
            // Every item animates, either to where the target placed it or back to its original
            // view.
            DragView dragView = dragObject.getDragView();
            if (dragView != null) {
                dragView.animateToTarget();
            }
        } while (dragObject.nextDragView(false));
        // onDropCompleted is called once, after all items and before endDrag clears the state.
        if (target != null) {
            target.onDropCompleted();
        }
        endDrag();
    }

    /** Package and user of the task that was on top when the drag began. */
    private String mTopRunningTaskPackageName;
    /**
     * -1 means no top task is known.
     */
    private int mTopRunningTaskUserId = -1;
    private boolean mInfoRunningInSplitScreen;

    public void initTopRunningTaskInfo() {
        // Asks for a single task. A null or empty list, or a task without a top activity, leaves
        // the package null; the earlier values are always overwritten.
        java.util.List<android.app.ActivityManager.RunningTaskInfo> tasks =
                com.android.systemui.shared.recents.system.ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(1);
        android.app.ActivityManager.RunningTaskInfo top = tasks == null || tasks.isEmpty() ? null : tasks.get(0);
        mTopRunningTaskPackageName = top == null || top.topActivity == null ? null : top.topActivity.getPackageName();
        mTopRunningTaskUserId = top == null ? -1 : top.userId;
    }

    public String getTopRunningTaskPackageName() {
        return mTopRunningTaskPackageName;
    }

    public int getTopRunningTaskUserId() {
        return mTopRunningTaskUserId;
    }

    /** Records whether the dragged item's app runs in a split-screen task now. */
    public void setInfoRunnningInSplitScreen(ItemInfo info) {
        // Reset first, so every early return reports false.
        mInfoRunningInSplitScreen = false;
        android.content.ComponentName component = info == null ? null : info.getTargetComponent();
        com.android.systemui.shared.recents.system.ActivityManagerWrapper wrapper =
                com.android.systemui.shared.recents.system.ActivityManagerWrapper.getInstance();
        // Only the first three tasks returned by the wrapper are checked.
        java.util.List<android.app.ActivityManager.RunningTaskInfo> tasks = wrapper.getVisibleOrRunningTask(3);
        if (component == null || tasks == null) {
            return;
        }
        for (android.app.ActivityManager.RunningTaskInfo task : tasks) {
            // A match needs the same user, the package of the item's target component, and
            // multi-window mode. The first match stops the search.
            if (task.topActivity != null && task.userId == info.getUserId()
                    && component.getPackageName().equals(task.topActivity.getPackageName())
                    && wrapper.getWindowModeFromTaskInfo(task) == android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
                mInfoRunningInSplitScreen = true;
                return;
            }
        }
    }

    public boolean isInfoRunningInSplitScreen() {
        return mInfoRunningInSplitScreen;
    }

    /**
     * Unlike dropOn, this removes drag views at once without an animation and sends every source
     * onDropBack. Targets get only onDragExit, and no onDrop or onDropCompleted.
     */
    public void cancelDrag() {
        if (!mDragging) {
            return;
        }
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        do {
            DragView dragView = mDragObject.getDragView();
            if (dragView != null) {
                dragView.setCanceledMode();
                if (dragView.getContent() != null) {
                    // Restores the original that startDrag hid.
                    dragView.getContent().setVisibility(View.VISIBLE);
                }
                dragView.removeSelf();
            }
            DragSource source = mDragObject.getDragSource();
            if (source != null) {
                source.onDropBack(mDragObject);
            }
        } while (mDragObject.nextDragView(false));
        endDrag();
    }

    private void endDrag() {
        // The flags are cleared before listeners run, so during onDragEnd isDragging reports false
        // while getCurrentDragObject still returns the ending drag. The object is cleared only
        // after the listeners.
        DragObject dragObject = mDragObject;
        mDragging = false;
        mLastDropTarget = null;
        mDraggingToAssistant = false;
        mDraggingFromAssistant = false;
        for (com.miui.home.dragdrop.DragListener listener : new ArrayList<>(mDragListeners)) {
            listener.onDragEnd(dragObject);
        }
        mDragObject = null;
    }

    /** Redraws the drag views, as after a theme or size change. */
    public void updateDragView() {
        // Does nothing when no drag runs.
        if (mDragObject != null) {
            mDragObject.invalidateDragView();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change ends a running drag as a cancel.
        cancelDrag();
    }

    /** Listener of drag start and end that takes the launcher's own drag object. */
    public interface DragListener extends com.miui.home.dragdrop.DragListener {
        void onDragStart(DragSource[] sources, DragObject dragObject);

        void onDragEnd(DragObject dragObject);

        /**
         * These default bridges cast the generic object to DragObject. This controller passes its
         * own DragObject in both beginDrag and endDrag.
         */
        @Override
        default void onDragStart(DragSource[] sources, IDragObject dragObject) {
            onDragStart(sources, (DragObject) dragObject);
        }

        @Override
        default void onDragEnd(IDragObject dragObject) {
            onDragEnd((DragObject) dragObject);
        }
    }

    /** Told when the drop animation of a drag has finished. */
    public interface DropAnimationListener extends com.miui.home.dragdrop.DropAnimationListener {
    }

    /** Tells the controller how large the screen it drags over is and whether the user is active. */
    public interface DragControllerCallback {
        /**
         * When present, the reported width replaces the measured view width in edge paging.
         */
        int getScreenWidthForDragController();

        int getScreenHeightForDragController();

        boolean isUserActive();
    }

    /** Tells whether a shortcut menu is showing, which changes how a drag over the threshold acts. */
    public interface ShortcutMenuStateProvider {
        boolean isInShortcutMenuState();
    }
}
