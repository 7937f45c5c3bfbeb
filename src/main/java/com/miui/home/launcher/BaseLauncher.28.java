package com.miui.home.launcher;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hideapplist.HideAppListSetting;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.data.BigIconPositionInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.ItemPositionInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.compat.UserPresentLoadingAnimation;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.drawable.SpringLayerBackController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryWidgetView;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.launcher.widget.device.WidgetTouchDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.QuickstepAppTransitionManagerImpl;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.StartActivityEvent;
import com.miui.home.recents.event.StartActivityEventInfo;
import com.miui.home.recents.event.SuperStartActivityInfo;
import com.miui.home.recents.event.WidgetClickEventInfo;
import com.miui.home.recents.event.WidgetIntentSenderInfo;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.ComputilityLevelUtils;
import com.miui.launcher.utils.StatusBarController;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BaseLauncher extends BaseDraggingActivity implements
        View.OnClickListener,
        View.OnLongClickListener,
        Callbacks,
        ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener,
        DragListener,
        EventBusHandlerHolder,
        DropAnimationListener,
        StateListener,
        ShortcutMenuDragListener,
        SoscingListener,
        ILauncher,
        FolderOpenCloseCallback {
    private ShortcutInfo mAnchorInfoForScroll;
    private AppPairController mAppPairController;
    private LauncherAppTransitionManager mAppTransitionManager;
    private AssistantOverlayTransitionController mAssistantOverlayController;
    private DragLayer mDragLayer;
    private boolean mHideStatusBarWhenEnterRecentsFromLandscape;
    private HomeFeedContainer mHomeFeedContainer;
    private HotSeats mHotSeats;
    private WeakReference<View> mLastClickServiceDeliveryRef;
    private WeakReference<View> mLastClickViewRef;
    private LauncherCallbacks mLauncherCallbacks;
    private View mLauncherView;
    private UserPresentLoadingAnimation mLoadingAnimation;
    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;
    protected ILauncherModel mModel;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private SpringLayerBackController mSpringLayerBackController;
    private LauncherStateManager mStateManager;
    private StatusBarController mStatusBarController;
    private WidgetTypeIconAnimHelper mWidgetTypeIconAnimHelper;
    private Workspace mWorkspace;
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private Handler mHandler = new Handler();
    private boolean mLauncherLayoutInMultiWindowMode = false;
    private boolean mIsSystemInMultiWindowMode = false;
    private final Runnable mShowStatusBarAfterLandscapeRecentsRunnable = this::showStatusBarAfterLandscapeRecentsIfNeed;

    /**
     * Undoes the fullscreen status bar set when recents was entered from landscape. The pending
     * delayed runnable is removed first so a later post cannot run this again, and the flag is
     * reset before the window update so repeated calls return at the guard.
     */
    private void showStatusBarAfterLandscapeRecentsIfNeed() {
        if (!mHideStatusBarWhenEnterRecentsFromLandscape) {
            return;
        }
        mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
        mHideStatusBarWhenEnterRecentsFromLandscape = false;
        setStatusBarFullscreenForEnterRecentsFromLandscape(false);
    }

    private void setStatusBarFullscreenForEnterRecentsFromLandscape(boolean show) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Clearing uses the complement mask: for show=false the flag becomes ~FLAG_FULLSCREEN,
        // which calcSystemUiFlags ANDs with the current flags so only the fullscreen bit is
        // dropped and all other window flags survive.
        int updateFlag = show ? WindowManager.LayoutParams.FLAG_FULLSCREEN: ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Returns early when the fullscreen bit already matches the requested state, so
        // setAttributes is only called on a real change and no redundant window relayout is
        // triggered.
        if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN == show) {
            return;
        }
        params.flags = calcSystemUiFlags(updateFlag, params.flags);
        window.setAttributes(params);
    }

    /**
     * Sets the bit when given FLAG_FULLSCREEN itself, otherwise treats the argument as a mask to
     * AND with. For example, a mask of ~FLAG_FULLSCREEN on flags that hold FULLSCREEN plus one
     * other bit leaves only that other bit.
     */
    private static int calcSystemUiFlags(int flags, int paramsFlags) {
        return flags == WindowManager.LayoutParams.FLAG_FULLSCREEN ? (paramsFlags | WindowManager.LayoutParams.FLAG_FULLSCREEN) : (paramsFlags & flags);
    }

    public LauncherAppTransitionManager getAppTransitionManager() {
        return this.mAppTransitionManager;
    }

    public void clearRemoteAnimationProvider() {
        if (getAppTransitionManager() != null && (getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl)) {
            ((QuickstepAppTransitionManagerImpl) getAppTransitionManager()).clearRemoteAnimationProvider();
        }
    }

    public ActivityOptions getActivityLaunchOptions(View v, Rect targetRect) {
        return this.mAppTransitionManager.getActivityLaunchOptions(this, v, targetRect);
    }

    public void onNewHomeTransProgress(float progress, float allAppsProgress) {
        if (this.mHomeFeedContainer != null) {
            this.mHomeFeedContainer.onNewHomeTransProgress(progress, allAppsProgress);
        }
    }

    public SpringLayerBackController getSpringLayerBackController() {
        return this.mSpringLayerBackController;
    }

    public void updateWidgetsSizeOption(LauncherAppWidgetInfo[] launcherAppWidgetInfoArr) {
        for (LauncherAppWidgetInfo launcherAppWidgetInfo : launcherAppWidgetInfoArr) {
            if (launcherAppWidgetInfo.status == 1) {
                AppWidgetResizeFrame.updateWidgetSizeRanges(launcherAppWidgetInfo.hostView, this, launcherAppWidgetInfo.spanX, launcherAppWidgetInfo.spanY);
            }
        }
    }

    public void onStateSetStart(LauncherState launcherState) {
        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStateChanged(launcherState);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        CPUBooster.getInstance().dump(prefix, fd, writer, args);
        // Unlike the fields inside the try block, mStateManager is dereferenced without a guard
        // here.
        this.mStateManager.dump(prefix, fd, writer, args);
        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.dump(prefix, fd, writer, args);
        }
        DeviceLevelUtils.dump(prefix, writer);
        ComputilityLevelUtils.dump(prefix, writer);
        writer.println(prefix + " RSA: " + LauncherAssistantCompat.CLIENT_ID_BASE);
        writer.println(prefix + " DeskMode: " + this.mLauncherMode);
        // The alpha and stack traces, cell counts and workspace dumps are guarded together, so a
        // failure partway, such as a view not yet created, prints a stack trace and still lets the
        // handler dump below run.
        try {
            writer.println(prefix + " printTime: " + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(new Date()));
            writer.println(prefix + " ShortcutMenuLayer alpha: " + this.mShortcutMenuLayer.getAlpha() + "; " + this.mShortcutMenuLayer.getLastSetAlphaStackTrace());
            writer.println(prefix + " Workspace alpha: " + this.mWorkspace.getAlpha() + "; " + this.mWorkspace.getLastSetAlphaStackTrace());
            writer.println(prefix + " DragLayer alpha: " + this.mDragLayer.getAlpha() + "; " + this.mDragLayer.getLastSetAlphaStackTrace());
            this.mLauncherMode.getLauncherCellCountInstance().dump(writer);
            HideAppListSetting.dump(writer,this);
            SecurityHide.dump(writer);
            this.mWorkspace.dump(writer);
            this.mHotSeats.dump(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mHandler.dump(writer::println, "");
    }

    public boolean isMultiWindowStateNotTheSameBetweenSysAndLauncherLayout() {
        return this.mLauncherLayoutInMultiWindowMode != this.mIsSystemInMultiWindowMode;
    }

    public void setIsLauncherLayoutInMultiWindowMode(boolean isLauncherLayoutInMultiWindowMode) {
        this.mLauncherLayoutInMultiWindowMode = isLauncherLayoutInMultiWindowMode;
    }

    public void setIsSystemInMultiWindowMode(boolean isSystemInMultiWindowMode) {
        this.mIsSystemInMultiWindowMode = isSystemInMultiWindowMode;
    }

    /**
     * Created lazily on first use and reused after that.
     */
    public WidgetTypeIconAnimHelper getWidgetTypeIconAnimHelper() {
        if (this.mWidgetTypeIconAnimHelper == null) {
            this.mWidgetTypeIconAnimHelper = new WidgetTypeIconAnimHelper(this);
        }
        return this.mWidgetTypeIconAnimHelper;
    }

    public WidgetTouchDetector getWidgetTouchDetector() {
        return this.mWidgetTouchDetector;
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        View widget = getTargetWidgetView();
        Log.i("Launcher", "startIntentSender " + widget);
        // For MIUI widgets the device adapter is told about the launch along with the fold screen
        // side. The last-click references are then cleared so one click cannot drive a second
        // launch.
        if (this.mMIUIWidgetDeviceAdapter != null && widget != null) {
            this.mMIUIWidgetDeviceAdapter.startIntentSender(widget, intent, fillInIntent, getScreenSide(widget));
            this.mLastClickViewRef = null;
            this.mLastClickServiceDeliveryRef = null;
        }
        cancelConnectAnim();
        WidgetClickEventInfo wi = new WidgetClickEventInfo(fillInIntent, options, null, null, null, intent, flagsMask, flagsValues, extraFlags);
        // May replace options entirely. The source bounds come from fillInIntent only when it is
        // non-null.
        options = getWidgetTypeIconAnimHelper().resetStartActivityExtraOptions(fillInIntent, fillInIntent != null ? fillInIntent.getSourceBounds() : null, options, wi);
        // A helper may mark the options with "skip_start" to take over the launch itself. When
        // that key is absent, or options is null, the launch is routed through the state manager
        // event instead of starting directly.
        if (options == null || !options.getBoolean("skip_start", false)) {
            WidgetIntentSenderInfo sendInfo =
                    new WidgetIntentSenderInfo(
                            this,
                            intent,
                            fillInIntent,
                            flagsMask ,
                            flagsValues,
                            extraFlags,
                            options
                    );
            Log.d("Launcher", "WidgetIntentSenderInfo: " + sendInfo);
            StateManager.Companion_3.getInstance().sendEvent(
                    new StartActivityEvent(
                            new StartActivityEventInfo(
                                    null,
                                    null,
                                    null,
                                    sendInfo
                            )
                    )
            );
            return;
        }
        // Reached only with non-null options carrying "skip_start", so the marker is removed to
        // keep it from leaking into any later use of the same bundle.
        if (options.getBoolean("skip_start", false)) {
            options.remove("skip_start");
        }
    }

    /**
     * The direct path used once the state manager event is handled. The helper receives the final
     * options before the system call, and send failures are logged instead of thrown to the
     * caller.
     */
    public void superStartIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) {
        getWidgetTypeIconAnimHelper().setOptions(options);
        try {
            super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } catch (Exception e) {
            Log.e("Launcher", "superStartIntentSender ", e);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        cancelConnectAnim();
        options = getWidgetTypeIconAnimHelper().defaultStartActivityAction(intent, options);
        // Same "skip_start" convention as startIntentSender: without the marker the start is
        // deferred to the state manager event, and with it nothing is launched here.
        if (options == null || !options.getBoolean("skip_start", false)) {
            SuperStartActivityInfo ssai = new SuperStartActivityInfo(this, intent, options, false);

            StateManager.Companion_3.getInstance().sendEvent(
                    new StartActivityEvent(
                            new StartActivityEventInfo(
                                    null,
                                    null,
                                    ssai
                            )
                    )
            );
            return;
        }
        if (options.getBoolean("skip_start", false)) {
            options.remove("skip_start");
        }
    }

    /**
     * Widget-originated starts hand their options to the icon animation helper. Search launches
     * get custom-animation options merged in, and a bundle is created when options is null so
     * those values are not lost.
     */
    public void superStartActivity(Intent intent, Bundle options, boolean isFromWidgetOption) {
        if (isFromWidgetOption) {
            getWidgetTypeIconAnimHelper().setOptions(options);
        }
        if (!StateManager.Companion_3.getInstance().isClosingAnimRunning()) {
            // Logs the animation type when no closing animation is running, and -1 when there are
            // no options.
            Log.e("Launcher", "superStartActivity   type=" + (options != null ? options.getInt("android:activity.animType") : -1));
        }
        Bundle searchOptions = getOptionsForStartSearch(intent);
        if (searchOptions != null) {
            if (options == null) {
                options = new Bundle();
            }
            options.putAll(searchOptions);
        }
        super.startActivity(intent, options);
    }

    /**
     * Returns custom-animation options only for a browser search action or an "app_data" extra
     * whose swipe_mode is "home_swipe_up", and null in every other case.
     */
    private Bundle getOptionsForStartSearch(Intent intent) {
        BaseBundle extras = intent.getBundleExtra("app_data");
        if ("com.android.browser.browser_search".equals(intent.getAction()) || (extras != null && "home_swipe_up".equals(extras.getString("swipe_mode")))) {
            ActivityOptions runAnimation = ActivityOptionsCompat.makeCustomAnimation(this);
            if (runAnimation != null) {
                return runAnimation.toBundle();
            }
        }
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        View widget = getTargetWidgetView();
        if (this.mMIUIWidgetDeviceAdapter != null && widget != null) {
            this.mMIUIWidgetDeviceAdapter.startActivity(widget, intent, getScreenSide(widget));
            this.mLastClickViewRef = null;
            this.mLastClickServiceDeliveryRef = null;
        }
        super.startActivity(intent);
    }

    /**
     * Items without ItemInfo tags map to side 0. Otherwise the side comes from the index of the
     * item's screen in the workspace.
     */
    private int getScreenSide(View view) {
        if (!(view.getTag() instanceof ItemInfo)) {
            return 0;
        }
        ItemInfo info = (ItemInfo) view.getTag();
        return this.mWorkspace.calculateFoldScreenSide(this.mWorkspace.getScreenIndexById(info.screenId));
    }

    /**
     * Resolution order: a service-delivery widget from its own reference wins, then a MaMl widget,
     * then a LauncherWidgetView that reports isMiuiWidget. Anything else, or a collected
     * reference, gives null.
     */
    private View getTargetWidgetView() {
        View target = this.mLastClickViewRef != null ? this.mLastClickViewRef.get() : null;
        View supportedMiuiWidget = this.mLastClickServiceDeliveryRef != null ? (View) this.mLastClickServiceDeliveryRef.get() : null;
        if (supportedMiuiWidget instanceof ServiceDeliveryWidgetView) {
            return supportedMiuiWidget;
        }
        if (target instanceof MaMlWidgetView) {
            return target;
        }
        if (!(target instanceof LauncherWidgetView)) {
            return null;
        }
        if (((LauncherWidgetView) target).isMiuiWidget()) {
            return target;
        }
        return null;
    }

    public void updateLauncherBackgroundAlpha(float factor) {
        if (this.mLauncherView != null) {
            // Alpha scales linearly up to 65 out of 255. For example, factor 0.5 gives alpha 32
            // after truncation, and factor 1 gives 65.
            this.mLauncherView.setBackgroundColor(Color.argb((int) (65.0f * factor), 0, 0, 0));
        }
    }

    public boolean isAllAppsSheetShow() {
        return AbstractFloatingView.getTopOpenViewWithType(getDragLayer(), 1024) != null;
    }

    public UserPresentLoadingAnimation getLoadingAnimation() {
        return this.mLoadingAnimation;
    }

    public AppPairController getAppPairController() {
        return this.mAppPairController;
    }

    public void changeMIUIWidgetEditMode(boolean enable) {
        Log.i("Launcher", "changeMIUIWidgetEditMode " + enable);
        // Without full-screen gestures, edit mode is expressed by disabling recents through the
        // status bar controller. With gestures, the nav stub is told instead, and this is skipped
        // if the recents implementation or its stub is missing.
        if (!DeviceConfigs.usingFsGesture()) {
            this.mStatusBarController.disableRecent(enable);
            return;
        }
        BaseRecentsImpl impl = Application.getLauncherApplication().getRecentsImpl();
        if (impl != null && impl.getNavStubView() != null) {
            impl.getNavStubView().setAssistantInEditMode(enable);
        }
    }

    public void bindFolderResize(IFolderInfo info, ItemPositionInfo newPosition) {
        IFolderInfoEx folderInfoEx = (IFolderInfoEx) info;
        // The UI work runs in the model callback, after the database resize: the old buddy icon is
        // detached before the resize, the view reference is cleared so a fresh icon is built, and
        // the item is re-added at its new cell in container -100, then that screen is shown.
        this.mModel.resizeFolderDatabaseWhitUICallback(info, newPosition, move -> {
            removeFromItsContainer(folderInfoEx.getBuddyIconView().asType(View.class));
            folderInfoEx.resizeFolder(newPosition);
            folderInfoEx.setBuddyIconView(null);
            addItemToWorkspace(info.getItemInfo(), info.getItemInfo().screenId, -100, info.getItemInfo().cellX, info.getItemInfo().cellY, null);
            this.mWorkspace.setCurrentScreenById(info.getItemInfo().screenId);
            updateFolderMessage(info);
        });
    }

    public void bindAppIconResize(HashMap<IShortcutInfo, BigIconPositionInfo> updatedInfoMap) {
        this.mModel.resizeAppIconDatabaseWhitUICallback(updatedInfoMap, success -> updatedInfoMap.entrySet().forEach(entry -> {
            ShortcutInfo itemInfo = (ShortcutInfo) entry.getKey();
            removeFromItsContainer(itemInfo.getBuddyIconView());
            // Only the anchor item records whether the resize moved it to another screen. The
            // anchor is then cleared so it is used for one resize only.
            if (itemInfo.equals(this.mAnchorInfoForScroll)) {
                itemInfo.setScreenIdChangeByResize(entry.getValue().getScreenId() != itemInfo.screenId);
                this.mAnchorInfoForScroll = null;
            }
            itemInfo.resizeSize(entry.getValue());
            // The cached view and drawable are dropped so re-adding the item rebuilds its icon at
            // the new size.
            itemInfo.setBuddyIconView(null, null);
            itemInfo.setIconDrawable(null);
            addItemToWorkspace(itemInfo, itemInfo.screenId, -100, itemInfo.cellX, itemInfo.cellY, null);
        }));
    }

    public void setAnchorInfoForScroll(ShortcutInfo info) {
        this.mAnchorInfoForScroll = info;
    }

    /**
     * Sets the window color mode to wide gamut when the device config enables it and to default
     * otherwise, touching the window only when the mode differs.
     */
    public static void changeWCG(Activity activity) {
        if (DeviceConfig.isWCGEnabled(activity)) {
            Log.d("Launcher", "Activity isWCGEnabled is true");
            if (activity.getWindow().getColorMode() != ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT) {
                activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
                return;
            }
            return;
        }
        Log.d("Launcher", "Activity isWCGEnabled is false");
        if (activity.getWindow().getColorMode() != ActivityInfo.COLOR_MODE_DEFAULT) {
            activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
        }
    }

    /**
     * Null or empty lists are ignored. Every cached MaMl view is destroyed and the cache is
     * rebuilt from the list, which is consumed and is empty on return, so the final log always
     * reports an update size of 0.
     */
    public void updateWidgetCacheWhenPreviewing(ArrayList<View> list) {
        if (list != null && !list.isEmpty()) {
            Log.d("Launcher", "start maml view size = " + this.mMaMlViews.size() + ",gadget size = " + this.mGadgets.size() + ", update size = " + list.size());
            while (!this.mMaMlViews.isEmpty()) {
                this.mMaMlViews.remove(0).onDestroy();
            }
            ArrayList<Gadget> needReleaseList = new ArrayList<>();
            while (!list.isEmpty()) {
                View v = list.remove(0);
                if (v instanceof MaMlWidgetView) {
                    this.mMaMlViews.add((MaMlWidgetView) v);
                } else if (v instanceof Gadget) {
                    updateGadgetCache((Gadget) v, needReleaseList);
                } else if (v instanceof LauncherMtzGadgetView) {
                    updateGadgetCache(((LauncherMtzGadgetView) v).getGadget(), needReleaseList);
                } else if (v instanceof LauncherWidgetView) {
                    LauncherWidgetView view = (LauncherWidgetView) v;
                    getAppWidgetHost().addWidgetToCache(view.getWidgetId(), view);
                }
            }
            // Replaced gadgets are destroyed off the calling thread. Each failure is logged
            // separately so one bad gadget does not stop the rest from being released.
            AsyncTaskExecutorHelper.execParallel(() -> {
                needReleaseList.forEach(gadget -> {
                    try {
                        gadget.onDestroy();
                    } catch (Exception e) {
                        Log.e("Launcher", "release gadget error --> " + e.getMessage());
                    }
                });
                needReleaseList.clear();
            });
            Log.d("Launcher", "updated maml view size = " + this.mMaMlViews.size() + ",gadget size = " + this.mGadgets.size() + ", update size = " + list.size());
        }
    }

    /**
     * Matches a cached gadget by tag equality. Gadgets off the current screen are paused. On a
     * match the new gadget takes the slot and the displaced one is queued for release, while an
     * unmatched gadget is not added to the cache.
     */
    private void updateGadgetCache(Gadget gadget, ArrayList<Gadget> needReleaseList) {
        int index = -1;
        for (int i = 0; i < this.mGadgets.size(); i++) {
            if (gadget.getTag().equals(this.mGadgets.get(i).getTag())) {
                index = i;
                break;
            }
        }
        if (this.mWorkspace.getCurrentScreenId() != gadget.getScreenId()) {
            gadget.onPause();
        }
        if (index != -1) {
            needReleaseList.add(this.mGadgets.set(index, gadget));
        }
    }

    public void setPAScrollBlur(int value) {
        if (this.mAssistantOverlayController != null) {
            this.mAssistantOverlayController.setScrollBlur(value);
        }
    }
}
