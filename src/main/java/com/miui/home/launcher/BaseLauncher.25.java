package com.miui.home.launcher;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.IFsGestureService;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.messages.DefaultScreenPreviewVisibilityMessage;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.data.IBackAnimView;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.SdkVersion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Launcher activity core: reacts to drag events, multi-select, the default-screen preview and
 * full-screen gesture callbacks, and moves the editing state between the numeric codes used in
 * this class.
 */
public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    private ValueAnimator mDefaultScreenPreviewExitAnim;
    protected ILauncherModel mModel;
    private AllAppsContainerView mAppsView;
    private ShakeMonitor mShakeMonitor;
    public IFolder mFolderManager;
    private Rect mIconImageRect;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private Background mDragLayerBackground;
    private MinusOneScreenView mMinusOneScreenView;
    private EditingEntryThumbnailView mEditingEntryView;
    private Application mLauncherApp;
    /**
     * Runs on mHandler only after a 650 ms delay, so that bursts of invalidateWorkspacePreview
     * calls redraw the thumbnails only once.
     */
    private Runnable mInvalidateWorkspaceThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            mWorkspacePreview.invalidateThumbnails();
        }
    };
    private boolean mStartedMamlAnimation = false;
    private SearchBarContainer mSearchBarContainer;
    private Animation mDefaultScreenPreviewEnterAnim;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private LauncherStateManager mStateManager;
    private boolean mIsScrollingInAssistant;
    private FeedOverlayTransitionController mFeedOverlayController;
    private AssistantOverlayTransitionController mAssistantOverlayController;
    private DragLayer mDragLayer;
    private DropTargetBar mDropTargetBar;
    private IBackAnimView mCurSelectedIcon;
    private LauncherCallbacks mLauncherCallbacks;
    private Workspace mWorkspace;
    private boolean mIsPause = false;
    /**
     * Starts at 7, the state that onDragStart treats as idle before choosing 17 or 9. onDragEnd
     * returns 9 to 7.
     */
    private int mEditingState = 7;
    private Handler mHandler = new Handler();
    private ApplicationsMessage mApplicationsMessage;
    private DragController mDragController;
    private IFolderCling mFolderCling;
    private boolean mIsVisible;

    public void onScreenCellLocked(boolean isCellLocked) {
        if (isInNormalEditing()) {
            if (isFolderOpened()) {
                mFolderCling.getFolder().getInfo().notifyDataSetChanged();
            }
            for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
                ViewGroup container = mWorkspace.getCellLayout(i);
                if (container == null) {
                    continue;
                }
                for (int j = 0; j < container.getChildCount(); j++) {
                    if (container.getChildAt(j) instanceof IShortcutIcon) {
                        ((IShortcutIcon) container.getChildAt(j)).setEditMode(!isCellLocked, true);
                    }
                }
            }
        }
    }

    @Override
    public void onDragStart(DragSource[] dragSource, IDragObject dragObject) {
        // Only a single-item drag can change the editing state. A null object or a multi-item drag
        // leaves it unchanged.
        if (dragObject == null || dragObject.getDraggingSize() != 1) {
            return;
        }
        if (dragObject.getDragInfo() == null) return;
        if (isInNormalEditing()) {
            // Any container other than -101 counts as a workspace source, so the folder and other
            // containers pass this test too.
            boolean isDragSourceWorkspace = ((ItemInfo) dragObject.getDragInfo()).container != -101;
            // Multi-select (state 10) is never entered while the edit-mode animation is still
            // running.
            if (isDragSourceWorkspace && isMultiSelectEnabled() && !mWorkspace.inEditingModeAnimating()) {
                if (Utilities.isDragDisable()) {
                    Utilities.showDragDisableToast(this);
                } else {
                    setEditingState(10);
                }
            }
        } else if (mEditingState == 7) {
            if (ShortcutMenuManager.canShowShortcutMenu(dragObject)) {
                setEditingState(17);
            } else {
                setEditingState(9);
            }
        }
    }

    @Override
    public void onDragEnd(IDragObject iDragObject) {
        // A null drag info skips the reset, which mirrors the same early return in onDragStart.
        if (iDragObject.getDragInfo() == null) return;
        if (9 == getEditingState()) {
            setEditingState(7);
        }
    }

    @Override
    public void onDropAnimationFinish() {
        exitMultiSelectEditModeIfNeed();
    }

    @Override
    public void exitMultiSelectEditModeIfNeed() {
        if (getEditingState() == 10) {
            MultiSelectMonitor multiSelectMonitor = MultiSelectMonitor.getMonitor();
            // Multi-select is left for state 8 only when nothing is still checked and no drag is
            // active. Otherwise a drop that ends mid-drag would leave multi-select too early.
            if (multiSelectMonitor.isEmpty() && !mDragController.isDragging()) {
                setEditingState(8);
            }
        }
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(IDragObject iDragObject) {
        CancelShortcutMenuReason reason = new CancelShortcutMenuReason("second_point_down");
        cancelShortcutMenu(9, reason);
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(IDragObject iDragObject) {
        CancelShortcutMenuReason reason = new CancelShortcutMenuReason("drag_over_threshold");
        cancelShortcutMenu(9, reason);
    }

    private boolean mIsGoogleMinusScreenShowing;

    /**
     * Folders are collected first and removed afterwards, so mFolderManager is never changed while
     * its iterator is running. Empty folders are deleted, and folders with one item are unwrapped
     * through their icon.
     */
    private void removeEmptyFolders() {
        Iterator iterator = mFolderManager.iterator();
        ArrayList<IFolderInfoEx> emptyFolders = new ArrayList<>();
        ArrayList<IFolderInfoEx> folders = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            IFolderInfoEx folderInfoEx= (IFolderInfoEx) entry.getValue();
            if (folderInfoEx.count() == 0) {
                emptyFolders.add(folderInfoEx);
            } else if (folderInfoEx.count() == 1) {
                folders.add(folderInfoEx);

            }
        }
        for (IFolderInfoEx emptyFolder : emptyFolders) {
            // A folder with no icon view has no view to detach, so it is removed by info, and its
            // cell is refilled by fillEmpty.
            if (emptyFolder.getBuddyIconView() != null) {
                removeFolder(emptyFolder.getBuddyIconView().asType(View.class));
            } else {
                removeFolder(emptyFolder);
                fillEmpty(emptyFolder.getItemInfo());
            }
        }
        for (IFolderInfoEx folder : folders) {
            // This assumes every single-item folder has an icon view. A null there throws here.
            folder.getBuddyIconView().removeFolderOnlyOneApp(folder);
        }
    }

    @Override
    public void invalidateWorkspacePreview() {

        // The pending redraw is always removed first, so each call restarts the 650 ms wait. When
        // no preview is showing, nothing new is queued.
        mHandler.removeCallbacks(mInvalidateWorkspaceThumbnailRunnable);

        if (isPreviewShowing()) {
            mHandler.postDelayed(mInvalidateWorkspaceThumbnailRunnable, 650L);
        }
    }

    @Override
    public void cancelCustomziedLongPress(View v) {
        if (v.getParent() instanceof CellLayout) {
            ((CellLayout) v.getParent()).getOnLongClickAgent().cancelCustomziedLongPress();
        }
    }

    public boolean isDefaultScreenPreviewShowing() {
        if (mDefaultScreenPreviewView != null) {
            return mDefaultScreenPreviewView.isShowing();
        } else {
            return false;
        }
    }

    public void showDefaultScreenPreviewView(boolean isShow) {

        // Requesting the current visibility again does nothing, so the enter animation never
        // restarts and no duplicate event is posted.
        if (mDefaultScreenPreviewView.isShowing() == isShow) {
            return;
        }
        mDefaultScreenPreviewView.setIsShowing(isShow);
        if (isShow) {
            // Alpha and visibility are both set so that the workspace stays hidden and fully
            // transparent until the exit path restores 1.0.
            mWorkspace.setVisibility(View.GONE);
            mWorkspace.setAlpha(0.0F);
            EditModeAnimController.endAnimIfShowStateChangedAndSetVisibility(mEditingEntryView, View.GONE);

            mDefaultScreenPreviewView.setVisibility(View.VISIBLE);

            mDefaultScreenPreviewView.startAnimation(mDefaultScreenPreviewEnterAnim);
            mDefaultScreenPreviewView.onShow(isShow);
            Utilities.announceForAccessibility(R.string.announce_for_open_default_preview);
        } else {
            mWorkspace.setVisibility(View.VISIBLE);
            mWorkspace.setAlpha(1.0F);
            // The editing entry is shown again only in normal edit mode. In every other mode it
            // stays hidden after the preview closes.
            if (isInNormalEditing()) {
                EditModeAnimController.endAnimIfShowStateChangedAndSetVisibility(mEditingEntryView, View.VISIBLE);
            }
            mDefaultScreenPreviewExitAnim.start();
            Utilities.announceForAccessibility(R.string.announce_for_close_default_preview);
        }
        AsyncTaskExecutorHelper.getEventBus().post(new DefaultScreenPreviewVisibilityMessage(isShow));
    }

    /**
     * On a fold device in large-screen mode, the drop goes to the next screen when the current one
     * is full and the next has room. In every other case it stays on the current screen.
     */
    private long correctDropScreen() {
        CellLayout cur = mWorkspace.getCurrentCellLayout();
        // getCellLayout may return null past the last screen. The null checks below guard this
        // lookup.
        CellLayout next = mWorkspace.getCellLayout(mWorkspace.getCurrentScreenIndex() + 1);
        long screen;
        if (DeviceTypeUtils.IS_FOLD_DEVICE && Application.getInstance().isInFoldLargeScreen() &&
                mWorkspace.getScreenCount() > 1 && cur != null && next != null &&
                cur.isFull() && !next.isFull()) {
            screen = mWorkspace.getScreenIdByIndex(mWorkspace.getCurrentScreenIndex() + 1);
        } else {
            screen = mWorkspace.getCurrentScreenId();
        }
        return screen;
    }

    public void autoFolder() {
        if (MultiSelectMonitor.getMonitor().isEmpty()) {
            MiuiHomeLog.debug("Launcher", "autoFolder: empty");
            return;
        }
        MiuiHomeLog.debug("Launcher", "autoFolder: dragMultiItems");
        // The checked items are first moved into the drag controller. Empty folders on the current
        // screen are then cleared so that their cells count as vacant before the free cell is
        // searched.
        dragMultiItems(null, true, null);

        mWorkspace.removeAllEmptyFoldersInCurrentScreen();
        long dropScreen = correctDropScreen();
        int[] vaVacantCell = mWorkspace.findScreenFirstVacantArea(1, 1, mWorkspace.getCellScreen(mWorkspace.getScreenIndexById(dropScreen)));
        // With no free 1x1 cell on the target screen, no folder is created, and the items stay in
        // the drag controller.
        if (vaVacantCell != null) {
            IFolderIcon folderIcon = createNewFolder(dropScreen, vaVacantCell[0], vaVacantCell[1]);
            // The layout is forced before the icon is added and autoDrop runs, so the folder icon
            // already has a size as a drop target.
            ViewUtils.performLayoutNow(folderIcon.asType(View.class));
            mWorkspace.addInScreen(folderIcon.asType(View.class), dropScreen, vaVacantCell[0], vaVacantCell[1], 1, 1);
            mDragController.autoDrop(folderIcon);
            List<IShortcutInfo> folderList = ((IFolderInfo) folderIcon.getTag()).getContents();
            // The title comes from the package names of the first two items. With fewer than two
            // items, the default title is kept.
            if (folderList.size() >= 2) {
                String pkg1 = folderList.get(0).getPackageName();
                String pkg2 = folderList.get(1).getPackageName();
                folderIcon.updateFolderTitle(pkg1, pkg2);
            }
        }
    }

    /**
     * Returns true only when every checked item is in the same folder and together they fill it.
     * For example, 3 checked items in a folder of 3 give true, and 3 in a folder of 4 give false.
     * No checked items gives false.
     */
    public boolean checkedAllItemsInOneFolder() {
        ShortcutInfo[] checkedItems = MultiSelectMonitor.getMonitor().getCheckedShortcutInfos();
        IFolderInfo commonFolderInfo = null;
        for (int i = 0; i < checkedItems.length; i++) {
            ShortcutInfo checkedItem = checkedItems[i];
            // Containers -100 and -101 are not folders, so any item held there ends the check with
            // false.
            if (checkedItem.container == -100L || checkedItem.container == -101L) {
                return false;
            }
            IFolderInfo folderInfo = getFolderInfoById(checkedItem.container);
            if (folderInfo == null) {
                return false;
            }
            if (commonFolderInfo == null) {
                commonFolderInfo = folderInfo;
            } else {
                // The comparison is by reference, so it relies on getFolderInfoById giving the
                // same object for the same id.
                if (commonFolderInfo != folderInfo) {
                    return false;
                }
            }
        }
        if (commonFolderInfo == null) {
            return false;
        } else {
            return commonFolderInfo.count() == checkedItems.length;
        }
    }

    private void updateScreenAlphaAndScale(float alpha, float scale) {
        Log.d("Launcher","updateScreenAlphaAndScale, alpha="+alpha+", scale="+scale+", state="+mStateManager.getState());
        // The assistant overlay state never scales the shortcut menu layer. Neither does an open
        // search overlay, nor a shown feed overlay with the new effect. The assistant itself is
        // still updated.
        if (mStateManager.getState() != LauncherState.ASSISTANT_OVERLAY_STATE) {
            if (!getSearchOverlayController().isShow() && !(LauncherState.FEED_OVERLAY_STATE.isNewEffect() && mFeedOverlayController.isShow())) {
                changeViewByFsGestureState(mShortcutMenuLayer, alpha, scale);
            }
        }
        updateAssistant(alpha, scale);
    }

    public void updateAssistant(float alpha, float scale) {
        if (mAssistantOverlayController.isShow()) {
            mAssistantOverlayController.setAlphaAndScaleAsync(alpha, scale);
        }
    }
    public void setScrollingInAssistant(boolean isScrolling) {
        Log.d("Launcher", "setScrollingInAssistant: isScrollingInAssistant=" + isScrolling);
        mIsScrollingInAssistant = isScrolling;
    }

    private void changeViewByFsGestureState(View changeView, float alpha, float scale) {

        Log.e("Launcher", "changeViewByFsGestureState,  view=" + changeView.getClass().getSimpleName() + ",  alpha=" + alpha + ",  scale=" + scale);
        // A NaN scale would make the layer invisible or corrupt it, so it falls back to 1, the
        // normal size.
        if (Float.isNaN(scale)) {
            scale = 1f;
        }

        changeView.setPivotX(mFsGesturePivotX);
        changeView.setPivotY(mFsGesturePivotY);
        changeView.setAlpha(alpha);
        changeView.setScaleX(scale);
        changeView.setScaleY(scale);
    }

    private void transIcon(float scale, int centerY, int scaledTouchSlop, boolean b) {
        if (mCurSelectedIcon != null) {
            // The offsets are divided by scale below, so that the icon's translation is correct
            // inside the scaled parent. This only runs once the icon location and image rect have
            // been recorded.
            float transX2 = Math.abs(mIconLocation[1] - mIconImageRect.top);
            float x2 = (float) centerY - (float) mIconLocation[0] - (float) (mCurSelectedIcon.getMeasuredWidth() / 2);
            Rect rect = mIconImageRect;
            float y2 = ((float) scaledTouchSlop - (float) ((rect.bottom - rect.top) / 2) - transX2) + (float) (mCurSelectedIcon.getMeasuredHeight() / 2) - (float) mIconLocation[1] - (float) (mCurSelectedIcon.getMeasuredHeight() / 2);
            mCurSelectedIcon.setTranslationX(x2 / scale);
            mCurSelectedIcon.setTranslationY(y2 / scale);
            // The back-home animation is sent only once per animation run. mStartedMamlAnimation
            // stops it repeating on later frames.
            if (b && !mStartedMamlAnimation) {
                mCurSelectedIcon.updateBackAnim("back_home_finish");
                mStartedMamlAnimation = true;
            }
        }
    }

    public void changeAlphaScale(float fraction, float y, int alpha, int shortcutMenuTransY, int radius, int anchorAdjust, boolean layout) {
        // Posted to mHandler because the gesture callback may arrive off the main thread and views
        // must be changed there. The arguments are passed on in a different order and meaning:
        // fraction becomes alpha, y becomes scale, and alpha is not used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Launcher", "change shortcutMenuLayer alpha and scale by FsCallback");
                changeShortcutMenuLayerAlphaScale(fraction, y, radius, anchorAdjust, layout);
            }
        });
    }

    public void changeShortcutMenuLayerAlphaScale(float alpha, float scale, int y, int iconCenterX, boolean layout) {
        if (mDragLayer == null) return;
        // The pivot is reset to the drag layer centre on each call, so changeViewByFsGestureState
        // scales around the middle of the screen.
        mFsGesturePivotX = mDragLayer.getWidth() / 2;
        mFsGesturePivotY = mDragLayer.getHeight() / 2;
        // The layer is only made visible here, never hidden, so a later alpha of 0 leaves it
        // visible but transparent.
        if (alpha > 0 && mShortcutMenuLayer.getVisibility() != View.VISIBLE) {
            mShortcutMenuLayer.setVisibility(View.VISIBLE);
        }

        updateScreenAlphaAndScale(alpha, scale);
        if (mIsIconCopyAnimating && mShowFsTransAnimation) {
            transIcon(scale, y, iconCenterX, layout);
        }
    }

    public void updateShortcutMenuLayerTypeWhenMenuShow(int type) {
        View shortcutMenuLayer = getShortcutMenuLayer();
        if (shortcutMenuLayer != null && isInShortcutMenuState()) {
            // The layer type is changed only when it differs, which avoids rebuilding the hardware
            // layer on every call.
            if (type != shortcutMenuLayer.getLayerType()) {
                shortcutMenuLayer.setLayerType(type, null);
            }
        }
    }

    public TransitionAnimationSpec getFsGestureCallbackSpec(String type, int defaultSpecType) {
        Rect specRect = new Rect();
        Bitmap specBitmap = getShowingItem(type, defaultSpecType, specRect);
        return new TransitionAnimationSpec(specBitmap, specRect);
    }

    private boolean mIsIconCopyAnimating;
    private boolean mShowFsTransAnimation;

    public void notifyFsGestureCallbackMiuiAnimationStart() {

        // The config is read again at each animation start. changeShortcutMenuLayerAlphaScale uses
        // it, together with mIsIconCopyAnimating, to decide whether to move the icon.
        mShowFsTransAnimation = DeviceConfig.showFsTransAnimation();
        notifyMiuiAnimationStart();
    }

    public void notifyFsGestureCallbackMiuiAnimationEnd() {
        notifyMiuiAnimationEnd();
    }

    public void notifyHomeModeFsGestureStart() {
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onHomeGestureStart();
        }
    }

    private IFsGestureService myInterface;

    private boolean mFsGestureServiceBinded = false;

    private void disconnectFsGuestureService() {
        if (myInterface != null) {
            try {
                myInterface.unregisterCallback("com.miui.home", mFsCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The field is cleared even when unregistering throws, so no callback goes to a service
        // that has died.
        myInterface = null;
    }

    private void notifyFsGestureHomeStatus(boolean enableBackGesture) {
        notifyFsGestureHomeStatus(enableBackGesture, "typefrom_home");
    }

    private void notifyFsGestureHomeStatus(boolean enableBackGesture, String type) {
        Log.d("Launcher", "notifyFsGestureHomeStatus    enableBackGesture=" + enableBackGesture);
        // Posted so that the window state update runs on the main thread, in the order of the
        // calls.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLauncherApp.getRecentsImpl().updateFsgWindowVisibilityState(enableBackGesture, type);
            }
        });
    }

    private void startAndBindServiceIfNeed() {
        // From Android R on, the service is never bound.
        if (SdkVersion.ATLEAST_R) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The activity may be destroyed before the background task runs. Binding then
                // would leak the connection.
                if (isDestroyed()) {
                    return;
                }
                Intent intent = new Intent("com.android.systemui.fsgesture.FsGestureService");
                intent.setPackage("com.android.systemui");
                mFsGestureServiceBinded = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                Log.d("Launcher", "is service connected: " + mFsGestureServiceBinded);
            }
        });
    }

    private void doAllEventBusHandlers(Consumer<Object> handler) {
        // Null holders are skipped below, so views that are not created yet can be listed safely.
        // mModel is cast without a check and must also be an EventBusHandlerHolder.
        StreamUtils.stream(Arrays.asList(new EventBusHandlerHolder[]{
                mApplicationsMessage,
                this,
                mFolderCling,
                mWorkspace,
                mDragLayerBackground,
                MultiSelectMonitor.getMonitor(),
                mMinusOneScreenView,
                (EventBusHandlerHolder) mModel,
                mDropTargetBar,
                mSearchBarContainer,
                mShakeMonitor,
                mAppsView
        })).forEach(e -> {
            if (e != null) {
                StreamUtils.stream(e.getEventBusHandlers()).forEach(handler);
            }
        });
    }

    private IFsGestureCallback mFsCallback = new FsCallback(this);
    private int mFsGesturePivotX;
    private int mFsGesturePivotY;
    private int[] mIconLocation = new int[2];

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public boolean setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
        return true;
    }

    public LauncherCallbacks getLauncherCallbacks() {
        return mLauncherCallbacks;
    }

    public void closeGooogleAssistantOverlay(boolean b) {
        if (mLauncherAssistantOverlay != null && mLauncherAssistantOverlay.isGoogleOverlay()) {
            mLauncherAssistantOverlay.hideOverlay(b ? 1 : 0);
        }
    }

    public void setLauncherOverlay(LauncherOverlay overlay) {
        if (overlay != null) {
            LauncherOverlayCallbacksImpl callbacks = new LauncherOverlayCallbacksImpl();
            overlay.setOverlayCallbacks(callbacks);
            // Setting the scroll to 0 at once starts a new overlay from a closed position before
            // it is wired in.
            callbacks.onScrollChanged(0);
        }
        // The progress and Google-screen flags are reset for every overlay, even a null one, so no
        // state carries over from the previous overlay.
        mOverLayoutProgress = -1;
        mIsGoogleMinusScreenShowing = false;
        mWorkspace.setLauncherOverlay(overlay);
        mDragLayer.setAssistantOverlay(overlay);
        mLauncherAssistantOverlay = overlay;
    }

    private LauncherOverlay mLauncherAssistantOverlay;
    private float mOverLayoutProgress = -1;

    public void onOverlayOnDragStart() {
        mWorkspace.onOverlayOnDragStart();
    }

}
