package com.miui.home.launcher;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import com.miui.home.ItemIcon;
import com.miui.home.common.CustomBroadcastReceiver;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.JsonUtils;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.home.library.MiuiHomeLog284Helper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.appinstall.IRussiaFileUtils;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ScreenOffEvent;
import com.miui.home.recents.util.SafeTimeIntervalDetection;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.PortableUtils;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder,
        DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher,
        FolderOpenCloseCallback {
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    protected ILauncherModel mModel;

    private AtomicBoolean mUseDualClock = new AtomicBoolean(false);

    private Handler mHandler = new Handler();

    public IFolder mFolderManager;

    private BroadcastReceiver mBroadcastReceiver;

    private LauncherStateManager mStateManager;

    private Workspace mWorkspace;
    private DragLayer mDragLayer;
    private LauncherThemeController mLauncherThemeController;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private ConnectivityManager mRussiaConnectivityManager;
    private ConnectivityManager.NetworkCallback mRussiaNetworkCallback;
    protected List<CustomBroadcastReceiver> customBroadcastReceivers;

    private AppUsageMonitor mAppUsageMonitor;

    private IMiuiAppTransitionAnimationHelper mMiuiAppTransitionHelper = new MiuiAppTransitionCallback(this);

    private void registerBroadcastReceivers() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    Log.i("Launcher", "mBroadcastReceiver onReceive: " + intent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                                if (isWorkspaceLoading()) return;
                                BaseLauncher.this.setUpdateShortcutTitleStatus(true);
                            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_USER_PRESENT");
                                autoChangeLockWallpaper(false);
                                notifyFancyIconPresent();
                                mUnlockAnimationStateMachine.onUserPresent();
                                printViewAlpha();
                            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_SCREEN_ON");
                            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_SCREEN_OFF");
                                if (!KeyguardStateListener.mIsUseKeyguardStateListener) {
                                    String logMsg = "closeFolder by broadcast";
                                    Log.i("Launcher", logMsg);
                                    cleanupOnScreenLocked();
                                }
                                if (RecentsWindowController.Companion.isInRecentWindowOverViewState(mStateManager)) {
                                    mStateManager.clearBelowState();
                                }
                                mStateManager.exitOverviewStateIfNeed(false, false);
                                mFolderManager.resetFolderPickerSheet(mDragLayer);
                                mUnlockAnimationStateMachine.onScreenOffFromReceiver();
                                AsyncTaskExecutorHelper.execParallel(() -> {
                                    IRussiaFileUtils.Companion.getInstance().analysisCloudRussiaFile(PreferenceUtils.getString(BaseLauncher.this, "russiaFileDownloadUri", null), BaseLauncher.this);
                                });
                                SafeTimeIntervalDetection.resetCurrentTime();
                                StateManager.Companion.getInstance().sendEvent(new ScreenOffEvent());
                                mAppUsageMonitor.onScreenOff();
                            } else if ("com.xiaomi.layout.RU_LAYOUT_DOWNLOAD".equals(intent.getAction())) {
                                IRussiaFileUtils.Companion.getInstance().markRussiaFolderUri(intent, BaseLauncher.this);
                            }else if ("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED".equals(intent.getAction())) {
                                if (LauncherUtils.isResumed(BaseLauncher.this)) {
                                    if (intent.getBooleanExtra("is_show", false)) {
                                        MamlUtils.setGlobalThreadPause(true);
                                    } else {
                                        MamlUtils.setGlobalThreadPause(false);
                                    }
                                }
                            } else if ("android.miui.REQUEST_LOCKSCREEN_WALLPAPER".equals(intent.getAction())) {
                                String sender = LauncherUtils.getSender(intent);
                                if (!Utilities.isSameSignatureWithHome(BaseLauncher.this, sender)) {
                                    return;
                                }
                                final String wallpaperInfos = intent.getStringExtra("wallpaperInfo");
                                if (!TextUtils.isEmpty(wallpaperInfos)) {
                                    WallpaperInfo wallpaperInfo = JsonUtils.getWallpaperInfoFromJson(wallpaperInfos);
                                    String wallpaperUriPath = wallpaperInfo != null ? wallpaperInfo.wallpaperUri : null;
                                    Uri wallpaperUri = TextUtils.isEmpty(wallpaperUriPath) ? null : Uri.parse(wallpaperUriPath);
                                    if (wallpaperUri != null) {
                                        new AsyncTask<Uri, Void, Boolean>() {
                                            protected Boolean doInBackground(Uri... params) {
                                                if (intent.getBooleanExtra("apply", false)) {
                                                    return WallpaperUtils.setLockWallpaper(params[0], true);
                                                } else {
                                                    return Boolean.TRUE;
                                                }
                                            }

                                            protected void onPostExecute(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    String authority = "content://" + LauncherSettings.AUTHORITY + "/preference";
                                                    PortableUtils.updateCurrentWallpaperInfo(BaseLauncher.this, wallpaperInfos, authority);
                                                } else {
                                                    Intent sendIntent = new Intent("com.miui.keyguard.setwallpaper");
                                                    sendIntent.putExtra("set_lock_wallpaper_result", false);
                                                    sendBroadcast(sendIntent);
                                                }
                                            }
                                        }.execute(new Uri[]{wallpaperUri});
                                    } else {
                                        Intent sendIntent2 = new Intent("com.miui.keyguard.setwallpaper");
                                        sendIntent2.putExtra("set_lock_wallpaper_result", false);
                                        sendBroadcast(sendIntent2);
                                    }
                                } else {
                                    if (intent.hasExtra("showTime")) {
                                        long showTime = intent.getLongExtra("showTime", 0);
                                        startLockWallpaperPreviewActivity(showTime);
                                    } else {
                                        autoChangeLockWallpaper(true);
                                    }
                                }
                            } else if ("miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
                                mModel.forceReload(getApplicationContext(), mLauncherMode);
                            } else if ("com.xiaomi.mihomemanager.clearMiuiHome".equals(intent.getAction())) {
                                if ("com.xiaomi.mihomemanager".equals(LauncherUtils.getSender(intent))
                                        && Utilities.isSameSignatureWithHome(BaseLauncher.this, "com.xiaomi.mihomemanager")
                                        && PackageUtils.isAlreadyInstalled("com.xiaomi.mihomemanager", context)) {
                                    if (!hasBroughtToForeground()) {
                                        Utilities.clearApplicationUserData(BaseLauncher.this);
                                    }
                                }
                            } else if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
                                refreshAppsLabel();
                                startTaplusService();
                                Utilities.registerAppTransitionAnimationHelper(Application.getInstance(), mMiuiAppTransitionHelper);
                            } else if ("com.android.launcher.action.UPDATE_SHORTCUT".equals(intent.getAction())) {
                                BackgroundThread.post(() -> updateShortcut(intent));
                            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                                DeviceConfig.checkIsNetworkConnectedAsync();
                                if (NetWorkUtils.isConnected(BaseLauncher.this)) {
                                    NetWorkUtils.setIsConnectedToTheInternet(true);
                                }
                            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                                reloadClockIfNeed(false);
                            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                                SecurityHide.getSecurityHideItemsAsync(BaseLauncher.this);
                            } else if ("com.aicd.client.action.MAPPING_UPDATE".equals(intent.getAction())) {
                                Log.i("Launcher", "receive broadcast " + "com.aicd.client.action.MAPPING_UPDATE");
                                ChinaMobileWidgetProviderHelper.INSTANCE.updateChinaMobileMapping();
                            } else if ("com.aicd.client.action.DEVICE_INFO_MISSING".equals(intent.getAction())) {
                                Log.i("Launcher", "receive broadcast " + "com.aicd.client.action.DEVICE_INFO_MISSING");
                                int infoStatus = intent.getIntExtra("infoStatus", 0);
                                // bit 8 of infoStatus clear: notify the default launcher config
                                if ((infoStatus & 8) == 0) {
                                    ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileLauncherDefaultConfig();
                                }
                            }

                            for (CustomBroadcastReceiver customReceiver : customBroadcastReceivers) {
                                if (customReceiver.isEnabled() && customReceiver.getAction().equals(intent.getAction())) {
                                    customReceiver.onReceive(context, intent);
                                }
                            }
                        }
                    });
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_FOREGROUND);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("android.intent.action.PRIVACY_MODE_CHANGED");
            if (IRussiaFileUtils.Companion.getInstance().needRequestRussiaLayout(this)) {
                filter.addAction("com.xiaomi.layout.RU_LAYOUT_DOWNLOAD");
            }
            filter.addAction("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED");
            filter.addAction("android.miui.REQUEST_LOCKSCREEN_WALLPAPER");
            filter.addAction("miui.intent.action.MIUI_REGION_CHANGED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.xiaomi.mihomemanager.clearMiuiHome");
            filter.addAction("com.android.launcher.action.UPDATE_SHORTCUT");
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            if (DeviceConfigs.isChinaMobileDevice()) {
                filter.addAction("com.aicd.client.action.MAPPING_UPDATE");
                filter.addAction("com.aicd.client.action.DEVICE_INFO_MISSING");
            }
            if (DualClockUtils.isSupportDualClock()) {
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            }
            registerReceiver(mBroadcastReceiver, filter, RECEIVER_EXPORTED);
            for (CustomBroadcastReceiver customReceiver : customBroadcastReceivers) {
                if (customReceiver.isEnabled() && !filter.hasAction(customReceiver.getAction())) {
                    IntentFilter intentFilter = new IntentFilter(customReceiver.getAction());
                    registerReceiver(mBroadcastReceiver, intentFilter, customReceiver.getBroadcastPermission(), null, RECEIVER_EXPORTED);
                }
            }
        }
    }

    private void printViewAlpha() {
        try {
            View view = mWorkspace;
            while (view != null) {
                if (view instanceof Workspace || view instanceof DragLayer || view instanceof ShortcutMenuLayer) {
                    MiuiHomeLog284Helper.asyncFileLoggerLevelDebug(this, "Launcher", "printViewAlpha alpha:" + view.getAlpha() + " view:" + view);
                } else {
                    Log.d("Launcher", "printViewAlpha alpha:" + view.getAlpha() + " view:" + view);
                }
                final ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup && parent != getWindow().getDecorView()) {
                    view = (ViewGroup) parent;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Launcher", "printViewAlpha alpha error :" + e.getMessage());
        }
    }

    public void resetToNormalIfInOverview() {
        if (isInState(LauncherState.OVERVIEW)) {
            mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    private void registerRussiaNetworkCallback() {
        if (!IRussiaFileUtils.Companion.getInstance().needRequestRussiaLayout(this)) {
            return;
        }
        mRussiaConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        mRussiaNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                AsyncTaskExecutorHelper.execParallel(() -> {
                    Log.d("RussiaFileUtils", "onAvailable query russia_folder_layout");
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme(ContentResolver.SCHEME_CONTENT).authority("com.mi.globallayout.provider").path("russia_folder_layout");
                    try {
                        getContentResolver().query(builder.build(), null, null, null);
                    } catch (Exception e) {
                        Log.e("RussiaFileUtils", "query russia_folder_layout error", e);
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                Log.d("RussiaFileUtils", "onLost");
            }
        };
        if (mRussiaConnectivityManager != null) {
            mRussiaConnectivityManager.registerNetworkCallback(networkRequest, mRussiaNetworkCallback);
        }
    }

    @Override
    public void unRegisterRussiaNetworkCallback() {
        if (mRussiaConnectivityManager != null && mRussiaNetworkCallback != null) {
            mRussiaConnectivityManager.unregisterNetworkCallback(mRussiaNetworkCallback);
            mRussiaConnectivityManager = null;
            mRussiaNetworkCallback = null;
        }
    }

    private void reloadClockIfNeed(boolean force) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        AsyncTaskExecutorHelper.execParallel(ignored -> {
            boolean useDualClock = DualClockUtils.shouldUseDualClock();
            boolean needUpdateWriteThroughClock = useDualClock != mUseDualClock.get() || force;
            if (needUpdateWriteThroughClock) {
                mUseDualClock.set(useDualClock);
                DualClockUtils.setDualClockLastModifiedTime(this, System.currentTimeMillis());
                return DualClockUtils.updateBackup(this, needUpdateWriteThroughClock);
            }
            return Boolean.FALSE;
        }, (Boolean reloadClock) -> {
            mLauncherThemeController.sendEvent("DUAL_CLOCK");
            if (reloadClock) {
                Log.d("Launcher.DualClock", "reloadClock");
                reloadGadget(6);
                reloadGadget(8);
            }
        }, null);
    }

    private Bundle geneateParams(long showTime, String currentInfos, String infos, String adInfos, String component) {
        Bundle params = new Bundle();
        params.putLong("showTime", showTime);
        params.putString("currentWallpaperInfo", currentInfos);
        params.putString("wallpaperInfos", infos);
        params.putString("adWallpaperInfos", adInfos);
        params.putString("dialogComponent", component);
        return params;
    }
}
