package com.miui.home.launcher;

import android.app.KeyguardManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.longclick.LongClickMessage;
import com.miui.home.common.messages.DeleteCellScreenMessage;
import com.miui.home.common.messages.IconSizeChangeMessage;
import com.miui.home.common.messages.LayoutPreviewDisplay;
import com.miui.home.common.messages.NavBarChangeMessage;
import com.miui.home.common.messages.SearchBarChangeMessage;
import com.miui.home.common.messages.SoscChangeMessage;
import com.miui.home.common.messages.StopUnlockAnimMessage;
import com.miui.home.common.messages.recents.FsGestureStartEvent;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.model.WidgetUpdateTask;
import com.miui.home.launcher.module.ModuleLoadMessage;
import com.miui.home.launcher.overlay.LauncherOverlayCallbacks;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.IconClickEvent;
import com.miui.home.recents.event.IconClickEventInfo;
import com.miui.home.recents.messages.ChangeLauncherStateEvent;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher activity that wires model callbacks, drag and drop, state and split-screen listeners,
 * and routes most bus messages through small inner handler classes.
 */
public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener,
        View.OnLongClickListener, Callbacks,
        ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder,
        DropAnimationListener,
        StateListener,
        ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    private ApplicationsMessage mApplicationsMessage;
    private AssistantOverlayTransitionController mAssistantOverlayController;
    private Background mDragLayerBackground;
    private boolean mIconAnimatingAbort = false;
    private HotSeats mHotSeats;
    private boolean mIsGoogleMinusScreenShowing;
    private boolean mIsLauncherReady;
    private SoscEvent mLastEvent = new SoscEvent();
    private LauncherAppTransitionManager mAppTransitionManager;
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private LauncherMenuHelper mLauncherMenuHelper;
    /**
     * Starts at -1 so that the first overlay progress report, even 0, always counts as a change
     * and is applied.
     */
    private float mOverLayoutProgress = -1f;
    private SearchBar mSearchBar;
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    private TransitionEffectMenu mTransitionEffectMenu = null;
    private Workspace mWorkspace;
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();

    public boolean getPAScrollBlur() {
        if (this.mAssistantOverlayController != null) {
            return this.mAssistantOverlayController.isScrollBlur();
        }
        return false;
    }

    /**
     * Waits for the user to unlock before queueing the update, so the widget task runs against an
     * unlocked model rather than being dropped.
     */
    public void scheduleWidgetUpdateTask(String str) {
        mModel.waitForUserUnlock(() -> mModel.enqueueModelUpdateTask(new WidgetUpdateTask(str)));
    }

    public boolean isLauncherMenuShowing() {
        if (mLauncherMenuHelper != null) {
            return mLauncherMenuHelper.isLauncherMenuShowing();
        }
        return false;
    }

    public boolean isTransitionMenuShowing() {
        return mTransitionEffectMenu != null && mTransitionEffectMenu.isShow();
    }

    public void onHighContrastTextStateChanged() {
        if (this.mApplicationsMessage != null) {
            this.mApplicationsMessage.onHighTextContrastChanged();
        }
        if (this.mWorkspace != null) {
            this.mWorkspace.onHighContrastTextStateChanged();
        }
    }

    private Bundle generateDefaultParams(long id) {
        return null;
    }

    private void startTaplusService() {
    }

    public void cancelInstallWidget(String str) {
    }

    // Editing states 7, 9 and 17 are not counted as normal editing.
    public boolean isInNormalEditing(int state) {
        // Any other state value, including ones never assigned, counts as normal editing.
        return state != 7 && state != 9 && state != 17;
    }

    @Override
    public void onSlideVertically(ItemIcon icon) {
    }

    @Override
    public void onStateTransitionStart(ILauncherState state) {
    }

    /**
     * Holds the intent, tag and view of one launch; fields are cleared after a dispatched launch
     * or when there is no intent.
     */
    private class PerformLaunchAction implements Runnable {
        Intent mIntent;
        Object mTag;
        View mView;

        public PerformLaunchAction() {
            reset();
        }

        /**
         * The handler argument is never used; the launch runs synchronously on the calling thread.
         */
        public void launch(Intent intent, Object obj, View view, Handler handler) {
            set(intent, obj, view);
            if (intent.getComponent() != null) {
                intent.getComponent().getPackageName();
            }
            run();
        }

        public void set(Intent intent, Object obj, View view) {
            mIntent = intent;
            mTag = obj;
            mView = view;
        }

        public void reset() {
            mIntent = null;
            mTag = null;
            mView = null;
        }

        @Override
        public void run() {
            // When the permission check fails the fields are kept, so a later run with no new
            // set() retries the same intent.
            if (mIntent != null) {
                if (checkIntentPermissions(mIntent)) {
                    // Marks any icon animation in progress as aborted before the click event takes
                    // over the launch.
                    mIconAnimatingAbort = true;
                    StateManager.Companion.getInstance().sendEvent(new IconClickEvent(new IconClickEventInfo(mIntent, mTag, mView)));
                    reset();
                    return;
                }
                return;
            }
            reset();
        }
    }

    /**
     * Gesture callback called over binder; it keeps only a weak reference so a remote holder
     * cannot keep a destroyed launcher alive. Every method becomes a no-op, or returns null, once
     * the launcher is collected.
     */
    private static class FsCallback extends IFsGestureCallback.Stub {
        private final WeakReference<BaseLauncher> mReference;

        FsCallback(BaseLauncher launcher) {
            mReference = new WeakReference<>(launcher);
        }

        @Override
        public void changeAlphaScale(float alpha, float scale, int offsetX, int offsetY,
                                     int widthStatus, int heightStatus,
                                     boolean hasChanged) throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.changeAlphaScale(alpha, scale, offsetX, offsetY,
                    widthStatus, heightStatus, hasChanged);
        }

        @Override
        public TransitionAnimationSpec getSpec(String packageName, int leashId) throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return null;
            }
            return launcher.getFsGestureCallbackSpec(packageName, leashId);
        }

        @Override
        public void notifyMiuiAnimationStart() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyFsGestureCallbackMiuiAnimationStart();
        }

        @Override
        public void notifyMiuiAnimationEnd() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyFsGestureCallbackMiuiAnimationEnd();
        }

        @Override
        public void notifyHomeModeFsGestureStart() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyHomeModeFsGestureStart();
        }
    }

    private class AppWidgetResetObserver extends ContentObserver {
        public AppWidgetResetObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Change notifications can arrive after the activity is destroyed, and then they are
            // ignored.
            if (!isDestroyed()) {
                onAppWidgetReset();
            }
        }
    }

    private static class ScreenLockedListener implements KeyguardManager.KeyguardLockedStateListener {
        private final WeakReference<BaseLauncher> launcherRef;

        ScreenLockedListener(BaseLauncher baseLauncher) {
            this.launcherRef = new WeakReference<>(baseLauncher);
        }

        @Override
        public void onKeyguardLockedStateChanged(boolean isLocked) {
            Log.d("Launcher", "onKeyguardLockedStateChanged, isKeyguardLocked=" + isLocked);
            BaseLauncher launcher = this.launcherRef.get();
            // Only the transition into the locked state triggers cleanup; unlocking is only
            // logged.
            if (launcher != null && isLocked) {
                launcher.cleanupOnScreenLocked();
            }
        }
    }

    /**
     * Binder callback for app transition animations; it is weakly referenced for the same reason
     * as FsCallback and returns null when the launcher is gone.
     */
    private static class MiuiAppTransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<BaseLauncher> mLauncherRef;

        private MiuiAppTransitionCallback(BaseLauncher launcher) {
            mLauncherRef = new WeakReference<>(launcher);
        }

        @Override
        public MiuiAppTransitionAnimationSpec getSpec(String packageName, int appRequestedOrientation) {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return null;
            }
            // The search edge layout is finished before the snapshot is taken, so it is not part
            // of the captured item.
            launcher.getSearchEdgeLayout().finish();
            Rect rect = new Rect();
            // rect is filled in by getShowingItem and then handed to the spec together with the
            // bitmap.
            Bitmap showingItem = launcher.getShowingItem(packageName, appRequestedOrientation, rect);
            return new MiuiAppTransitionAnimationSpec(showingItem, rect);
        }

        @Override
        public void notifyMiuiAnimationStart() {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyMiuiAnimationStart();
        }

        @Override
        public void notifyMiuiAnimationEnd() {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyMiuiAnimationEnd();
        }
    }

    private static class LocaleConfiguration {
        public String locale;
        /**
         * -1 marks a country or network code that is not yet known.
         */
        public int mcc = -1;
        public int mnc = -1;
    }

    /**
     * Defers adding an item until the target screen is ready; run() forwards every captured
     * argument unchanged.
     */
    public class WaitForAddScreenReadyTask implements Runnable {
        private boolean mAddLaterIfInvalid;
        private Runnable mCallback;
        private int mCellX;
        private int mCellY;
        private long mContainer;
        private ItemInfo mItemInfo;
        private long mScreenId;

        public WaitForAddScreenReadyTask(ItemInfo itemInfo, long screenId, long container, int cellX, int cellY, boolean addLaterIfInvalid, Runnable callback) {
            mItemInfo = itemInfo;
            mScreenId = screenId;
            mContainer = container;
            mCellX = cellX;
            mCellY = cellY;
            mAddLaterIfInvalid = addLaterIfInvalid;
            mCallback = callback;
        }

        @Override
        public void run() {
            addItemToWorkspace(mItemInfo, mScreenId, mContainer, mCellX, mCellY, mAddLaterIfInvalid, mCallback);
        }

        public ItemInfo getItemInfo() {
            return mItemInfo;
        }
    }

    /**
     * Applies a split-screen event layout later. It must clear the pending-runnable record once it
     * has run so the next event is not treated as still pending.
     */
    static class DelayLayoutRunnable implements Runnable {
        private WeakReference<BaseLauncher> mRefs;
        private SoscEvent mSoscEvent;

        DelayLayoutRunnable(BaseLauncher launcher, SoscEvent soscEvent) {
            mRefs = new WeakReference<>(launcher);
            mSoscEvent = soscEvent;
        }

        @Override
        public void run() {
            BaseLauncher launcher = mRefs.get();
            if (launcher != null) {
                Trace.beginSection("SOSC#DelayLayout");
                launcher.reloadWithSoscEvent(mSoscEvent);
                launcher.clearDelayRunnable();
                Trace.endSection();
            }
        }

        /**
         * Sets the cancel flag on the shared event object instead of removing the runnable, so
         * whoever reads that event must check the flag.
         */
        void cancel() {
            mSoscEvent.cancel = true;
        }
    }

    private static class DealSoscEventRunnable implements Runnable {
        private SoscingView mView;
        private SoscEvent mLastEvent;
        private SoscEvent mSoscEvent;

        DealSoscEventRunnable(SoscingView view, SoscEvent lastEvent, SoscEvent soscEvent) {
            mView = view;
            mLastEvent = lastEvent;
            mSoscEvent = soscEvent;
        }

        public void run() {
            // The trace section is named after the concrete view class, so each split-screen
            // view's handling shows up separately in traces.
            Trace.beginSection("SOSC#" + mView.getClass().getSimpleName());
            mView.onSoscEvent(mLastEvent, mSoscEvent);
            Trace.endSection();
        }
    }

    public interface OnResumeCallback {
        void onLauncherResume();
    }

    /**
     * Fallback that ends the launch-activity process when the shell transition never reports
     * completion.
     */
    static class LaunchAnimationTimeoutRunnable implements Runnable {
        private WeakReference<BaseLauncher> mRefs;

        LaunchAnimationTimeoutRunnable(BaseLauncher launcher) {
            mRefs = new WeakReference<>(launcher);
        }

        public void run() {
            BaseLauncher launcher = mRefs.get();
            if (launcher != null) {
                if (LauncherSoscController.SOSC_LOG_ENABLE) {
                    Log.w("LauncherSoscController", "Shell transition animation, time out");
                }
                launcher.onLaunchActivityProcessEnd();
            }
        }
    }

    private class ModuleMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ModuleLoadMessage moduleLoadMessage) {
            if (mIsLauncherReady) {
                throw null;
            }
        }
    }

    private class RecentMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ChangeLauncherStateEvent changeLauncherStateEvent) {
            if (mIsLauncherReady) {
                throw null;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(FsGestureStartEvent fsGestureStartEvent) {
            if (mAppTransitionManager != null) {
                mAppTransitionManager.onFsGestureStart();
            }
        }
    }

    private class LayoutPreviewHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LayoutPreviewDisplay layoutPreviewDisplay) {
            setEditingState(19, new EditStateChangeReason("display_layout_preview"));
        }
    }

    private class LongClickMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LongClickMessage longClickMessage) {
            if (isElderlyManMode()) {
                return;
            }
            // Long presses that arrive while editing, with no background, or outside its valid
            // touch area are ignored; the checks below add further cases where entering edit mode
            // is refused.
            if (!(isInEditing() || mDragLayerBackground == null || !mDragLayerBackground.touchedAtValidArea(longClickMessage.getRawX()))) {
                if (getDragController().isDragging()) {
                    return;
                }
                if (BaseLauncher.this.isInMultiWindowMode()) {
                    return;
                }
                if (LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
                    return;
                }
                if (isInLayoutPreview()) {
                    return;
                }
                // Refuses to enter edit mode until every screen is loaded, so editing never starts
                // on a partial layout.
                if (!ScreenLoaderHelper.getInstance().isAllScreenLoaded()) {
                    MiuiHomeLog.debug("Launcher", "launcher is loading ，intercept long click");
                    return;
                }
                // Only long presses sent by the workspace or the folder cling enter edit mode; a
                // null holder is filtered out first so it is never compared.
                if (Stream.of(new EventBusHandlerHolder[]{getWorkspace(), getFolderCling()}).filter(Objects::nonNull).anyMatch(eventBusHandlerHolder -> Objects.equals(eventBusHandlerHolder, longClickMessage.getWho()))) {
                    // State 8 is entered here, and isInNormalEditing(int) counts it as normal
                    // editing.
                    setEditingState(8, null, new EditStateChangeReason("event_long_click_in_edit"), longClickMessage);
                    AnalyticalDataCollector.trackLongPressToEditMode(BaseLauncher.this);
                }
            }
        }
    }

    private class IconScaleMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(IconSizeChangeMessage iconSizeChangeMessage) {
            forceReload();
        }
    }

    private class StopUnlockAnimMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(StopUnlockAnimMessage stopUnlockAnimMessage) {
            getUserPresentAnimation().stopAnimation();
        }
    }

    private class StopEditEnterAnimMessageHandler {
        /**
         * Listens for the same StopUnlockAnimMessage as StopUnlockAnimMessageHandler, so one
         * message stops the unlock animation and may also end the edit-mode animations.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(StopUnlockAnimMessage stopUnlockAnimMessage) {
            if (isInNormalEditing()) {
                return;
            }
            // Hotseat animations are ended only when the all-apps controller is missing or not
            // dragging.
            EditModeAnimController.endAnimationIfNeeded(mHotSeats, getAllAppsController() == null || !getAllAppsController().isDragging);
            EditModeAnimController.endAnimationIfNeeded(mSearchBar);
        }
    }

    private class DeleteCellScreenMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(DeleteCellScreenMessage deleteCellScreenMessage) {
            // Resets the unlock animation only for the message sent before the delete; other
            // delete phases are ignored.
            if (deleteCellScreenMessage.getDeleteTime() == DeleteCellScreenMessage.BEFORE_DELETE) {
                getUserPresentAnimation().resetAnimation();
            }
        }
    }

    private class WidgetSizeOptionUpdateHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SearchBarChangeMessage searchBarChangeMessage) {
            updateWidgetsSizeOption();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(NavBarChangeMessage navBarChangeMessage) {
            updateWidgetsSizeOption();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SoscChangeMessage soscChangeMessage) {
            updateWidgetsSizeOption();
        }

        private void updateWidgetsSizeOption() {
            // Does nothing until the launcher is ready, so an early search bar, nav bar or
            // split-screen change is not applied.
            if (mIsLauncherReady) {
                int size = mWidgetItems.size();
                // Copies the widget set into an array, so the background thread and the loop below
                // work on one snapshot instead of the live set.
                LauncherAppWidgetInfo[] launcherAppWidgetInfoArr = new LauncherAppWidgetInfo[size];
                mWidgetItems.toArray(launcherAppWidgetInfoArr);
                // Size options are computed off the main thread, while the layout requests below
                // stay on the main thread and may run before that work finishes.
                BackgroundThread.post(() -> BaseLauncher.this.updateWidgetsSizeOption(launcherAppWidgetInfoArr));
                for (int i = 0; i < size; i++) {
                    LauncherAppWidgetInfo launcherAppWidgetInfo = launcherAppWidgetInfoArr[i];
                    LauncherWidgetView launcherWidgetView = launcherAppWidgetInfo.hostView;
                    if (!(launcherWidgetView == null || launcherWidgetView.getHostView() == null)) {
                        launcherAppWidgetInfo.hostView.getHostView().requestLayout();
                    }
                }
                for (MaMlWidgetInfo maMlWidgetInfo : mMaMlItems) {
                    MaMlWidgetView maMlWidgetView = maMlWidgetInfo.hostView;
                    if (maMlWidgetView != null) {
                        maMlWidgetView.requestUpdate(true);
                    }
                }
                for (ServiceDeliveryInfo serviceDeliveryInfo : mServiceDeliveryItems) {
                    // Null entries in the set are skipped; the host view itself is not checked.
                    if (serviceDeliveryInfo != null) {
                        serviceDeliveryInfo.hostView.updateWidgetSizeRanges();
                    }
                }
            }
        }
    }

    private class DualClockObserver extends ContentObserver {
        DualClockObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!isDestroyed()) {
                reloadClockIfNeed(false);
            }
        }
    }

    private class SearchBarObserver extends ContentObserver {
        public SearchBarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!isDestroyed()) {
                Log.d("Launcher", "SearchBarObserver onChange");
                reloadSearchBarIfNeed();
                // Function icons on the hotseat are refreshed after the search bar reload, so they
                // reflect the new search bar setting.
                mHotSeats.refreshFunctionIcon();
            }
        }
    }

    @Override
    public void onFolderOpenAnimFinish() {

    }

    class LauncherOverlayCallbacksImpl implements LauncherOverlayCallbacks {
        public void onScrollChanged(float progress) {
            // Repeated reports of the same progress are dropped, so the end-of-scroll handling
            // below runs once per arrival at 0 or 1.
            if (mWorkspace != null && Float.compare(mOverLayoutProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + progress);
                mWorkspace.onOverlayScrollChanged(progress);
                // Progress 1 means the overlay screen is fully shown and 0 means it is fully
                // hidden; values in between only forward the scroll.
                if (Float.compare(1.0f, progress) == 0) {
                    mIsGoogleMinusScreenShowing = true;
                    onOverlayScrollEnd();
                } else if (Float.compare(0.0f, progress) == 0) {
                    mIsGoogleMinusScreenShowing = false;
                    onOverlayScrollEnd();
                }
                mOverLayoutProgress = progress;
            }
        }
    }
}
