/*
 * Hosts the launcher's long-press shortcut menu as an overlay layer. It inflates a ShortcutMenu
 * the first time one is needed, looks up the menu entries for an item in a cancelable task, and
 * binds and shows the result when it arrives. mRequestingItemInfo marks the item whose lookup is
 * in flight. It blocks repeat requests for an equal item and is cleared on success or
 * cancellation, and a request for a different item cancels the older task. Tip and widget-edit
 * menus skip the lookup and bind a one-entry list directly. The layer also drops one touch after
 * some rotation changes, resizes itself on split-screen events, applies blur on layout, and logs
 * layout or invalidation calls made off the main thread.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.AppVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.customview.LauncherFrameLayout;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryMenuUtils;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryUtils;
import com.miui.home.launcher.shortcuts.AllShortcutMenuItems;
import com.miui.home.launcher.shortcuts.ShortcutMenu;
import com.miui.home.launcher.shortcuts.ShortcutMenuItem;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem;
import com.miui.home.library.MiuiHomeLog284Helper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SpringAnimationImpl;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.ArrayList;
import java.util.List;

import miuix.device.DeviceUtils;

/**
 * Implements DragListener so that a finished drag can record analytics for the bound item, and
 * SoscingView so that split-screen events can resize this layer.
 */
public class ShortcutMenuLayer extends LauncherFrameLayout implements DragListener, SoscingView {
    /**
     * Stays null until setupShortcutMenuIfNeed inflates it. The show paths call that method first,
     * and the other accessors check for null.
     */
    private ShortcutMenu mShortcutMenu;
    /**
     * A non-null value means a lookup is in flight (see isRequestingShortcutMenuItems). The check
     * uses equals, so a new request for an equal item is dropped rather than restarted.
     */
    private ItemInfo mRequestingItemInfo;
    /**
     * The last lookup task started. It is cancelled when a lookup for another item starts or when
     * the menu hides.
     */
    private AsyncTask mRequestAppShortcutAsyncTask;
    /**
     * Set by onDisplayRotationChanged and consumed by the next dispatchTouchEvent.
     */
    private boolean mIsNeedSkipTouch = false;
    /**
     * Stack trace of the last setAlpha call whose value fell between 0.49 and 0.61.
     */
    private String mLastAlphaStackTrace = null;
    /**
     * Last alpha that setAlpha recorded, so that a move to 1.0 is logged only once.
     */
    private float lastAlpha = 0f;
    /**
     * Created in the constructor and bound to this layer.
     */
    public SpringAnimationImpl mSpringAnimationImpl;

    public ShortcutMenuLayer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShortcutMenuLayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Builds the shared system menu items. hideShortcutMenu resets them each time the menu
        // hides.
        SystemShortcutMenuItem.createAllSystemShortcutMenuItems();
        this.mSpringAnimationImpl = new SpringAnimationImpl(this);
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return this.mSpringAnimationImpl;
    }

    /**
     * Drag entry point, with guards in this order. A China Mobile device with the item in its
     * white widget list gets nothing. Then ShortcutMenuManager must allow a menu, no menu may
     * already be visible, the first drag info must be non-null, and it must not equal the item
     * already being looked up. Each failed guard only logs.
     */
    public void showShortcutMenu(IDragObject iDragObject) {
        final Context context;
        if (!DeviceConfigs.isChinaMobileDevice() || !ChinaMobileDefaultWorkspaceUtil.isInWhiteWidgetList(iDragObject)) {
            if (!ShortcutMenuManager.canShowShortcutMenu(iDragObject)) {
                Log.d("Launcher.ShortcutMenuLayer", "can not show shortcut menu");
            } else {
                setupShortcutMenuIfNeed();
                if (this.mShortcutMenu.isVisible()) {
                    Log.d("Launcher.ShortcutMenuLayer", "shortcut menu already visible");
                    return;
                }
                ItemInfo dragInfo = (ItemInfo) iDragObject.getDragInfo(0);
                if (dragInfo == null) {
                    Log.d("Launcher.ShortcutMenuLayer", "drag item info is null");
                } else if (dragInfo.equals(this.mRequestingItemInfo)) {
                    Log.d("Launcher.ShortcutMenuLayer", "itemInfo already requesting");
                } else {
                    // This line is reached only for an item different from the one in flight, so
                    // the older task is cancelled and the new item takes over the marker.
                    if (isRequestingShortcutMenuItems()) {
                        AsyncTask asyncTask = this.mRequestAppShortcutAsyncTask;
                        if (asyncTask != null) {
                            Log.d("Launcher.ShortcutMenuLayer", "cancel current requesting");
                            this.mRequestAppShortcutAsyncTask.cancel(true);
                        }
                    }
                    // The marker is set before the task starts, so a repeat long press on the same
                    // item during the lookup is dropped at the equals check above.
                    setRequestingItemInfo(dragInfo);
                    final float[] dragViewLocationInShortcutMenuLayer = getDragViewLocationInShortcutMenuLayer(iDragObject);
                    boolean isShortcutIconShowingMessage = isShortcutIconShowingMessage(iDragObject);
                    final int[] touchPoint = new int[2];
                    // The touch point is the drag view's origin, truncated, plus the drag offsets.
                    // For example, an origin of (100.7, 300.2) with offsets (40, 55) gives (140,
                    // 355).
                    touchPoint[0] = ((int) dragViewLocationInShortcutMenuLayer[0]) + iDragObject.getXOffset();
                    touchPoint[1] = ((int) dragViewLocationInShortcutMenuLayer[1]) + iDragObject.getYOffset();
                    // Read on the calling thread together with the other values, so the callbacks
                    // use a snapshot taken at request time.
                    final int obtainCellWidth = obtainCellWidth(dragInfo);
                    context = this.mContext;
                    final ItemInfo itemInfo = dragInfo;
                    // The first lambda computes the entries, the second receives them, and the
                    // third runs if the task is cancelled. itemInfo travels into each callback so
                    // that stale results can be matched against the current marker.
                    this.mRequestAppShortcutAsyncTask = AsyncTaskExecutorHelper.execCancelableTaskParallel(
                            voidArr -> {
                                checkServiceDeliverSupport(context, itemInfo);
                                return ShortcutMenuManager.getInstance().getAllShortcutMenuItems(itemInfo);
                            }, allShortcutMenuItems -> onQuerySucceed(itemInfo, allShortcutMenuItems, dragViewLocationInShortcutMenuLayer, isShortcutIconShowingMessage, touchPoint, obtainCellWidth), cancelledItems -> onQueryCancel(itemInfo), null);
                }
            }
        }
    }

    /**
     * Same query as the drag path, but anchored at the view's top-left corner with the view's
     * width as the cell width.
     */
    public void showShortcutMenu(View view, ItemInfo itemInfo) {
        // View entry point. Unlike the drag path, it skips the visibility and permission checks,
        // and a null or equal item returns silently.
        if (itemInfo == null || itemInfo.equals(this.mRequestingItemInfo)) {
            return;
        }
        setupShortcutMenuIfNeed();
        if (isRequestingShortcutMenuItems() && this.mRequestAppShortcutAsyncTask != null) {
            this.mRequestAppShortcutAsyncTask.cancel(true);
        }
        setRequestingItemInfo(itemInfo);
        final int[] location = new int[2];
        // The view's top-left corner in this layer's coordinates. The same array is passed as the
        // touch point, so the anchor and the touch point coincide, and the message flag is always
        // false here.
        ViewUtils.getLocationInParent(view, this, location, true);
        final float[] position = {location[0], location[1]};
        final int cellWidth = view.getWidth();
        final Context context = this.mContext;
        this.mRequestAppShortcutAsyncTask = AsyncTaskExecutorHelper.execCancelableTaskParallel(
                voidArr -> {
                    checkServiceDeliverSupport(context, itemInfo);
                    return ShortcutMenuManager.getInstance().getAllShortcutMenuItems(itemInfo);
                }, allShortcutMenuItems -> onQuerySucceed(itemInfo, allShortcutMenuItems, position, false, location, cellWidth), cancelledItems -> onQueryCancel(itemInfo), null);
    }

    /** Whether the dock's app snapshot preview (the snapshot_layout child, if any) is showing. */
    public boolean isSnapshotLayoutShowing() {
        // Searches this layer's descendants. isShown is also false when the view or any ancestor
        // is not visible.
        View snapshotLayout = findViewById(R.id.snapshot_layout);
        return snapshotLayout != null && snapshotLayout.isShown();
    }

    /** Hides the dock's app snapshot preview, if this layer holds one. */
    public void hideAppSnapshotPreview() {
        View snapshotLayout = findViewById(R.id.snapshot_layout);
        if (snapshotLayout != null) {
            // INVISIBLE keeps the preview's layout space, unlike GONE.
            snapshotLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Runs inside the lookup task. Only items with itemType 23 refresh the static service-delivery
     * flag, and this happens before their entries are fetched.
     */
    private void checkServiceDeliverSupport(Context context, ItemInfo itemInfo) {
        if (!(itemInfo == null || itemInfo.itemType != 23)) {
            ServiceDeliveryMenuUtils.isSupportServiceDelivery = ServiceDeliveryUtils.isSupportServiceDelivery(context);
        }
    }

    private int obtainCellWidth(ItemInfo itemInfo) {
        // Hotseat-list and hotseat-recommend items take the list cell width. Other hotseat items
        // take the hotseat width, and everything else takes the grid width. The list check must
        // come first.
        if (itemInfo.isInHotseatList(Application.getInstance().isInFoldLargeScreen()) || itemInfo.isInHotseatRecommend()) {
            return DeviceConfigs.getHotSeatsListCellWidth();
        }
        return itemInfo.isInHotseat() ? DeviceConfigs.getHotSeatsCellWidth() : DeviceConfigs.getCellWidth();
    }

    public void onDisplayRotationChanged(int rotation) {
        setIsNeedSkipTouch(isNotSupportDiffRotationTouch(rotation));
    }

    /**
     * Always false where horizontal interrupt is supported. Otherwise it is true only when fixed
     * rotation transform is in use and home's rotation differs from the new display rotation.
     */
    private boolean isNotSupportDiffRotationTouch(int rotation) {
        return DeviceConfigs.isSupportHorizontalInterrupt() ? false : DeviceConfig.isUseFixedRotationTransform() && isHomeAndDisplayRotationDiff(rotation);
    }

    private boolean isHomeAndDisplayRotationDiff(int rotation) {
        return RotationHelper.getHomeRotation() != rotation;
    }

    /**
     * Logs every change, including the reset made after a swallowed touch.
     */
    public void setIsNeedSkipTouch(boolean isNeedSkipTouch) {
        this.mIsNeedSkipTouch = isNeedSkipTouch;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isNeedSkipTouch=");
        stringBuilder.append(isNeedSkipTouch);
        Log.d("Launcher.ShortcutMenuLayer", stringBuilder.toString());
    }

    /**
     * When the flag is set, exactly one event is refused and the flag is cleared, so only the
     * first touch after the rotation change is lost.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.mIsNeedSkipTouch) {
            Log.d("Launcher.ShortcutMenuLayer", "don't dispatch touch because mIsNeedSkipTouch");
            setIsNeedSkipTouch(false);
            return false;
        } else if (super.dispatchTouchEvent(motionEvent)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every non-null request also asks the launcher's uninstall controller to preload its delete
     * dialog. Clearing the marker with null does not.
     */
    private void setRequestingItemInfo(ItemInfo itemInfo) {
        this.mRequestingItemInfo = itemInfo;
        if (itemInfo != null) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                launcher.getUninstallController().preloadDeleteDialog(launcher);
            }
        }
    }

    private boolean isRequestingShortcutMenuItems() {
        return this.mRequestingItemInfo != null;
    }

    private void onQueryCancel(ItemInfo itemInfo) {
        Log.e("Launcher.ShortcutMenuLayer", "onQueryCancel:" + itemInfo);
        cancelShortcutMenu(itemInfo, new CancelShortcutMenuReason("onQueryCancel"));
    }

    /**
     * An editing state of 17 is passed to the launcher as 7, and all other states pass unchanged.
     * The marker is cleared only if it still equals this item, so a late cancel from a replaced
     * lookup leaves the newer request in place.
     */
    private void cancelShortcutMenu(ItemInfo itemInfo, CancelShortcutMenuReason cancelShortcutMenuReason) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cancelShortcutMenu reason: ");
        stringBuilder.append(cancelShortcutMenuReason);
        Log.e("Launcher.ShortcutMenuLayer", stringBuilder.toString());
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            int editingState = launcher.getEditingState();
            if (editingState == 17) {
                editingState = 7;
            }
            launcher.cancelShortcutMenu(editingState, cancelShortcutMenuReason);
        }
        if (itemInfo.equals(this.mRequestingItemInfo)) {
            setRequestingItemInfo(null);
        }
    }

    /**
     * A result with zero entries cancels the menu instead of showing it empty.
     */
    private void onQuerySucceed(ItemInfo itemInfo, AllShortcutMenuItems allShortcutMenuItems, float[] dragViewPosition, boolean isYMovedWithoutArrowGap, int[] touchPoint, int cellWidth) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onQuerySucceed:");
        stringBuilder.append(itemInfo);
        Log.e("Launcher.ShortcutMenuLayer", stringBuilder.toString());
        if (allShortcutMenuItems.getAllShortcutMenuItemsSize() <= 0) {
            cancelShortcutMenu(itemInfo, new CancelShortcutMenuReason("The valid items is 0"));
        } else {
            showMenuItems(itemInfo, allShortcutMenuItems, dragViewPosition, isYMovedWithoutArrowGap, touchPoint, cellWidth, false);
        }
    }

    /**
     * Clears the marker before showing, so the same item can be looked up again later. Entries are
     * bound before show, so the menu opens with its content already in place.
     */
    private void showMenuItems(ItemInfo itemInfo, AllShortcutMenuItems allShortcutMenuItems, float[] dragViewPosition, boolean isYMovedWithoutArrowGap, int[] touchPoint, int cellWidth, boolean skipThreeLayerBlur) {
        setRequestingItemInfo(null);
        this.mShortcutMenu.bindShortcut(itemInfo, allShortcutMenuItems);
        this.mShortcutMenu.show(dragViewPosition, isYMovedWithoutArrowGap, touchPoint, cellWidth, skipThreeLayerBlur);
    }

    /**
     * Needs a launcher and a view tagged with an ItemInfo. It sets editing state 17 and shows a
     * one-entry tip menu at once, with no lookup. It passes true to skip the three-layer blur.
     */
    public void showShortcutTip(View view, String tip) {
        if (Application.getLauncher() != null && (view.getTag() instanceof ItemInfo)) {
            Application.getLauncher().setEditingState(17);
            float[] position = new float[2];
            int[] location = new int[2];
            setupShortcutMenuIfNeed();
            ViewUtils.getLocationInParent(view, this, location, true);
            position[0] = location[0];
            position[1] = location[1];
            showMenuItems((ItemInfo) view.getTag(), obtainTipShortcutMenu(tip), position, false, location, view.getWidth(), true);
        }
    }

    /**
     * A fresh holder with the single tip entry in the system list, and no other lists set.
     */
    private AllShortcutMenuItems obtainTipShortcutMenu(String tip) {
        AllShortcutMenuItems allShortcutMenuItems = new AllShortcutMenuItems();
        List<ShortcutMenuItem> arrayList = new ArrayList<>();
        arrayList.add(new SystemShortcutMenuItem.TipMenuItem(tip));
        allShortcutMenuItems.setSystemShortcutMenuItems(arrayList);
        return allShortcutMenuItems;
    }

    /**
     * Same pattern as the tip menu, but it always uses the grid cell width wherever the widget
     * sits, and it keeps the three-layer blur.
     */
    public void showWidgetEditMenu(View view, ItemInfo itemInfo) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && itemInfo != null) {
            launcher.setEditingState(17);
            float[] position = new float[2];
            int[] location = new int[2];
            setupShortcutMenuIfNeed();
            ViewUtils.getLocationInParent(view, this, location, true);
            position[0] = location[0];
            position[1] = location[1];
            showMenuItems(itemInfo, obtainWidgetEditOnlyMenu(), position, false, location, DeviceConfigs.getCellWidth(), false);
        }
    }

    /**
     * A fresh holder with only the widget-edit entry in the widget list.
     */
    private AllShortcutMenuItems obtainWidgetEditOnlyMenu() {
        AllShortcutMenuItems allShortcutMenuItems = new AllShortcutMenuItems();
        List<ShortcutMenuItem> arrayList = new ArrayList<>();
        arrayList.add(SystemShortcutMenuItem.createWidgetEditMenuItem());
        allShortcutMenuItems.setWidgetShortcutMenuItems(arrayList);
        return allShortcutMenuItems;
    }

    /** The drag view's origin in this layer and its scale there: {x, y, scale}. */
    public float[] getDragViewLocationAndScaleInShortcutMenuLayer(View dragView) {
        float[] result = new float[3];
        result[2] = ViewUtils.getDescendantCoordRelativeToAncestor(dragView, this, result, true, true);
        return result;
    }

    /**
     * Only the first drag view is used, and the scale the helper returns is discarded.
     */
    private float[] getDragViewLocationInShortcutMenuLayer(IDragObject iDragObject) {
        float[] location = new float[2];
        ViewUtils.getDescendantCoordRelativeToAncestor(iDragObject.getDragView(0).getView(), this, location, true, true);
        return location;
    }

    /**
     * Casts the first drag view to DragView. The result is true only when its content is a
     * DesktopIcon currently showing its message.
     */
    private boolean isShortcutIconShowingMessage(IDragObject iDragObject) {
        View content = ((DragView) iDragObject.getDragView(0)).getContent();
        return (content instanceof DesktopIcon) && ((DesktopIcon) content).isMessageVisible();
    }

    /**
     * Does nothing if the menu has never been inflated.
     */
    public void setWithoutAnimNextHide() {
        ShortcutMenu shortcutMenu = this.mShortcutMenu;
        if (shortcutMenu != null) {
            shortcutMenu.setWithoutAnimNextHide();
        }
    }

    /**
     * Cancels the in-flight task only while a lookup is flagged. It always drops the task
     * reference and resets the shared system items, then hides the menu if it exists.
     */
    public void hideShortcutMenu(EditStateChangeReason editStateChangeReason) {
        if (isRequestingShortcutMenuItems()) {
            AsyncTask asyncTask = this.mRequestAppShortcutAsyncTask;
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        }
        this.mRequestAppShortcutAsyncTask = null;
        SystemShortcutMenuItem.resetAllSystemShortcutMenuItems();
        ShortcutMenu shortcutMenu = this.mShortcutMenu;
        if (shortcutMenu != null) {
            shortcutMenu.hide(editStateChangeReason);
        }
    }

    public boolean isShortcutMenuVisible() {
        return mShortcutMenu != null && mShortcutMenu.isVisible();
    }

    /** Whether the point, in this layer's coordinates, falls on the visible shortcut menu. */
    public boolean isHitMenu(float x, float y) {
        if (!isShortcutMenuVisible()) {
            return false;
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        mShortcutMenu.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * Null until the menu is inflated.
     */
    public ItemInfo getBindedItemInfo() {
        ShortcutMenu shortcutMenu = this.mShortcutMenu;
        return shortcutMenu == null ? null : shortcutMenu.getBindedItemInfo();
    }

    public void onDragStart(DragSource[] dragSourceArr, IDragObject iDragObject) {
    }

    /**
     * Runs after any drag. If the bound item is a ShortcutInfo with a non-empty package, the
     * method logs it and reports it to analytics, whether or not the menu is showing.
     */
    public void onDragEnd(IDragObject iDragObject) {
        ItemInfo bindedItemInfo = getBindedItemInfo();
        if (bindedItemInfo instanceof ShortcutInfo) {
            String packageName = ((ShortcutInfo) bindedItemInfo).getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("show shortcut menu when drop, pkgName=");
                stringBuilder.append(packageName);
                MiuiHomeLog.log("ShortcutMenu", stringBuilder.toString());
                AnalyticalDataCollector.trackShowingShortcutMenuWhenDropIcon(packageName);
            }
        }
    }

    /**
     * In half split mode, re-applies the layout from the current split event and does not forward
     * the change to the menu.
     */
    public void onScreenSizeChanged() {
        if (DeviceConfig.isInHalfSoscSplitMode()) {
            loadSoscLayout(LauncherSoscController.getInstance().getSoscEvent());
            return;
        }
        ShortcutMenu shortcutMenu = this.mShortcutMenu;
        if (shortcutMenu != null) {
            shortcutMenu.onScreenSizeChanged();
        }
    }

    /**
     * Invalidation from a thread other than the main thread is logged to file at fatal level and
     * to logcat. The exception is built only for its stack trace and is never thrown.
     */
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        if (!checkMainThread()) {
            RuntimeException runtimeException = new RuntimeException("should not invalidate in background thread:" + target);
            MiuiHomeLog284Helper.fileLoggerLevelFatal(getContext(), AppVersionUtils.getAppVersionName(getContext(), getContext().getPackageName()), "Launcher.ShortcutMenuLayer", "invalidate error", runtimeException);
            Log.e("Launcher.ShortcutMenuLayer", "invalidate error", runtimeException);
        }
    }

    /**
     * Every layout request is checked first, and the check only logs, so the request always
     * proceeds.
     */
    public void requestLayout() {
        checkRequestLayoutInWorkerThread();
        super.requestLayout();
    }

    private void checkRequestLayoutInWorkerThread() {
        if (!checkMainThread()) {
            RuntimeException runtimeException = new RuntimeException("should not requestLayout in background thread:");
            Log.e("Launcher.ShortcutMenuLayer", "requestLayout error", runtimeException);
            MiuiHomeLog284Helper.fileLoggerLevelFatal(getContext(), AppVersionUtils.getAppVersionName(getContext(), getContext().getPackageName()), "Launcher.ShortcutMenuLayer", "requestLayout error", runtimeException);
        }
    }

    /**
     * Compares the current thread's Looper with the main one. A thread with no Looper gets null,
     * so the check fails.
     */
    private boolean checkMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        loadSoscLayout(newEvent);
    }

    /**
     * State 2 leaves the layout untouched, and -1 restores MATCH_PARENT in both directions. Any
     * other state sizes the layer to the event bounds. On a fold device in large-screen mode,
     * state 1 uses Gravity LEFT (3) and other states RIGHT (5); elsewhere state 1 uses TOP (48)
     * and others BOTTOM (80). The pivot is the screen centre, so a 1080x2400 screen gives (540,
     * 1200).
     */
    private void loadSoscLayout(SoscEvent soscEvent) {
        if (soscEvent.state != 2) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (soscEvent.state == -1) {
                layoutParams.width = -1;
                layoutParams.height = -1;
            } else {
                layoutParams.width = soscEvent.bounds.width();
                layoutParams.height = soscEvent.bounds.height();
                if (DeviceConfigs.isInFoldDeviceLargeScreenMode(getContext())) {
                    layoutParams.gravity = soscEvent.state == 1 ? 3 : 5;
                } else {
                    layoutParams.gravity = soscEvent.state == 1 ? 48 : 80;
                }
            }
            setPivotX((float) (DeviceConfigs.getScreenWidth() >> 1));
            setPivotY((float) (DeviceConfigs.getScreenHeight() >> 1));
            requestLayout();
        }
    }

    /**
     * Intercepts only on tablets with a known previous event, and only for a direct switch between
     * states 0 and 1 in either direction.
     */
    public boolean onInterceptSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        if (oldEvent == null || !DeviceUtils.isTablet(getContext())) {
            return false;
        }
        int oldState = oldEvent.state;
        if ((oldState == 0 && newEvent.state == 1) || (oldState == 1 && newEvent.state == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing if the menu has never been inflated.
     */
    public void onDarkModeChanged() {
        ShortcutMenu shortcutMenu = this.mShortcutMenu;
        if (shortcutMenu != null) {
            shortcutMenu.onDarkModeChanged();
        }
    }

    /**
     * Blur is reapplied on every layout pass when supported. On Android V or later without
     * blur-list support, this window is also excluded from and included in the two named blur
     * sources. The container blur radius comes from a dimension resource.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (BlurUtilities.isBlurSupported()) {
            if (AndroidVersionUtils.ATLEAST_V && !BlurUtilities.isSupportSetMiBlurList()) {
                BlurUtilities.setMiBlurWinExc(this, "Wallpaper BBQ wrapper-lock");
                BlurUtilities.setMiBlurWinInc(this, "Wallpaper BBQ wrapper");
            }
            BlurUtilities.setContainerBlur(this, 2, true, getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this layer's blur once it leaves the window.
        BlurUtilities.clearAllBlur(this);
    }

    /**
     * Runs its body once, and only with a context. The layout is inflated with this layer
     * supplying layout params but not attached, the ShortcutMenu is found inside it, and then the
     * wrapper is added and the menu is reset.
     */
    public void setupShortcutMenuIfNeed() {
        if (this.mShortcutMenu == null && this.mContext != null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.shortcut_menu, this, false);
            this.mShortcutMenu = (ShortcutMenu) viewGroup.findViewById(R.id.shortcut_menu);
            addView(viewGroup);
            this.mShortcutMenu.reset();
        }
    }

    /** Re-reads the showing menu's entries for its item, so a changed item state shows at once. */
    public void updataShortcutMenuStatus() {
        // Reads the bound item up front so that both lambdas compare against the same item.
        final ItemInfo itemInfo = getBindedItemInfo();
        if (!isShortcutMenuVisible() || itemInfo == null) {
            return;
        }
        // No task handle is kept, so hideShortcutMenu cannot cancel this lookup.
        AsyncTaskExecutorHelper.execParallel(
                voidArr -> ShortcutMenuManager.getInstance().getAllShortcutMenuItems(itemInfo),
                allShortcutMenuItems -> {
                    // The result is dropped if, by the time it arrives, the menu is hidden or
                    // bound to a different item.
                    if (isShortcutMenuVisible() && itemInfo.equals(getBindedItemInfo())) {
                        mShortcutMenu.bindShortcut(itemInfo, allShortcutMenuItems);
                    }
                }, null);
    }

    public ShortcutMenu getShortcutMenu() {
        return this.mShortcutMenu;
    }

    public String getLastSetAlphaStackTrace() {
        return this.mLastAlphaStackTrace;
    }

    /**
     * The alpha is always applied, and the rest only logs. Inside 0.49 to 0.61 it records the
     * stack and the value. Outside that range, only an exact 1.0 following a different recorded
     * value logs and records. So 0.55 records a trace, a following 1.0 logs once, a second 1.0
     * stays silent, and 0.3 changes nothing.
     */
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        double d = (double) alpha;
        if (d < 0.49d || d > 0.61d) {
            if (d == 1.0d && this.lastAlpha != 1.0f) {
                this.lastAlpha = 1.0f;
                Log.d("Launcher.ShortcutMenuLayer", "ShortcutMenuLayer setAlpha to 1.0f");
            }
            return;
        }
        // Remember who set a half-transparent alpha, for later diagnosis
        this.mLastAlphaStackTrace = Log.getStackTraceString(new Throwable());
        this.lastAlpha = alpha;
    }

    /**
     * Returning false lets the framework apply alpha to each draw directly instead of drawing
     * through an offscreen layer.
     */
    public boolean hasOverlappingRendering() {
        return false;
    }
}
