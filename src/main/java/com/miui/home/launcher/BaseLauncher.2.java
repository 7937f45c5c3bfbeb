package com.miui.home.launcher;
import android.content.Intent;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.LauncherLoadingState;
import com.miui.home.common.messages.StartSwitchingNoWordModel;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.ElderlyManUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.NavStubView;
import com.miui.home.settings.MiuiHomeSettingActivity;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.PortableUtils;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashSet;

import miui.os.Build;

/**
 * Base activity for the home screen: holds the model, workspace and layers, and owns the settings
 * observers that push system setting changes into device config and views.
 */
public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener,
        SoscingListener, ILauncher, FolderOpenCloseCallback {
    protected ILauncherModel mModel;
    /**
     * Shortcuts seen by this activity; the light-speed observer walks this set to refresh title
     * tips on each icon's buddy view.
     */
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    private Workspace mWorkspace;
    private FitSystemWindowView mScreenContent;
    private boolean mHideLandscapeShortcutMenuLayer;
    private int mCurrentDisplayRotation;
    /**
     * Rotation events: work runs only when the rotation differs from the last seen value, but the
     * grid and screen-size check below runs on every display change.
     */
    private DisplayManager.DisplayListener mDisplayListener =  new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {}

        @Override
        public void onDisplayRemoved(int displayId) {}

        @Override
        public void onDisplayChanged(int displayId) {
            int newRotation = DisplayManagerGlobalUtils.getRotation();
            // The new rotation is stored globally before any check, so later readers of the device
            // config see it even when the activity takes no other action.
            DeviceConfig.setRotation(newRotation);
            Log.w("Launcher", "onDisplayChanged: newRotation=" + newRotation + ", mCurrentRotation=" + mCurrentDisplayRotation);
            // Repeated callbacks for the same rotation are ignored here, so views are told about a
            // rotation only once per change.
            if (mCurrentDisplayRotation != newRotation) {
                mCurrentDisplayRotation = newRotation;

                // Only a return to natural portrait may bring the status bar back after landscape
                // recents.
                if (newRotation == Surface.ROTATION_0) {
                    showStatusBarAfterLandscapeRecentsDelayIfNeed();
                }
                // restore alpha in some case
                if (!DeviceConfig.isUseFixedRotationTransform() && newRotation == Surface.ROTATION_0 && mHideLandscapeShortcutMenuLayer
                        || getWindow().getDecorView().getAlpha() < 1f) {

                    mHideLandscapeShortcutMenuLayer = false;
                    // The shortcut menu layer is set to 0 before the window is made opaque so it
                    // fades in over 250 ms instead of popping in.
                    mShortcutMenuLayer.setAlpha(0f);
                    getWindow().getDecorView().setAlpha(1f);
                    mShortcutMenuLayer.animate().alpha(1).setDuration(250).start();

                    Log.w("Launcher", "onDisplayChanged: show views");
                }
                if (getRecentsContainer() != null) {
                    getRecentsContainer().onDisplayRotationChanged(mCurrentDisplayRotation);
                }
                if (getShortcutMenuLayer() != null) {
                    getShortcutMenuLayer().onDisplayRotationChanged(mCurrentDisplayRotation);
                }
                NavStubView navStubView = getNavStubView();
                if (navStubView != null) {
                    navStubView.onDisplayRotationChanged();
                }
                MiuiHomeSettingActivity miuiHomeSettingActivity = Application.getInstance().getMiuiHomeSettingActivity();
                // The settings activity is told only for landscape (90 or 270) and only while it
                // is still in the task list, not just cached by the application.
                if (miuiHomeSettingActivity != null && ActivityManagerWrapper.getInstance().isContainMiuiHomeSettingsActivity()) {
                    if (mCurrentDisplayRotation == Surface.ROTATION_90 || mCurrentDisplayRotation == Surface.ROTATION_270) {
                        miuiHomeSettingActivity.onOrientationChanged();
                    }
                }
            }

            // Grid reload is skipped when no grid config exists yet, which keeps the work off an
            // activity that has not finished setup.
            if (!DeviceConfigs.isSpecialFDevice() && mGridConfig != null) {
                if (DeviceConfigs.INSTANCE.get(BaseLauncher.this).checkIfIsOrientationChanged(BaseLauncher.this)) {
                    // Reason code 9 marks this reload as coming from a display change; the result
                    // tells whether the size really changed.
                    boolean screenSizeChanged = DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 9, null);
                    if (DeviceConfig.isScreenSizeChanged()) {
                        // When the size truly changed, a full reload and provider update replace
                        // the lighter path, and the return skips the unlock state machine for this
                        // event.
                        if (screenSizeChanged) {
                            forceReload();
                            updateLauncherProvider();
                            return;
                        }
                        onScreenSizeChanged();
                    }
                }
            }
            // Reached on every display change except the full-reload path above.
            mUnlockAnimationStateMachine.onDisplayChange();
        }
    };
    /**
     * -1 means no pause has been recorded yet.
     */
    private long mLastPauseTimeForNewInstall = -1L;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private float mScreenContentProcess = 1F;
    private SpringAnimator mScreenContentAnimator = new SpringAnimator();
    private Method mIsBackNewHomeMethod = null;
    private Runnable mLocatedAppWatchDogRunnable = this::onFinishHighlightLocatedApp;

    /**
     * Observers built with new Handler() are tied to the looper of the thread that creates the
     * activity, so their callbacks run there; the ones built with null run on a binder thread and
     * hand their work to an executor.
     */
    private ContentObserver mAccessibilityDisplaySizeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DeviceConfigUtils.setAccessibilityDisplaySize(MiuiSettingsUtils.getAccessibilityDisplaySize(getContentResolver()));
        }
    };

    private ContentObserver mAccessibilityTalkBackObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean v) {
            DeviceConfig.checkIsAccessibilityEnabledAsync();
        }
    };

    /**
     * A monochrome change needs a full reload; the isDestroyed guard keeps a late callback from
     * reloading a finished activity.
     */
    private ContentObserver mMonochromeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            forceReload();
        }
    };

    private ContentObserver mNoWordModelObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Order inside the switch: read settings, reload screen size with reason 2, post the
            // loading state, cancel any uninstall drag, reload, then post the switching event, so
            // listeners see the reload start before the switch.
            NoWordSettingHelperKt.switchNoWordSetting(() -> {
                NoWordSettingHelperKt.checkNoWordSettings(BaseLauncher.this);
                DeviceConfig.INSTANCE.get(BaseLauncher.this)
                        .loadScreenSize(BaseLauncher.this, getResources(), 2, Utilities.isNoWordModel());
                AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("no_word_changed",true));
                mDropTargetBar.onCancelUninstall(false);
                BaseLauncher.this.forceReload();
                AsyncTaskExecutorHelper.getEventBus().post(new StartSwitchingNoWordModel());
            });
        }
    };

    /**
     * Unlike the full no-word observer, this one skips the screen-size and model reload and only
     * re-reads settings.
     */
    private ContentObserver mOnlyWidgetNoWordModelObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) return;
            NoWordSettingHelperKt.checkNoWordSettings(BaseLauncher.this);
            AsyncTaskExecutorHelper.getEventBus().post(new StartSwitchingNoWordModel());
        }
    };
    /**
     * No handler here, so the callback may arrive off the main thread; the refresh runs on the
     * parallel executor and its result is handled in the second lambda.
     */
    private ContentObserver mScreenCellsLockedObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.execParallel(executor -> {
                LauncherUtilities.refreshScreenCellsLocked(getApplicationContext());
                return null;
            }, executor -> {
                // Locking the cells drops any multi-select checks, so no checked items remain that
                // could still be moved.
                if (LauncherUtilities.isScreenCellsLocked()) {
                    MultiSelectMonitor.getMonitor().clearAllCheckedItems();
                }
                onScreenCellLocked(LauncherUtilities.isScreenCellsLocked());
            }, null);
        }
    };

    private ContentObserver mAutoFillEmptyObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Utilities.refreshAutoFillEmpty(getApplicationContext());
                }
            });
        }
    };

    private ContentObserver mDoubleTapLockObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Utilities.refreshDoubleTapLock(getApplicationContext());
                }
            });
        }
    };

    private ContentObserver mIsDefaultIconObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            DeviceConfigs.updateIsDefaultIcon(BaseLauncher.this);
            DeviceConfigs.updateIsPocoDefaultIcon(BaseLauncher.this);
            // Both folder icon flags depend on the wallpaper being light, so a wallpaper change
            // alone does not update them; only this observer does.
            DeviceConfigs.updateIsUseDefaultIconFolder1X1(IModel.Companion.getInstance().getIconCache()
                    .isUseDefaultIconFolder1X1(WallpaperUtil.hasAppliedLightWallpaper()));
            DeviceConfigs.updateIsUseDefaultIconFolderLarge(IModel.Companion.getInstance().getIconCache()
                    .isUseDefaultIconFolderLarge(WallpaperUtil.hasAppliedLightWallpaper()));
        }
    };

    private ContentObserver mSecurityHideObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            SecurityHide.getSecurityHideItemsAsync(BaseLauncher.this);
        }
    };

    private ContentObserver mVoiceServiceObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // A voice service change is replayed to the model as a package change for the contacts
            // package so that package's items are refreshed the usual way.
            Intent intent = new Intent(Intent.ACTION_PACKAGE_CHANGED);
            intent.putExtra("android.intent.extra.PACKAGES", "com.android.contacts");
            intent.setData(Uri.fromParts("package", "com.android.contacts", null));
            mModel.onReceive(BaseLauncher.this, intent);
        }
    };

    private ContentObserver mImmersiveNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Reason code 7 is shared with the gesture-line observer below, and both follow the
            // same reload, colour, resize and layout steps.
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 7, null);
            updateNavigationBarColor();
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            // Layout is forced now, so the content and folder views take the new insets before the
            // next frame instead of waiting for a layout pass.
            ViewUtils.performLayoutNow(mScreenContent);
            ViewUtils.performLayoutNow(mFolderCling.getView());
            mSearchEdgeLayout.refreshSize();
        }
    };

    private ContentObserver mConstantLockScreenInfoObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // On OS3 and newer this setting is not used to toggle the wallpaper effect.
            if (HyperOsVersionUtils.ATLEAST_OS3) {
                return;
            }
            updateWallpaperEffectVisibility();
        }
    };

    private ContentObserver mSpeedOfLightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // The previous package is kept so updateTitleTip can clear the tip on the old icon as
            // well as set it on the new one.
            String lastLightSpeedIconPackageName = mCurrentLightSpeedIconPackageName;
            mCurrentLightSpeedIconPackageName = MiuiSettings.System.getString(getContentResolver(), "light_speed_app");
            updateTitleTip(mAllLoadedShortcut, info -> ((ShortcutIcon) info.getBuddyIconView()).updateTitleTip(), lastLightSpeedIconPackageName);
            updateTitleTip(getApps(), info -> getAllAppsStore().updateTitleTip(info), lastLightSpeedIconPackageName);
        }
    };

    private boolean mShowUserPresentAnimation = true;
    private final ContentObserver mSystemAnimationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Defaults to true when the setting cannot be read.
            mShowUserPresentAnimation = MiuiSettingsUtils.isSystemAnimationOpen(getApplicationContext(), true);
        }
    };

    private ContentObserver mLockWallpaperObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            String lockWallpaperPackProperty = LauncherSettings.AUTHORITY;
            String imagePath = "content://" + lockWallpaperPackProperty + "/preference";
            PortableUtils.updateCurrentWallpaperInfo(BaseLauncher.this, "", imagePath);
            String lockWallpaperProvider = WallpaperUtils.getLockWallpaperProvider(BaseLauncher.this);
            // A null provider means none is set: the backed-up wallpaper is restored only where
            // the platform does not back it up itself.
            if (lockWallpaperProvider == null) {
                if (!ApplicationConfig.isWallpaperSupportBackup()) {
                    changeToBackedupLockWallpaper();
                }
            } else if (!lockWallpaperProvider.equals("com.miui.home.none_provider")) {
                if (!ApplicationConfig.isWallpaperSupportBackup()) {
                    if (WallpaperUtils.isDefaultLockStyle()) {
                        WallpaperUtils.backupLockScreenSrc(BaseLauncher.this);
                    }
                }
                autoChangeLockWallpaper(true);
            }
        }
    };

    private ContentObserver mGlobalEdgeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mPullDownSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // International builds route the pull-down gesture to the finder search helper, others
            // to the local one.
            if (Build.IS_INTERNATIONAL_BUILD) {
                FinderGlobalSearchUtil.updatePullDownGestureGlobalSearch();
            } else {
                GlobalSearchUtil.updatePullDownGestureGlobalSearch();
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mSlideUpSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
            addHomeFeedContainer();
            addOrRemoveNewHome();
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

    private ContentObserver mAssistantOpenObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            updateAssistantOpen();
            mWorkspace.updateAssistantPoints(isCurrentEditingStateNeedHideAssistantPoint());
        }
    };

    private ContentObserver mElderlyManObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            boolean enable = ElderlyManUtils.isElderlyManEnable(BaseLauncher.this);
            // Home settings stay reachable only while elderly mode is off.
            ActivityManagerWrapper.enableHomeSetting(!enable);
            LauncherModeController.setElderlyManModeEnable(enable);
        }
    };

    /**
     * Bound to the main looper explicitly, unlike the others, so layout calls run on the UI thread
     * whichever thread builds the activity.
     */
    private final ContentObserver mHideGestureLineListener = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 7, null);
            updateNavigationBarColor();
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            ViewUtils.performLayoutNow(mScreenContent);
            ViewUtils.performLayoutNow(mFolderCling.getView());
            mSearchEdgeLayout.refreshSize();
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

    private boolean mIsStartingLockWallpaperPreviewActivity = false;

    private boolean mNeedLast = false;

    private boolean mIsChangingLockWallpaper = false;
    private String mLastMotionEventLocation = "";
    private SearchEdgeLayout mSearchEdgeLayout;
    private IFolderCling mFolderCling;
    private DropTargetBar mDropTargetBar;
    private ShortcutMenuLayer mShortcutMenuLayer;
    private String mCurrentLightSpeedIconPackageName;
    private boolean mShowStatusBar;

    private PerformLaunchAction mPerformLaunchAction = new PerformLaunchAction();
    int[] locIcon = new int[2];
    /**
     * Reads mShowStatusBar when it runs, not when it is posted, so the last value set before it
     * runs wins.
     */
    Runnable mShowStatusBarRunnable = new Runnable() {
        @Override
        public void run() {
            showStatusBar(mShowStatusBar);
        }
    };
    // Orders items in descending order of container, screen index, row and column
    private Comparator<ItemInfo> mReverseComparator = (lhs, rhs) -> {
        long rhsContainer = rhs.container;
        long lhsContainer = lhs.container;
        if (rhsContainer != lhsContainer) {
            // The long difference is cast to int, which is correct only while the two containers
            // differ by less than the int range.
            return (int) (rhsContainer - lhsContainer);
        }
        long rhsScreenId = rhs.screenId;
        long lhsScreenId = lhs.screenId;
        if (rhsScreenId != lhsScreenId) {
            // Screens are compared by their position in the workspace, not by id, so the order
            // follows what the user sees even when ids are out of sequence.
            int lhsScreenIndex = mWorkspace.getScreenIndexById(lhsScreenId);
            return mWorkspace.getScreenIndexById(rhs.screenId) - lhsScreenIndex;
        }
        int rhsCellY = rhs.cellY;
        int lhsCellY = lhs.cellY;
        if (rhsCellY != lhsCellY) {
            return rhsCellY - lhsCellY;
        }
        return rhs.cellX - lhs.cellX;
    };
    private boolean mAdded = false;
    /**
     * Counts retries for loading the minus-one screen; starts at 0.
     */
    private int mLoadMinusOneRetryCount = 0;
}
