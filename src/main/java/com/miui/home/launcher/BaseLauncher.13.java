package com.miui.home.launcher;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.LauncherLayoutType;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.debug.UsbDebugSwitchObserver;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.recents.TransitionAnimDurationHelper;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Default launcher application.
 */
public class BaseLauncher extends BaseDraggingActivity
        implements View.OnClickListener, View.OnLongClickListener, Callbacks,
                   ItemIcon.OnSlideVerticallyListener,
                   WallpaperColorChangedListener, DragListener, EventBusHandlerHolder,
                   DropAnimationListener, StateListener, ShortcutMenuDragListener,
                   SoscingListener, ILauncher, FolderOpenCloseCallback {
    private String mCurrentLightSpeedIconPackageName;
    private DragLayer mDragLayer;
    private FeedTransController mFeedTransController;
    private HomeFeedContainer mHomeFeedContainer;
    private LauncherGestureController mLauncherGestureController;
    private SearchBarContainer mSearchBarContainer;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private boolean mUpdateShortcutTitleStatus;
    private Workspace mWorkspace;

    private final ContentObserver mWidgetObserver = new AppWidgetResetObserver();
    private Handler mHandler = new Handler();

    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);

    private UsbDebugSwitchObserver mUsbDebugSwitchObserver = new UsbDebugSwitchObserver(new Handler());

    private ContentObserver mAccessibilityDisplaySizeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DeviceConfigUtils.setAccessibilityDisplaySize(
                    MiuiSettingsUtils.getAccessibilityDisplaySize(getContentResolver()));
        }
    };

    private ContentObserver mAccessibilityTalkBackObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DeviceConfig.checkIsAccessibilityEnabledAsync();
        }
    };

    private ContentObserver mMonochromeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) return;
            forceReload();
        }
    };

    private ContentObserver mSecurityHideObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) return;
            SecurityHide.getSecurityHideItemsAsync(BaseLauncher.this);
        }
    };

    private ContentObserver mGlobalEdgeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mHomeFeedWhiteListObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mSoundEffectObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            SoundPoolHelper.updateEnableDeleteSound(BaseLauncher.this);
        }
    };

    private ContentObserver mColorModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            Log.d("Launcher", "ColorModeObserver onChange");
            changeWCG(BaseLauncher.this);
        }
    };

    /**
     * Registers every settings observer this launcher depends on. Most observers are registered
     * with notifyForDescendants false, so they fire only for the exact settings URI. The ones
     * registered with true also fire for child URIs. The calls to onChange(false) at the end push
     * the current values into the launcher once, because an observer only reacts to later changes.
     */
    private void registerContentObservers() {
        ContentResolver resolver = this.getContentResolver();
        resolver.registerContentObserver(android.provider.Settings.Secure.getUriFor("constant_lockscreen_info"),
                                    false, mConstantLockScreenInfoObserver);
        // Descendant notification is on, so a change to any URI under the widget reset URI reaches
        // mWidgetObserver.
        resolver.registerContentObserver(ILauncherProvider.CONTENT_APPWIDGET_RESET_URI, true, mWidgetObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("light_speed_app"),
                         false, mSpeedOfLightObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("lock_wallpaper_provider_authority"),
                false, mLockWallpaperObserver);
        resolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, mImmersiveNavigationBarObserver);
        // Gesture state is read once here instead of through an observer.
        DeviceConfigs.updateGestureEnable(this);
        // The navigation bar color update is posted, not called directly, so it runs after the
        // current main-thread work finishes.
        mHandler.post(() -> BaseLauncher.this.updateNavigationBarColor());
        resolver.registerContentObserver(Settings.System.getUriFor("button_voice_service"), true, mVoiceServiceObserver);
        // The same observer is registered on three search-edge keys. Any one of them changing
        // refreshes mSearchEdgeLayout settings once per notification.
        resolver.registerContentObserver(Settings.System.getUriFor("QSB_SCROLL_OPTION_STATUS"), true, mGlobalEdgeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("QSB_SCROLL_ENTRANCE_STATUS"), true, mGlobalEdgeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("launchMiBrowserWhileSwipe"), true, mGlobalEdgeObserver);
        // The key is built with LauncherGestureController.formatKey, so it must match the key the
        // gesture controller reads. Registering the raw name would observe a different setting.
        resolver.registerContentObserver(Settings.System.getUriFor(LauncherGestureController
                .formatKey("launcher_pulldown_gesture")),
                true, mPullDownSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(LauncherGestureController
                .formatKey("launcher_slideup_gesture")),
                true, mSlideUpSettingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("com.miui.newhome.preferences.key_can_use_new_home"), true, mHomeFeedWhiteListObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("launcher_app_delete_sound_effect"),
                false, mSoundEffectObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("open_personal_assistant"),
                false, mAssistantOpenObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("elderly_mode"),
                false, mElderlyManObserver);
        resolver.registerContentObserver(Settings.Global.getUriFor("hide_gesture_line"),
                false, mHideGestureLineListener);
        // The color-mode observers exist only on wide color gamut devices.
        // unregisterContentObserver checks the same condition, so both sides stay paired as long
        // as that answer does not change while the activity lives.
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            resolver.registerContentObserver(Settings.System.getUriFor("screen_optimize_mode"),
                    true, mColorModeObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("color_space_mode"),
                    true, mColorModeObserver);
        }
        // This URI belongs to another app's provider. Any exception from registering it is
        // swallowed, so its absence never stops the rest of registration. In that case
        // mSecurityHideObserver simply never fires.
        try {
            resolver.registerContentObserver(Uri.parse("content://com.miui.securitycenter.provider/update_privacyapps_icon"), true, mSecurityHideObserver);
        } catch (Exception ignored) {
        }
        // The null check makes a repeated registration a no-op. Without it, a second call would
        // create a new observer and orphan the registered one. Its handler is tied to the main
        // looper explicitly, so callbacks run on the UI thread whatever thread calls this.
        if (DualClockUtils.isSupportDualClock() && mDualClockObserver == null) {
            mDualClockObserver = new DualClockObserver(new Handler(Looper.getMainLooper()));
            resolver.registerContentObserver(Settings.System.getUriFor("auto_dual_clock"), false, mDualClockObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("resident_id"), false, mDualClockObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("resident_timezone"), false, mDualClockObserver);
        }
        // The search bar observer is created lazily and tracked by a nullable field, so it is
        // registered through its own guarded helper.
        registerSearchBarObserver();
        resolver.registerContentObserver(Settings.Global.getUriFor("is_default_icon"), false, mIsDefaultIconObserver);
        // The default icon flag is applied right away so the initial state matches the setting
        // before any change arrives.
        mIsDefaultIconObserver.onChange(false);

        TransitionAnimDurationHelper.getInstance().registerAnimDurationRatioObserver(resolver);
        resolver.registerContentObserver(MiuiSettingsUtils.getSystemAnimationObserverUri(), false,
                mSystemAnimationObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_lock_screen_cells"),
                false, mScreenCellsLockedObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_enable_auto_fill_empty_cells"),
                false, mAutoFillEmptyObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_no_word_model"),
                false, mNoWordModelObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("lock_screen_mode"),
                false, mDoubleTapLockObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_only_widget_no_word_model"),
                false, mOnlyWidgetNoWordModelObserver);

        if (MonochromeUtils.isSupportMonochrome()) {
            resolver.registerContentObserver(Settings.System.getUriFor("key_monochrome_color"),
                    false, mMonochromeObserver);
        }
        resolver.registerContentObserver(Settings.System.getUriFor("key_screen_zoom_level"),
                false, mAccessibilityDisplaySizeObserver);
        resolver.registerContentObserver(android.provider.Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, mAccessibilityTalkBackObserver);

        // These initial onChange(false) calls come after the registrations. A change made between
        // reading and registering would otherwise be missed.
        mScreenCellsLockedObserver.onChange(false);
        mAutoFillEmptyObserver.onChange(false);
        mSystemAnimationObserver.onChange(false);
        mDoubleTapLockObserver.onChange(false);
        mPullDownSettingsObserver.onChange(false);
        mUsbDebugSwitchObserver.registerUsbSwitchObserver();
    }

    private ContentObserver mDualClockObserver;

    private ContentObserver mSearchBarObserver;

    /**
     * Reverses registerContentObservers. Observers that are set lazily are nulled after they are
     * unregistered, so a later register call creates fresh ones.
     */
    private void unregisterContentObserver() {
        ContentResolver resolver = this.getContentResolver();
        resolver.unregisterContentObserver(mConstantLockScreenInfoObserver);
        resolver.unregisterContentObserver(mWidgetObserver);
        resolver.unregisterContentObserver(mSpeedOfLightObserver);
        resolver.unregisterContentObserver(mLockWallpaperObserver);
        resolver.unregisterContentObserver(mImmersiveNavigationBarObserver);
        resolver.unregisterContentObserver(mVoiceServiceObserver);
        resolver.unregisterContentObserver(mGlobalEdgeObserver);
        resolver.unregisterContentObserver(mSoundEffectObserver);
        resolver.unregisterContentObserver(mAssistantOpenObserver);
        resolver.unregisterContentObserver(mPullDownSettingsObserver);
        resolver.unregisterContentObserver(mSlideUpSettingsObserver);
        resolver.unregisterContentObserver(mHomeFeedWhiteListObserver);
        resolver.unregisterContentObserver(mElderlyManObserver);
        resolver.unregisterContentObserver(mHideGestureLineListener);
        // This check must match the one used during registration. Unregistering an observer that
        // was never registered is avoided for devices without wide color gamut.
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            resolver.unregisterContentObserver(mColorModeObserver);
        }
        // Mirrors the guarded registration of the external provider observer. A failure here does
        // not stop the remaining observers from being unregistered.
        try {
            resolver.unregisterContentObserver(mSecurityHideObserver);
        } catch (Exception ignored) {
        }
        // Nulling the field lets registerContentObservers create and register a new dual clock
        // observer next time.
        if (mDualClockObserver != null) {
            resolver.unregisterContentObserver(mDualClockObserver);
            mDualClockObserver = null;
        }
        unregisterSearchBarObserver();

        resolver.unregisterContentObserver(mIsDefaultIconObserver);
        TransitionAnimDurationHelper.getInstance().unregisterAnimDurationRatioObserver(resolver);
        resolver.unregisterContentObserver(mSystemAnimationObserver);
        resolver.unregisterContentObserver(mScreenCellsLockedObserver);
        resolver.unregisterContentObserver(mAutoFillEmptyObserver);
        resolver.unregisterContentObserver(mNoWordModelObserver);
        resolver.unregisterContentObserver(mOnlyWidgetNoWordModelObserver);
        resolver.unregisterContentObserver(mDoubleTapLockObserver);
        resolver.unregisterContentObserver(mAccessibilityDisplaySizeObserver);
        resolver.unregisterContentObserver(mAccessibilityTalkBackObserver);
        if (MonochromeUtils.isSupportMonochrome()) {
            resolver.unregisterContentObserver(mMonochromeObserver);
        }
        mUsbDebugSwitchObserver.unregisterUsbSwitchObserver();
    }

    /**
     * Registers only when no observer exists yet and the search bar setting is not hidden. Calling
     * it twice registers once.
     */
    private void registerSearchBarObserver() {
        if (mSearchBarObserver == null && !SearchBarConfig.isHideSearchBarSetting()) {
            mSearchBarObserver = new SearchBarObserver(new Handler(Looper.getMainLooper()));
            getContentResolver().registerContentObserver(Settings.System.getUriFor("key_home_screen_search_bar"), false, mSearchBarObserver);
        }
    }

    /**
     * Safe to call when nothing is registered. Clearing the field allows registerSearchBarObserver
     * to run again.
     */
    private void unregisterSearchBarObserver() {
        if (mSearchBarObserver != null) {
            getContentResolver().unregisterContentObserver(mSearchBarObserver);
            mSearchBarObserver = null;
        }
    }

    /**
     * The old SDK flag is kept so the editing entry view reloads only when wallpaper SDK
     * availability actually flips, not on every call.
     */
    public void updateWallpaperEffectVisibility() {
        boolean oldWSDK = DeviceConfig.isHasWallpaperSDK;
        DeviceConfig.isHasWallpaperSDK = WallpaperUtils.isHasWallpaperSDK();
        if (getEditingEntryView() != null
            && oldWSDK != DeviceConfig.isHasWallpaperSDK) {
            getEditingEntryView().setIsReload(true);
        }
    }

    /**
     * Update title tips
     *
     * @param currentPackageName A further package name, besides the current light speed one, whose shortcuts are passed on.
     */
    private void updateTitleTip(Collection collection, Consumer<ShortcutInfo> consumer,
                                String currentPackageName) {
        // The collection is copied into a set first. Duplicate shortcuts reach the consumer only
        // once, and the consumer may change the source collection without breaking the loop. The
        // raw Collection is assumed to hold only ShortcutInfo; any other element fails with
        // ClassCastException in the loop.
        HashSet<ShortcutInfo> itemInfos;
        itemInfos = new HashSet<>(collection);
        for (ShortcutInfo item : itemInfos) {
            String pkgName = item.getPackageName();
            // TextUtils.equals treats two nulls as equal. A shortcut with a null package matches
            // when either compared package name is null.
            if (TextUtils.equals(mCurrentLightSpeedIconPackageName, pkgName) || TextUtils.equals(currentPackageName, pkgName)) {
                consumer.accept(item);
            }
        }
    }

    public LauncherGestureController getLauncherGestureController() {
        return mLauncherGestureController;
    }

    public void addOrRemoveNewHome() {
        // The feed container may be absent; avoid NPE
        if (mHomeFeedContainer == null) {
            return;
        }

        // Keeps the feed view in step with the gesture setting. It is created only when
        // slide-to-open is supported and the view is absent, and removed only when unsupported and
        // present. Repeated calls do nothing.
        if (mLauncherGestureController.isSupportSlideOpenHomeFeed()) {
            if (!mHomeFeedContainer.isExistNewHomeView()) {
                mHomeFeedContainer.createNewHomeView(mDragLayer.getFeedSwipeController(), mFeedTransController);
            }
        } else if (mHomeFeedContainer.isExistNewHomeView()) {
            mHomeFeedContainer.removeNewHomeView(this, mFeedTransController);
        }
    }

    private boolean mAssistantOpen;

    private void updateAssistantOpen() {
        // Defaults to true when the setting has never been written.
        mAssistantOpen = LauncherUtils.getBooleanValueFromMiuiSettings(
                this, "open_personal_assistant", true);
    }

    public boolean isAssistantOpen() {
        return mAssistantOpen;
    }

    public void reloadSearchBarIfNeed() {
        // The type is sampled before and after the refresh. All relayout work below runs only when
        // the type really changed.
        int oldSearchBarType = SearchBarConfig.getCurrentSearchBarType();
        SearchBarConfig.refreshSearchBarType();
        int newSearchBarType = SearchBarConfig.getCurrentSearchBarType();
        if (oldSearchBarType != newSearchBarType) {
            // Style data is rebuilt on the background thread so the main thread does not block on
            // it.
            BackgroundThread.post(() -> SearchBarStyleData.getInstance().initData(false));
            // The cell counts are captured before loadScreenSize, which may change them.
            // changeCellCount needs both the old and the new grid, for example moving from 4x6 to
            // 4x5.
            int lastColumnCount = DeviceConfigs.getCellCountX();
            int lastRowCount = DeviceConfigs.getCellCountY();
            LauncherLayoutType.getInstance().updateTypeWhenSearchBarChange();
            boolean newConfig = DeviceConfig.INSTANCE.get(this).loadScreenSize(
                    this, getResources(), 10, null);
            if (SearchBarConfig.isSearchBarVisibleChanged()) {
                mSearchBarContainer.refreshSearchBarEnable();
                mSearchBarContainer.hideMenu();
            }
            if (mSearchBarContainer != null && SearchBarConfig.isSupportQuickSearchBar()) {
                // Only type 4 counts as the quick search bar being visible. onUserQsbToggle is
                // called only when the visibility flips.
                boolean oldSearchBarVisible = oldSearchBarType == 4;
                boolean newSearchBarVisible = newSearchBarType == 4;
                if (oldSearchBarVisible != newSearchBarVisible) {
                    mSearchBarContainer.onUserQsbToggle(newSearchBarVisible);
                }

            }
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator());
            // A new screen configuration confirms the current cells, reflows the workspace from
            // the old grid to the new one, and then reapplies the preview layout.
            if (newConfig) {
                screenCellsChangeConfirmed(DeviceConfigs.getCurrentScreenCells());
                mWorkspace.changeCellCount(lastColumnCount, lastRowCount, DeviceConfigs.getCellCountX(),
                        DeviceConfigs.getCellCountY(), lastColumnCount, lastRowCount);
                mWorkspace.applyPreviewLayout(-1L, false);
            }

            // When the launcher is not visible, the shortcut menu layer is laid out immediately,
            // so it is not stale when next shown.
            if (!isVisible()) {
                ViewUtils.performLayoutNow(mShortcutMenuLayer);
            }
            // Editing mode is re-entered with a reason tag, so the editing UI picks up the new
            // search bar layout.
            if (mWorkspace.isInNormalEditingMode()) {
                setEditingState(7, null, new EditStateChangeReason("event_searchbar_changed"));
            }
        }
    }

    public void showPresent() {
        Log.d("Launcher", "showPresent, shouldShowUserPresentAnimation = " + shouldShowUserPresentAnimation());
        // The 1000 ms boost window is shared by the CPU boost, the view boost reset and the
        // render-thread boost. Change all three together. Any pending reset is removed before
        // posting a new one, so back-to-back calls extend the boost instead of ending it early.
        if (getUserPresentAnimation().shouldShowAnimation()) {
            CPUBooster.getInstance().boostCpuToMax(1000);
            mDragLayer.removeCallbacks(mBoostResetRunnable);
            BoostHelper.getInstance().boost(mDragLayer, true);
            mDragLayer.postDelayed(mBoostResetRunnable, 1000L);
            BoostRtHelper.getInstance().boostMainThreadAndRenderThread(1000L, mDragLayer, 5);
            getUserPresentAnimation().showAnimation();
        } else {
            getUserPresentAnimation().resetAnimation();
        }
        mLifecycleLog.showUserPresentAnimation();

        if (isInState(LauncherState.NORMAL)) {
            Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator());
        }
    }

    public boolean isShowingUserPresentAnimation() {
        if (getUserPresentAnimation() != null) {
            return getUserPresentAnimation().isShowingAnimation();
        }
        return false;
    }

    /**
     * Ends the view boost started in showPresent. It is posted on mDragLayer one second after the
     * boost begins.
     */
    private final Runnable mBoostResetRunnable = new Runnable() {

        @Override
        public void run() {
            BoostHelper.getInstance().boost(mDragLayer, false);
        }
    };

    private void setUpdateShortcutTitleStatus(boolean status) {
        mUpdateShortcutTitleStatus = status;
    }

    /**
     * The label check runs at most once per set flag. The flag is cleared afterwards, so a
     * repeated call does nothing until setUpdateShortcutTitleStatus(true) runs again.
     */
    public void refreshAppsLabel() {
        if (mUpdateShortcutTitleStatus) {
            checkAllAppsLabel();
            mUpdateShortcutTitleStatus = false;
        }
    }
}
