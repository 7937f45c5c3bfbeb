/*
 * Decides whether the full-screen gesture windows exist and whether they show: one bottom
 * NavStubView plus left and right GestureStubView edge stubs. The constructor reads settings and
 * registers observers and receivers, and their callbacks lead to three paths. updateFsgWindowState
 * adds or removes the windows from force_fsg_nav_bar and the default-home flag.
 * applyFsgWindowVisibilityState shows or hides them for system UI events, and onResumed does the
 * same for the top activity using fixed lists plus cloud data. Most nav stub changes run on
 * TouchInteractionService.GESTURE_EXECUTOR and edge stub changes on BACKGROUND_EXECUTOR, so public
 * methods only queue the work. It also holds recents state such as layout style, system UI flags
 * and display count.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.android.systemui.shared.recents.AppObserver;
import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.system.InputConsumerController;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputService;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.TaskStackViewLayoutStyleChangeEvent;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.settings.BaseSettingsSearchProvider;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.ArrayList;

import miui.os.UserHandle;

public class BaseRecentsImpl implements AppObserver.ForegroundListener, SmallWindowStateHelper.SmallWindowStateCallback {
    /**
     * Used for isKeyguardLocked checks, which suppress stub updates in onResumed and choose the
     * branch when the keyguard broadcasts arrive.
     */
    protected KeyguardManager mKM;
    /**
     * Written by every onResumed call, including ones that change nothing, and read when leaving
     * the keyguard to decide whether the stubs may be restored.
     */
    private String mLastResumedClassName;
    /**
     * Replaced only when the numeric style value differs from the current one, so repeated
     * notifications with the same value keep the same instance.
     */
    private TaskStackViewLayoutStyle mTaskStackViewLayoutStyle;
    private ThumbnailBlurManager mThumbnailBlurManager;
    protected Handler mHandler;
    /**
     * Mirrors the global hide_gesture_line setting; it is written on the main thread and copied
     * into the nav stub on the gesture executor, and also when the stub is created.
     */
    public boolean mHideGestureLine;
    /**
     * True only when the cast-mode observer locked the cast package itself, so ending cast mode
     * unlocks only packages this class locked and leaves a user's own lock alone.
     */
    private boolean mIsChangedScreeningPkgLockState;
    /**
     * Last seen value of force_fsg_nav_bar; updateFsgWindowState compares against it to broadcast
     * a settings search update only on a real change.
     */
    private boolean mIsFsgNavBar;
    /**
     * Set only by events of type typefrom_status_bar_expansion; while true, home events are
     * ignored in applyFsgWindowVisibilityState.
     */
    private boolean mIsStatusBarExpansion;
    private boolean mIsUseMiuiHomeAsDefaultHome;
    private RecentsReceiver mRecentsReceiver;
    /**
     * Kept even when no nav stub exists so a stub created later starts with the current flags;
     * also read by the isShow/isDisable queries below.
     */
    private int mSystemUiFlags;
    private final WindowManager mWindowManager;
    /**
     * Read once when the gesture window is set up; when false, none of the gesture observers or
     * receivers are registered and updateFsgWindowState and showBackStubWindow do nothing.
     */
    boolean mHasNavigationBar;
    private final Runnable mReadCloudRunnable;
    final Context mContext;

    /**
     * Supplied by AppObserver; getTopActivity compares it with the observer's top activity and, if
     * the packages differ, falls back to the activity manager.
     */
    private String mForegroundPackageName;
    /**
     * Starts empty and is updated in place from each new configuration; the returned diff bits
     * drive theme and language reloads.
     */
    private final Configuration mLastConfiguration;

    private ContentObserver mCastModeObserver;
    private ContentObserver mLayoutStyleObserver;
    private ContentObserver mSuperSavePowerObserver;
    GestureStubView mGestureStubLeft;
    GestureStubView mGestureStubRight;
    /**
     * Number of displays; getTopActivity trusts the activity observer only when this is exactly 1.
     */
    private int mDisplayCount;
    // Colon-separated activity class names; extended with cloud data at runtime
    String mNoBackActListStr = "android.autofillservice.cts.LoginActivity:";
    /**
     * Both lists are colon-separated class names matched with String.contains in onResumed, and
     * are replaced whenever cloud data is read.
     */
    String mNoHomeActListStr = "";
    String mNoBackAndHomeActListStr = "";
    /**
     * Activities for which onResumed returns before touching any stub, leaving their visibility as
     * it was.
     */
    private final String[] mLocalCtrlActs = {"com.android.systemui.fsgesture.HomeDemoAct", "com.android.systemui.fsgesture.DemoFinishAct", "com.android.systemui.fsgesture.DrawerDemoAct", "com.android.systemui.fsgesture.FsGestureBackDemoActivity", "com.android.systemui.fsgesture.AppQuickSwitchActivity", "com.android.provision.activities.CongratulationActivity", "com.xiaomi.misubscreenui.SubScreenMainActivity"};
    /**
     * Volatile because it is created and removed on the gesture executor but read from the main
     * thread, the background executor and binder callers.
     */
    volatile NavStubView mNavStubView;
    /**
     * True when this process's user differs from the current foreground user; while set,
     * onResumed, visibility events and the settings observers leave the windows alone.
     */
    boolean mIsInAnotherPro = false;
    /**
     * Both receivers are registered only when a navigation bar exists, and both hand their work to
     * mHandler.
     */
    private final BroadcastReceiver mFsgReceiver = new FsgGestureReceiver(this);
    private final BroadcastReceiver mReceiver = new UserChangeReceiver(this);
    /**
     * Reacts to show_gesture_appswitch_feature; the stub update runs on the background executor,
     * the same thread that creates and clears the edge stubs.
     */
    private final ContentObserver mAppSwitchAnimChangeListener = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

                public final void run() {
                    updateQuickSwitch();
                }
            });
        }

        private void updateQuickSwitch() {
            // A missing setting reads as 0, so quick switch stays disabled unless the setting
            // holds a nonzero value.
            boolean isQuickSwitchDisabled = 0 == Settings.Global.getInt(BaseRecentsImpl.this.mContext.getContentResolver(), "show_gesture_appswitch_feature", 0);
            if (BaseRecentsImpl.this.mGestureStubLeft != null) {
                BaseRecentsImpl.this.mGestureStubLeft.disableQuickSwitch(isQuickSwitchDisabled);
            }
            if (BaseRecentsImpl.this.mGestureStubRight != null) {
                BaseRecentsImpl.this.mGestureStubRight.disableQuickSwitch(isQuickSwitchDisabled);
            }
        }
    };
    /**
     * Turns gesture navigation off when elderly mode starts and restores the earlier mode when it
     * ends, using a preference to remember that mode.
     */
    private final ContentObserver mElderlyModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            if (!BaseRecentsImpl.this.mIsInAnotherPro) {
                boolean isElderlyMode = MiuiSettingsUtils.getBooleanFromSystem(BaseRecentsImpl.this.mContext.getContentResolver(), "elderly_mode", false);
                boolean isFsMode = MiuiSettingsUtils.getGlobalBoolean(BaseRecentsImpl.this.mContext.getContentResolver(), "force_fsg_nav_bar");
                Log.w("RecentsImpl", "mElderlyModeObserver    onChange    isElderlyMode=" + isElderlyMode + "   isFsMode=" + isFsMode);
                // Example: gestures on, elderly mode switched on; force_fsg_nav_bar is written
                // false and the preference stores true. When elderly mode goes off while the
                // setting is still false, the values differ and gestures are switched back on.
                if (isElderlyMode) {
                    if (isFsMode) {
                        BaseRecentsImpl.this.setFSGNavBar(false);
                        // The global write also notifies mForceImmersiveNavBarListener, which
                        // calls updateFsgWindowState again; this direct call applies the change
                        // without waiting for that notification.
                        BaseRecentsImpl.this.updateFsgWindowState();
                    }
                    PreferenceUtils.putBoolean(BaseRecentsImpl.this.mContext, "is_fs_gesture_mode_before_elder_mode", isFsMode);
                } else if (PreferenceUtils.contains(BaseRecentsImpl.this.mContext, "is_fs_gesture_mode_before_elder_mode")) {
                    boolean isFsGestureModeBeforeElderMode = PreferenceUtils.getBoolean(BaseRecentsImpl.this.mContext, "is_fs_gesture_mode_before_elder_mode", false);
                    Log.w("RecentsImpl", "mElderlyModeObserver    onChange    savedFsMode=" + isFsGestureModeBeforeElderMode);
                    if (isFsMode != isFsGestureModeBeforeElderMode) {
                        BaseRecentsImpl.this.setFSGNavBar(isFsGestureModeBeforeElderMode);
                        BaseRecentsImpl.this.updateFsgWindowState();
                    }
                }
            }
        }
    };
    private final ContentObserver mForceImmersiveNavBarListener = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            Log.w("RecentsImpl", "mForceImmersiveNavBarListener    onChange    mIsInAnotherPro=" + BaseRecentsImpl.this.mIsInAnotherPro);
            if (!BaseRecentsImpl.this.mIsInAnotherPro) {
                BaseRecentsImpl.this.updateFsgWindowState();
            }
        }
    };
    /**
     * The field is refreshed on the main thread before the hop, so a nav stub created in between
     * also picks up the new value.
     */
    private final ContentObserver mHideGestureLineListener = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            BaseRecentsImpl baseRecentsImpl = BaseRecentsImpl.this;
            baseRecentsImpl.mHideGestureLine = MiuiSettingsUtils.getGlobalBoolean(baseRecentsImpl.mContext.getContentResolver(), "hide_gesture_line");
            TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

                public final void run() {
                    updateNavStubGestureLine();
                }
            });
        }

        private void updateNavStubGestureLine() {
            if (BaseRecentsImpl.this.mNavStubView != null) {
                BaseRecentsImpl.this.mNavStubView.setHideGestureLine(BaseRecentsImpl.this.mHideGestureLine);
            }
        }
    };
    /**
     * Each resumed activity with a component goes through onResumed; intents without a component
     * are ignored.
     */
    private final ActivityObserverLauncher.ActivityObserverCallback mActivityStateObserver = new ActivityObserverLauncher.ActivityObserverCallback() {

        @Override
        public void activityResumed(Intent intent) {
            if (intent != null && intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                Log.d("RecentsImpl", "mActivityStateObserver " + className);
                BaseRecentsImpl.this.onResumed(className);
            }
        }
    };
    /**
     * Cloud data is reread only on devices with a navigation bar, because the lists it feeds are
     * used only by the gesture stubs.
     */
    private final ContentObserver mCloudDataObserver = new ContentObserver(this.mHandler) {

        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange) {
            if (BaseRecentsImpl.this.mHasNavigationBar) {
                BaseRecentsImpl.this.readCloudDataForFsg();
            }
        }
    };
    private DisplayManager.DisplayListener mDisplayListener;
    private InputConsumerController mInputConsumer;
    private String mLastBackCloseApp = "";
    /**
     * Shared by the gesture input helper and keyboard input handler built below, so both report to
     * the same dispatcher.
     */
    private final GlobalGestureDispatcherImpl mGestureModeDetector = new GlobalGestureDispatcherImpl();
    private KeyboardInputHandler mKeyboardInputHandler;
    private IBackGestureBreakController mBackGestureBreakController;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built BaseRecentsImpl. Message code 2577 shows the edge stubs, 2677 hides them, and any
     * other code is ignored.
     */
    private class H extends Handler {
        private H() {
        }

        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i != 2577) {
                if (i == 2677) {
                    BaseRecentsImpl.this.hideBackStubWindow();
                }
            } else {
                BaseRecentsImpl.this.showBackStubWindow();
            }
        }
    }

    /**
     * Order matters here: mHandler must exist before addFsgGestureWindow registers receivers and
     * schedules the cloud read, because both post to it.
     */
    public BaseRecentsImpl(Context context) {
        mRecentsReceiver = new RecentsReceiver();
        mForegroundPackageName = "";
        mIsStatusBarExpansion = false;
        // Any display added, removed or changed triggers a recount on BackgroundThread instead of
        // on the listener's thread.
        mDisplayListener = new DisplayManager.DisplayListener() {

            @Override // android.hardware.display.DisplayManager.DisplayListener
            public void onDisplayAdded(int displayId) {
                BaseRecentsImpl.this.updateDisplayCount(true);
            }

            @Override // android.hardware.display.DisplayManager.DisplayListener
            public void onDisplayRemoved(int displayId) {
                BaseRecentsImpl.this.updateDisplayCount(true);
            }

            @Override // android.hardware.display.DisplayManager.DisplayListener
            public void onDisplayChanged(int displayId) {
                BaseRecentsImpl.this.updateDisplayCount(true);
            }
        };
        // Reads the three cloud strings on the background thread, then posts updateActLists to
        // mHandler so the list fields are replaced on that handler's thread.
        this.mReadCloudRunnable = new Runnable() {

            public void run() {
                final String noBackLists = "" + MiuiSettingsUtils.getCloudDataString(BaseRecentsImpl.this.mContext.getContentResolver(), "ykrq", "no_back_gesture_only", "");
                final String noHomeLists = MiuiSettingsUtils.getCloudDataString(BaseRecentsImpl.this.mContext.getContentResolver(), "ykrq", "no_home_gesture_only", "");
                final String noBackAndNoHomeLists = MiuiSettingsUtils.getCloudDataString(BaseRecentsImpl.this.mContext.getContentResolver(), "ykrq", "no_back_and_home", "");
                BaseRecentsImpl.this.mHandler.post(new Runnable() {

                    public final void run() {
                        updateActLists(noBackLists, noHomeLists, noBackAndNoHomeLists);
                    }
                });
            }

            private void updateActLists(String noBackLists, String noHomeLists, String noBackAndNoHomeLists) {
                String extendNoBackLists;
                // When the no-back list is empty, the launcher class names are appended to it;
                // otherwise the cloud list is appended to the single fixed entry.
                if (TextUtils.isEmpty(BaseRecentsImpl.this.mNoBackActListStr)) {
                    extendNoBackLists = "" + BaseRecentsImpl.this.mNoBackActListStr + "com.miui.home.launcher.Launcher:com.miui.personalassistant.fake.FakeStartActivity:com.miui.personalassistant.fake.FakeEndActivity";
                } else {
                    // All three lists are rebuilt from their local defaults and the cloud values
                    // on each cloud read.
                    extendNoBackLists = "android.autofillservice.cts.LoginActivity:" + noBackLists;
                }
                BaseRecentsImpl.this.mNoBackActListStr = extendNoBackLists;
                // Cloud values come first and the fixed entries are concatenated directly after
                // them, so every read replaces the whole list rather than adding to it.
                BaseRecentsImpl.this.mNoHomeActListStr = "" + noHomeLists + "com.miui.circulate.world.AppCirculateActivity:com.miui.circulate.world.CirculateWorldActivity:com.iflytek.inputmethod.input.view.display.guide.deatchkeyboard.MIDetachKeyboardGuideActivity";
                BaseRecentsImpl.this.mNoBackAndHomeActListStr = "" + noBackAndNoHomeLists;
                BaseRecentsImpl baseRecentsImpl = BaseRecentsImpl.this;
                baseRecentsImpl.mNoBackAndHomeActListStr = baseRecentsImpl.mNoBackAndHomeActListStr + "com.android.systemui.fsgesture.DemoIntroduceAct:com.android.systemui.sliderpanel.SliderPanelActivity:com.miui.freeform.FreeformDemoIntroduceActivity:com.miui.freeform.FreeformDemoActivity:com.miui.freeform.FreeformDemoFinishActivity:com.miui.miservice.main.update.UpdateGuideActivity:com.miui.miservice.main.update.UpdateDetailActivity:com.xiaomi.market.ui.OtaRecommendActivity:com.miui.miservice.main.update.UpdateEndActivity";
            }
        };
        this.mLastConfiguration = new Configuration();
        this.mSystemUiFlags = 0;
        this.mContext = context;
        this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        this.mKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.mHandler = new H();
        // Reads the navigation bar state and registers the gesture observers before the other
        // observers, whose callbacks depend on mHasNavigationBar.
        addFsgGestureWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.systemui.taskmanager.Clear");
        this.mContext.registerReceiver(this.mRecentsReceiver, filter);
        this.mThumbnailBlurManager = new ThumbnailBlurManager(this.mContext, this.mHandler);
        // Sets the initial style, which also posts a TaskStackViewLayoutStyleChangeEvent because
        // no style exists yet.
        setTaskStackViewLayoutStyle(RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(context), context);
        registerCloudDataObserver();
        registerScreeningModeObserver();
        initHideGestureLine(context);
        registerSuperSavePowerObserver();
        registerRecentsLayoutStyleObserver();
        SmallWindowStateHelper.getInstance().init(this.mContext.getApplicationContext(),
                com.miui.home.launcher.util.SmallWindowConfig.isSupportMultipleSmallWindowFeature(),
                com.miui.home.launcher.util.SmallWindowConfig.isSupportMultipleSmallWindows(),
                com.miui.home.launcher.util.SmallWindowConfig.isSupportPin(),
                com.miui.home.launcher.util.SmallWindowConfig.hasShellFeature());
        // Registered after init so the first small window callback sees a configured helper; each
        // callback reapplies the top activity rules.
        SmallWindowStateHelper.getInstance().addCallback(this);
        AppObserver.getInstance().addForegroundInfoListener(this);
        Utilities.registerDisplayListener(this.mContext, this.mDisplayListener, (Handler) null);
        // Counted synchronously once so getTopActivity has a real value before any display event
        // arrives.
        updateDisplayCount(false);
    }

    /**
     * The listener path passes true and recounts on BackgroundThread; the constructor passes false
     * and counts on the calling thread.
     */
    private void updateDisplayCount(boolean asyc) {
        if (asyc) {
            BackgroundThread.post(new Runnable() {

                public final void run() {
                    BaseRecentsImpl.this.refreshDisplayCount();
                }
            });
        } else {
            this.mDisplayCount = Utilities.getDisplayCount(this.mContext);
        }
    }

    private void refreshDisplayCount() {
        this.mDisplayCount = Utilities.getDisplayCount(this.mContext);
    }

    /**
     * Forces a fresh top activity lookup because the observer's answer is not used while in small
     * window mode, then refreshes the task stack in the background.
     */
    @Override
    public void onEnterOrExitSmallWindow(boolean isSmallWindowMode) {
        adaptToTopActivity(true);
        RecentsModel.getInstance(this.mContext).onTaskStackChangedBackground();
    }

    /**
     * Probes for the cloud provider off the calling thread and registers the observer only if the
     * provider exists; with no provider, cloud lists are read just once at startup.
     */
    private void registerCloudDataObserver() {
        AsyncTaskExecutorHelper.execParallel(ignore -> isCloudProviderExist(), exists -> {
            if (exists) {
                this.mContext.getContentResolver().registerContentObserver(MiuiSettingsUtils.URI_CLOUD_ALL_DATA_NOTIFY, false, this.mCloudDataObserver);
            }
        }, null);
    }

    /**
     * Registers once; later calls find the observer already set and do nothing.
     */
    private void registerRecentsLayoutStyleObserver() {
        if (this.mLayoutStyleObserver == null) {
            this.mLayoutStyleObserver = new ContentObserver(this.mHandler) {

                @Override // android.database.ContentObserver
                public void onChange(boolean selfChange) {
                    BaseRecentsImpl baseRecentsImpl = BaseRecentsImpl.this;
                    baseRecentsImpl.setTaskStackViewLayoutStyle(RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(baseRecentsImpl.mContext), BaseRecentsImpl.this.mContext);
                }
            };
            this.mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("task_stack_view_layout_style"), false, this.mLayoutStyleObserver);
        }
    }

    /**
     * Example: current style value 0 and an incoming 0 changes nothing; an incoming 1 builds a new
     * style and posts one change event.
     */
    private void setTaskStackViewLayoutStyle(int value, Context context) {
        TaskStackViewLayoutStyle taskStackViewLayoutStyle = this.mTaskStackViewLayoutStyle;
        if (taskStackViewLayoutStyle == null || value != taskStackViewLayoutStyle.getStyleValue()) {
            this.mTaskStackViewLayoutStyle = TaskStackViewLayoutStyle.create(value, context);
            Log.d("RecentsImpl", "TaskStackViewLayoutStyle change to " + this.mTaskStackViewLayoutStyle.getClass().getSimpleName());
            AsyncTaskExecutorHelper.getEventBus().post(new TaskStackViewLayoutStyleChangeEvent());
        }
    }

    public TaskStackViewLayoutStyle getTaskStackViewLayoutStyle() {
        return this.mTaskStackViewLayoutStyle;
    }

    /**
     * Style value 0 means vertical; the field is set in the constructor, so it is non-null after
     * construction.
     */
    public boolean isTaskStackViewLayoutStyleVertical() {
        return this.mTaskStackViewLayoutStyle.getStyleValue() == 0;
    }

    /**
     * Recomputes the default-home flag whenever the power_supersave_mode_open setting changes,
     * then asks the overview observer to update its targets.
     */
    private void registerSuperSavePowerObserver() {
        if (this.mSuperSavePowerObserver == null) {
            this.mSuperSavePowerObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

                @Override // android.database.ContentObserver
                public void onChange(boolean selfChange) {
                    BaseRecentsImpl.this.setIsUseMiuiHomeAsDefaultHome(TextUtils.equals(Utilities.getDefaultHomePackageName(BaseRecentsImpl.this.mContext), BaseRecentsImpl.this.mContext.getPackageName()));
                    OverviewComponentObserver.getInstance(BaseRecentsImpl.this.mContext).updateOverviewTargetsPost();
                }
            };
        }
        // Registration happens on every call even though the observer is created once; only the
        // constructor calls this method.
        this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("power_supersave_mode_open"), false, this.mSuperSavePowerObserver);
        // Runs the handler once right away so the default-home flag and overview targets reflect
        // the current state.
        this.mSuperSavePowerObserver.onChange(false);
    }

    /**
     * Returns true when a client for the cloud notify URI can be acquired.
     */
    private boolean isCloudProviderExist() {
        // A non-null client only serves as an existence test; the client is closed right away.
        ContentProviderClient client = this.mContext.getContentResolver().acquireUnstableContentProviderClient(MiuiSettingsUtils.URI_CLOUD_ALL_DATA_NOTIFY);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }

    /**
     * -1 marks an unset value; writing 0 ensures the setting exists so later boolean reads and
     * observers see an explicit value.
     */
    private void initHideGestureLine(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", -1) == -1) {
            Settings.Global.putInt(context.getContentResolver(), "hide_gesture_line", 0);
        }
    }

    /**
     * Tracks cast mode: value 1 locks the cast package and marks it as the screening package,
     * value 0 undoes both, and any other value is ignored. Exceptions are printed and swallowed,
     * so a failure leaves state unchanged.
     */
    private void registerScreeningModeObserver() {
        if (this.mCastModeObserver == null) {
            this.mCastModeObserver = new ContentObserver(this.mHandler) {

                @Override // android.database.ContentObserver
                public void onChange(boolean selfChange) {
                    try {
                        int castMode = Settings.Secure.getInt(BaseRecentsImpl.this.mContext.getContentResolver(), "cast_mode", 0);
                        int userId = UserHandle.myUserId();
                        if (castMode == 1) {
                            String castPkg = Settings.Secure.getString(BaseRecentsImpl.this.mContext.getContentResolver(), "cast_mode_package");
                            // An already locked package is left as it is and the flag is cleared,
                            // so ending cast mode will not unlock it.
                            if (!ProcessManagerWrapper.isLockedApplication(castPkg, userId)) {
                                BaseRecentsImpl.this.mIsChangedScreeningPkgLockState = true;
                                ProcessManagerWrapper.updateApplicationLockedState(castPkg, userId, true);
                            } else {
                                BaseRecentsImpl.this.mIsChangedScreeningPkgLockState = false;
                            }
                            RecentsModel.getInstance(BaseRecentsImpl.this.mContext).getTaskLoader().setScreeningPkg(castPkg);
                        } else if (castMode == 0) {
                            // The package to unlock comes from the task loader, which still holds
                            // the package set when cast mode started.
                            if (BaseRecentsImpl.this.mIsChangedScreeningPkgLockState) {
                                ProcessManagerWrapper.updateApplicationLockedState(RecentsModel.getInstance(BaseRecentsImpl.this.mContext).getTaskLoader().getScreenPkg(), userId, false);
                            }
                            RecentsModel.getInstance(BaseRecentsImpl.this.mContext).getTaskLoader().setScreeningPkg(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("cast_mode"), false, this.mCastModeObserver);
        this.mCastModeObserver.onChange(false);
    }

    /**
     * Does nothing when no nav stub exists; doCreateAndAddNavStubView sets the launcher itself
     * when it creates one later.
     */
    public void setLauncher(Launcher launcher) {
        NavStubView navStubView = this.mNavStubView;
        if (navStubView != null) {
            navStubView.setLauncher(launcher);
        }
    }

    public NavStubView getNavStubView() {
        return this.mNavStubView;
    }

    /**
     * Runs only with a navigation bar. It registers the setting observers and receivers, starts
     * the cloud read and reads the current flags. It adds the nav stub and edge stubs only when
     * gestures are forced on, this is the current user and this package is the default home.
     */
    private void addFsgGestureWindow() {
        DeviceConfig.updateHasNavigationBar();
        this.mHasNavigationBar = DeviceConfig.isHasNavigationBar();
        if (this.mHasNavigationBar) {
            // Writes a fixed version value into the global setting systemui_fsg_version.
            Settings.Global.putInt(this.mContext.getContentResolver(), "systemui_fsg_version", 10);
            this.mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, this.mForceImmersiveNavBarListener);
            this.mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("hide_gesture_line"), false, this.mHideGestureLineListener);
            this.mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("show_gesture_appswitch_feature"), false, this.mAppSwitchAnimChangeListener);
            this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("elderly_mode"), false, this.mElderlyModeObserver);
            IntentFilter intent = new IntentFilter();
            intent.addAction("android.intent.action.USER_SWITCHED");
            intent.addAction("android.intent.action.USER_PRESENT");
            this.mContext.registerReceiver(this.mReceiver, intent, null, null);
            IntentFilter fsgeventFilter = new IntentFilter();
            fsgeventFilter.addAction("com.android.systemui.fsgesture");
            LauncherUtils.registerReceiverAsUser(this.mContext, this.mFsgReceiver, LauncherUtils.getAllUserHandle(), fsgeventFilter, "miui.permission.USE_INTERNAL_GENERAL_API", null);
            ActivityObserverLauncherImpl.getInstance().addCallback(this.mActivityStateObserver);
            readCloudDataForFsg();
            this.mIsFsgNavBar = MiuiSettingsUtils.getGlobalBoolean(this.mContext.getContentResolver(), "force_fsg_nav_bar");
            this.mHideGestureLine = MiuiSettingsUtils.getGlobalBoolean(this.mContext.getContentResolver(), "hide_gesture_line");
            // Compares this process's user with the current foreground user; a background user
            // keeps the windows off until the user switch receiver clears the flag.
            this.mIsInAnotherPro = LauncherUtils.getUserId(Process.myUserHandle()) != LauncherUtils.getCurrentUserId();
            String defaultHome = Utilities.getDefaultHomePackageName(this.mContext);
            // An empty or missing default home counts as not using this package as home.
            this.mIsUseMiuiHomeAsDefaultHome = !TextUtils.isEmpty(defaultHome) && defaultHome.equals(this.mContext.getPackageName());
            // The returned instance is not used; the call only makes sure the observer instance
            // exists before the flags below are pushed.
            OverviewComponentObserver.getInstance(this.mContext);
            updateUseLauncherRecentsAndFsGesture();
            if (this.mIsFsgNavBar && !this.mIsInAnotherPro && this.mIsUseMiuiHomeAsDefaultHome) {
                Log.d("RecentsImpl", "navstubview will be added: addFsgGestureWindow");
                createAndAddNavStubView();
                showBackStubWindow();
            }
        }
    }

    private boolean isUseLauncherRecentsAndFsGesture() {
        return this.mIsUseMiuiHomeAsDefaultHome;
    }

    public boolean isUseMiuiHomeAsDefaultHome() {
        return this.mIsUseMiuiHomeAsDefaultHome;
    }

    private void updateUseLauncherRecentsAndFsGesture() {
        DeviceConfig.setUseLauncherRecentsAndFsGesture(this.mContext, isUseLauncherRecentsAndFsGesture());
    }

    /**
     * Only queues the work; the null check runs on the gesture executor, so several queued calls
     * still add a single view.
     */
    final void createAndAddNavStubView() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doCreateAndAddNavStubView();
            }
        });
    }

    /**
     * The initial flags, launcher and hide-line state are applied before addView, so the window
     * never shows with stale settings.
     */
    private void doCreateAndAddNavStubView() {
        if (this.mNavStubView == null) {
            Log.w("RecentsImpl", "createAndAddNavStubView");
            this.mNavStubView = new NavStubView(this.mContext);
            this.mNavStubView.onSystemUiFlagsChanged(this.mSystemUiFlags);
            if (Application.getLauncher() != null) {
                this.mNavStubView.setLauncher(Application.getLauncher());
            }
            this.mNavStubView.setHideGestureLine(this.mHideGestureLine);
            this.mWindowManager.addView(this.mNavStubView, this.mNavStubView.getWindowParam(this.mNavStubView.getHotSpaceHeight()));
        }
    }

    /**
     * Queued like creation, so a remove queued after a create on the same executor runs after it
     * and finds the view.
     */
    final void removeNavStubView() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doRemoveNavStubView();
            }
        });
    }

    /**
     * Clears the field after removal so a later create builds a new view.
     */
    private void doRemoveNavStubView() {
        if (this.mNavStubView != null) {
            Log.d("RecentsImpl", "removeNavStubView");
            this.mWindowManager.removeView(this.mNavStubView);
            this.mNavStubView = null;
        }
    }

    /**
     * Show and hide only toggle setKeepHidden on an existing view; they never add or remove the
     * window, and do nothing while it is absent.
     */
    private void showNavStubView() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doShowNavStubView();
            }
        });
    }

    private void doShowNavStubView() {
        NavStubView navStubView = this.mNavStubView;
        if (navStubView != null) {
            Log.d("RecentsImpl", "showNavStubView");
            navStubView.setKeepHidden(false);
        }
    }

    private void hideNavStubView() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doHideNavStubView();
            }
        });
    }

    private void doHideNavStubView() {
        NavStubView navStubView = this.mNavStubView;
        if (navStubView != null) {
            Log.d("RecentsImpl", "hideNavStubView");
            navStubView.setKeepHidden(true);
        }
    }

    /**
     * Writing the setting notifies mForceImmersiveNavBarListener, which calls
     * updateFsgWindowState.
     */
    private void setFSGNavBar(boolean isOpen) {
        Log.d("RecentsImpl", "setFSGNavBar, force_fsg_nav_bar=" + isOpen);
        MiuiSettingsUtils.putBooleanToGlobal(this.mContext.getContentResolver(), "force_fsg_nav_bar", isOpen);
    }

    /**
     * Acts only on a real change: it stores the flag, republishes it to DeviceConfig and rebuilds
     * or removes the gesture windows.
     */
    public void setIsUseMiuiHomeAsDefaultHome(boolean isMiuiAsDefaultHome) {
        Log.w("RecentsImpl", "setIsUseMiuiHomeAsDefaultHome    isUseMiuiHomeAsDefaultHome=" + isMiuiAsDefaultHome + "   mIsUseMiuiHomeAsDefaultHome=" + this.mIsUseMiuiHomeAsDefaultHome);
        if (this.mIsUseMiuiHomeAsDefaultHome != isMiuiAsDefaultHome) {
            this.mIsUseMiuiHomeAsDefaultHome = isMiuiAsDefaultHome;
            updateUseLauncherRecentsAndFsGesture();
            updateFsgWindowState();
        }
    }

    /**
     * Example: force_fsg_nav_bar true and this package as default home keeps or adds both windows;
     * if either is false, both windows are removed. Errors are printed so one failing step does
     * not stop the observer.
     */
    private void updateFsgWindowState() {
        if (this.mHasNavigationBar) {
            boolean isOpen = MiuiSettingsUtils.getGlobalBoolean(this.mContext.getContentResolver(), "force_fsg_nav_bar");
            // The settings search index is told to refresh only when the stored value changes.
            if (isOpen != this.mIsFsgNavBar) {
                BaseSettingsSearchProvider.sendBroadcastForUpdateSearchResult(this.mContext.getApplicationContext());
                this.mIsFsgNavBar = isOpen;
            }
            Log.d("RecentsImpl", "updateFsgWindowState  isOpen=" + isOpen + "  mIsUseMiuiHomeAsDefaultHome=" + this.mIsUseMiuiHomeAsDefaultHome);
            if (!isOpen || !this.mIsUseMiuiHomeAsDefaultHome) {
                try {
                    Log.d("RecentsImpl", "navstubview will be removed: updateFsgWindowState");
                    removeNavStubView();
                    clearBackStubWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (this.mNavStubView == null) {
                        Log.d("RecentsImpl", "navstubview will be added: updateFsgWindowState");
                        createAndAddNavStubView();
                    }
                    // Edge stubs are shown even when the nav stub already existed, so a repeated
                    // call refreshes their visibility.
                    addBackStubWindow();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the background executor, the same thread that creates and clears the edge stubs, so
     * these steps do not race each other.
     */
    final void addBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doAddBackStubWindow();
            }
        });
    }

    /**
     * Only the left stub is checked because initGestureStub creates both and doClearBackStubWindow
     * clears both.
     */
    private void doAddBackStubWindow() {
        if (this.mGestureStubLeft == null) {
            initGestureStub();
        }
        this.mGestureStubLeft.showGestureStub();
        this.mGestureStubRight.showGestureStub();
    }

    /**
     * Position 0 is the left edge and 1 the right; adaptToTopActivity then applies the current
     * activity's rules to the new stubs.
     */
    private void initGestureStub() {
        this.mGestureStubLeft = new GestureStubView(this.mContext);
        setDefaultProperty(this.mGestureStubLeft, 0);
        this.mGestureStubRight = new GestureStubView(this.mContext);
        setDefaultProperty(this.mGestureStubRight, 1);
        adaptToTopActivity();
    }

    private void setDefaultProperty(GestureStubView gestureStubView, int gestureStubPosition) {
        // Same rule as the quick switch observer: a missing or zero setting disables quick switch.
        gestureStubView.disableQuickSwitch(0 == Settings.Global.getInt(this.mContext.getContentResolver(), "show_gesture_appswitch_feature", 0));
        gestureStubView.enableGestureBackAnimation(true);
        gestureStubView.setGestureStubPosition(gestureStubPosition);
        gestureStubView.adaptAndRender();
    }

    final void clearBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doClearBackStubWindow();
            }
        });
    }

    /**
     * Each stub is cleared and set to null so the next add or show creates fresh ones; errors are
     * printed and swallowed.
     */
    private void doClearBackStubWindow() {
        try {
            if (this.mGestureStubLeft != null) {
                this.mGestureStubLeft.clearGestureStub();
                this.mGestureStubLeft = null;
            }
            if (this.mGestureStubRight != null) {
                this.mGestureStubRight.clearGestureStub();
                this.mGestureStubRight = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status bar events change the flag; the home and other types leave it untouched.
     */
    private void updateStatusBarExpansion(boolean isEnter, String nonNullStrTypeFrom) {
        if ("typefrom_status_bar_expansion".equals(nonNullStrTypeFrom)) {
            this.mIsStatusBarExpansion = isEnter;
        }
    }

    /**
     * Runs on BackgroundThread because the handler reads a global setting.
     */
    public void updateFsgWindowVisibilityState(final boolean isEnter, final String typeFrom) {
        BackgroundThread.post(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.applyFsgWindowVisibilityState(isEnter, typeFrom);
            }
        });
    }

    /**
     * Acts only when a nav stub exists, this is the current user and force_fsg_nav_bar is on. Home
     * events are dropped while the status bar is expanded.
     */
    private void applyFsgWindowVisibilityState(boolean isEnter, String nonNullStrTypeFrom) {
        boolean isOpen = MiuiSettingsUtils.getGlobalBoolean(this.mContext.getContentResolver(), "force_fsg_nav_bar");
        Log.w("RecentsImpl", "updateFsgWindowVisibilityState   isEnter=" + isEnter + "   typeFrom=" + nonNullStrTypeFrom + "   isOpen=" + isOpen + "   mIsInAnotherPro=" + this.mIsInAnotherPro + "   mIsStatusBarExpansion=" + this.mIsStatusBarExpansion);
        if (this.mNavStubView != null && !this.mIsInAnotherPro && isOpen) {
            // While the status bar is expanded, home events must not restore the gesture windows
            if (!"typefrom_home".equals(nonNullStrTypeFrom) || !this.mIsStatusBarExpansion) {
                updateStatusBarExpansion(isEnter, nonNullStrTypeFrom);
                if (isEnter) {
                    // On enter, typeFrom must not be null: a switch on a null String throws
                    // NullPointerException. Unknown types fall to default and show both windows.
                    switch (nonNullStrTypeFrom) {
                        case "typefrom_demo":
                        case "typefrom_keyguard":
                        case "typefrom_landscape_overview":
                            hideNavStubView();
                            hideBackStubWindow();
                            break;
                        case "typefrom_provision":
                        case "typefrom_status_bar_expansion":
                            // With the keyguard locked, nothing changes here; the keyguard path
                            // restores the windows later.
                            if (!this.mKM.isKeyguardLocked()) {
                                hideNavStubView();
                                showBackStubWindow();
                            }
                            break;
                        case "typefrom_ai_voice_assist":
                            showBackStubWindow();
                            hideNavStubView();
                            break;
                        case "typefrom_partial_screenshot":
                            hideBackStubWindow();
                            break;
                        case "typefrom_home":
                        default:
                            showNavStubView();
                            showBackStubWindow();
                            break;
                    }
                } else if ("typefrom_keyguard".equals(nonNullStrTypeFrom) && this.mKM.isKeyguardLocked() && isAllowUpdateFsgStateFromKeyguard(this.mLastResumedClassName)) {
                    showNavStubView();
                    showBackStubWindow();
                } else if ("typefrom_home".equals(nonNullStrTypeFrom)) {
                    ComponentName cn = getTopActivity();
                    if (cn != null && "com.miui.home.launcher.Launcher:com.miui.personalassistant.fake.FakeStartActivity:com.miui.personalassistant.fake.FakeEndActivity".contains(cn.getClassName())) {
                        showNavStubView();
                        hideBackStubWindow();
                    }
                } else {
                    // Any other leave event reapplies the top activity rules through onResumed.
                    adaptToTopActivity();
                }
            }
        }
    }

    /**
     * An unknown last activity allows the update; an activity named in the fixed list blocks it.
     */
    private boolean isAllowUpdateFsgStateFromKeyguard(String className) {
        if (TextUtils.isEmpty(className)) {
            return true;
        }
        return !"com.mfashiongallery.emag.morning.MorningGreetActivity:com.android.deskclock.activity.AlarmAlertFullScreenActivity".contains(className);
    }

    /**
     * Used while an opening animation may be broken by a back gesture: with force the stubs are
     * shown even when the navigation bar flag is off.
     */
    public void showBackStubWindow(boolean force) {
        // The flag is computed on the caller's thread; the worker still shows the stubs only when
        // force_fsg_nav_bar is on.
        final boolean show = force || this.mHasNavigationBar;
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> doShowBackStubWindow(show));
    }

    /**
     * Captures mHasNavigationBar on the caller's thread and passes it to the worker, which does
     * nothing when it is false.
     */
    private void showBackStubWindow() {
        final boolean hasNavigationBar = this.mHasNavigationBar;
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doShowBackStubWindow(hasNavigationBar);
            }
        });
    }

    /**
     * Creates the edge stubs on demand when gestures are on, and hides any existing stubs when
     * force_fsg_nav_bar has been turned off.
     */
    private void doShowBackStubWindow(boolean hasNavigationBar) {
        Log.d("RecentsImpl", "showBackStubWindow  hasNavigationBar=" + hasNavigationBar);
        if (hasNavigationBar) {
            boolean isOpen = MiuiSettingsUtils.getGlobalBoolean(this.mContext.getContentResolver(), "force_fsg_nav_bar");
            if (this.mGestureStubLeft == null && isOpen) {
                initGestureStub();
            }
            if (isOpen) {
                this.mGestureStubLeft.showGestureStub();
                this.mGestureStubRight.showGestureStub();
                return;
            }
            hideBackStubWindow();
        }
    }

    private void hideBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doHideBackStubWindow();
            }
        });
    }

    /**
     * Both stubs are null-checked separately, so this is safe to queue before the stubs exist or
     * after they are cleared.
     */
    private void doHideBackStubWindow() {
        Log.d("RecentsImpl", "hideBackStubWindow");
        GestureStubView leftStubView = this.mGestureStubLeft;
        if (leftStubView != null) {
            leftStubView.hideGestureStubDelay();
        }
        GestureStubView rightStubView = this.mGestureStubRight;
        if (rightStubView != null) {
            rightStubView.hideGestureStubDelay();
        }
    }

    public void disableTouchBySwipeStatusBar(final boolean disable) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.applyDisableTouchBySwipeStatusBar(disable);
            }
        });
    }

    /**
     * Reads each stub into a local first, so a clear on the same executor cannot null it between
     * the check and the call.
     */
    private void applyDisableTouchBySwipeStatusBar(boolean disable) {
        Log.w("RecentsImpl", "disableTouchBySwipeStatusBar    disable=" + disable);
        GestureStubView leftStubView = this.mGestureStubLeft;
        if (leftStubView != null) {
            leftStubView.disableTouchBySwipeStatusBar(disable);
        }
        GestureStubView rightStubView = this.mGestureStubRight;
        if (rightStubView != null) {
            rightStubView.disableTouchBySwipeStatusBar(disable);
        }
    }

    public void disableBackStubWindow(final boolean isDisable) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.applyDisableBackStubWindow(isDisable);
            }
        });
    }

    private void applyDisableBackStubWindow(boolean isDisable) {
        Log.w("RecentsImpl", "disableBackStubWindow    disableTouch=" + isDisable);
        GestureStubView leftStubView = this.mGestureStubLeft;
        if (leftStubView != null) {
            leftStubView.disableTouch(isDisable);
        }
        GestureStubView rightStubView = this.mGestureStubRight;
        if (rightStubView != null) {
            rightStubView.disableTouch(isDisable);
        }
    }

    /**
     * Does nothing without a nav stub, so the transforms are left as passed in.
     */
    public void modifyTransformVisible(ArrayList<TaskViewTransform> combineTransforms) {
        NavStubView navStubView = this.mNavStubView;
        if (navStubView != null) {
            navStubView.modifyTransformVisible(combineTransforms);
        }
    }

    /**
     * Removing any pending read first merges a burst of cloud notifications into a single queued
     * read.
     */
    private void readCloudDataForFsg() {
        BackgroundThread.getHandler().removeCallbacks(this.mReadCloudRunnable);
        BackgroundThread.getHandler().post(this.mReadCloudRunnable);
    }

    /**
     * Only leaving multi-window mode triggers work: the top activity is re-read and the nav stub
     * resets its home stack bounds.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindow) {
        if (!isInMultiWindow) {
            adaptToTopActivity(true);
            NavStubView navStubView = this.mNavStubView;
            if (navStubView != null) {
                navStubView.resetHomeStackBound();
            }
        }
    }

    public void adaptToTopActivity() {
        adaptToTopActivity(false);
    }

    /**
     * Nothing happens when neither the observer nor the activity manager reports a top activity.
     */
    public void adaptToTopActivity(boolean forceRefresh) {
        ComponentName cn = getTopActivity(forceRefresh);
        Log.w("RecentsImpl", "adaptToTopActivity   cn=" + cn);
        if (cn != null) {
            onResumed(cn.getClassName());
        }
    }

    private ComponentName getTopActivity() {
        return getTopActivity(false);
    }

    /**
     * Example: on two displays, in small window mode, with forceRefresh, or when the observer's
     * package differs from mForegroundPackageName, the observer result is discarded and the
     * running task from RecentsModel, ignoring freeform, is used. On one display with matching
     * packages the observer result is returned directly.
     */
    private ComponentName getTopActivity(boolean forceRefresh) {
        ComponentName cn = ActivityObserverLauncherImpl.getInstance().getTopActivity();
        boolean shouldForceRefresh = forceRefresh | (cn != null && !TextUtils.equals(cn.getPackageName(), this.mForegroundPackageName));
        // The observer is only trusted on a single display, outside small window mode and when it agrees with the foreground package
        if (this.mDisplayCount == 1 && !SmallWindowStateHelper.getInstance().isInSmallWindowMode() && !shouldForceRefresh) {
            Log.w("RecentsImpl", "getTopActivity from observer.   cn=" + cn);
        } else {
            cn = null;
        }
        if (cn == null) {
            ActivityManager.RunningTaskInfo info = RecentsModel.getInstance(this.mContext).getTaskInfoIgnoreFreeform();
            if (info == null) {
                return null;
            }
            cn = info.topActivity;
            Log.w("RecentsImpl", "getTopActivity from AMS.   cn=" + cn);
        }
        return cn;
    }

    /**
     * Applies per-activity rules in a fixed order: exempt activities first, then the launcher
     * group, then the no-back, no-home and no-back-and-home lists, and otherwise shows both
     * windows. Matching uses String.contains on the colon-separated lists, and nothing changes
     * while the keyguard is locked, without a nav stub, or for a background user.
     */
    public void onResumed(String sharedClassName) {
        boolean isKeyguardLocked = this.mKM.isKeyguardLocked();
        Log.w("RecentsImpl", "onResumed className=" + sharedClassName + "   mIsInAnotherPro=" + this.mIsInAnotherPro + "   isKeyguardLocked=" + isKeyguardLocked);
        // Stored before the guard so the keyguard exit check sees the latest activity even when no
        // stubs change.
        this.mLastResumedClassName = sharedClassName;
        if (this.mNavStubView != null && !isKeyguardLocked && !this.mIsInAnotherPro) {
            String[] strArr = this.mLocalCtrlActs;
            int length = strArr.length;
            int i = 0;
            while (i < length) {
                if (!TextUtils.equals(strArr[i], sharedClassName)) {
                    i++;
                } else {
                    return;
                }
            }
            if ("com.miui.home.launcher.Launcher:com.miui.personalassistant.fake.FakeStartActivity:com.miui.personalassistant.fake.FakeEndActivity".contains(sharedClassName)) {
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    // The launcher decides the back gesture state for its own activities instead
                    // of using the lists below.
                    launcher.notifyBackGestureStatus();
                } else {
                    Log.e("RecentsImpl", "get Launcher is null");
                }
            } else {
                // Any non-launcher activity re-enables edge touches that a status bar swipe may
                // have disabled.
                disableTouchBySwipeStatusBar(false);
                if (this.mNoBackActListStr.contains(sharedClassName)) {
                    hideBackStubWindow();
                    showNavStubView();
                } else if (this.mNoHomeActListStr.contains(sharedClassName)) {
                    hideNavStubView();
                    disableBackStubWindow(false);
                    showBackStubWindow();
                } else if (this.mNoBackAndHomeActListStr.contains(sharedClassName)) {
                    hideNavStubView();
                    hideBackStubWindow();
                } else {
                    showNavStubView();
                    disableBackStubWindow(false);
                    showBackStubWindow();
                }
            }
        }
    }

    /**
     * Called by AppObserver on each foreground change; getTopActivity uses it to check the
     * observer's answer.
     */
    @Override
    public void onForegroundChanged(String packageName) {
        this.mForegroundPackageName = packageName;
    }

    /**
     * The flag store and view update run on the gesture executor, so the nav stub sees flags in
     * the order they arrive.
     */
    public void onSystemUiFlagsChanged(final int flags) {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.applySystemUiFlags(flags);
            }
        });
    }

    private void applySystemUiFlags(int flags) {
        this.mSystemUiFlags = flags;
        if (this.mNavStubView != null) {
            this.mNavStubView.onSystemUiFlagsChanged(flags);
        }
    }

    public int getSystemUiStateFlags() {
        return this.mSystemUiFlags;
    }

    public void requestApplyInsetsOfNavStubView() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(new Runnable() {

            public final void run() {
                BaseRecentsImpl.this.doRequestApplyInsetsOfNavStubView();
            }
        });
    }

    private void doRequestApplyInsetsOfNavStubView() {
        NavStubView navStubView = this.mNavStubView;
        if (navStubView != null) {
            navStubView.requestApplyInsets();
        }
    }

    /**
     * updateFrom returns a bitmask of changed fields. The top bit is treated as a theme change and
     * bit 4 (ActivityInfo.CONFIG_LOCALE) as a language change; each tells the task loader to
     * reload. The stored configuration starts empty, so the first call compares against empty
     * defaults.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {
        int diff = this.mLastConfiguration.updateFrom(newConfiguration);
        boolean themeChanged = (Integer.MIN_VALUE & diff) != 0;
        boolean languageChanged = (diff & 4) != 0;
        if (themeChanged || languageChanged) {
            RecentsTaskLoader taskLoader = RecentsModel.getInstance(this.mContext).getTaskLoader();
            if (taskLoader != null) {
                if (themeChanged) {
                    taskLoader.onThemeChanged();
                }
                if (languageChanged) {
                    taskLoader.onLanguageChange();
                }
            }
        }
    }

    public boolean isShowNavBar() {
        // Bit 0x2 (SYSTEM_UI_FLAG_HIDE_NAVIGATION) clear means the nav bar is shown.
        return (this.mSystemUiFlags & 0x2) == 0;
    }

    public boolean isShowStatusBar() {
        // On Android U and later this always reports the status bar as shown; earlier versions
        // check the hidden flag from DeviceConfig against the stored flags.
        return AndroidVersionUtils.ATLEAST_U || (DeviceConfig.getSystemUiStatusBarHiddenFlag() & this.mSystemUiFlags) == 0;
    }

    public boolean isHideGestureLine() {
        return this.mHideGestureLine;
    }

    /**
     * Bit 0x80 is the same overview bit that isDisableHomeRecents checks.
     */
    public boolean isRecentDisabled() {
        return (this.mSystemUiFlags & 0x80) != 0;
    }

    /** True only when both the home bit (0x100) and the overview bit (0x80) are set. */
    public boolean isDisableHomeRecents() {
        return (this.mSystemUiFlags & 0x180) == 0x180;
    }

    public boolean isAssistantAvailable() {
        return FsGestureAssistEnableHelper.getInstance().supportAssistantGesture();
    }

    /** Three- and four-finger swipes need a screen that tracks five or more fingers. */
    public boolean isMultiFingerSlideSupport() {
        return this.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
    }

    /**
     * Fetched once and reused; later calls return the same consumer.
     */
    public InputConsumerController getInputConsumer() {
        if (this.mInputConsumer == null) {
            this.mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer();
        }
        return this.mInputConsumer;
    }

    public void setLastBackCloseApp(String packageName) {
        this.mLastBackCloseApp = packageName;
    }

    public String getLastBackCloseApp() {
        return this.mLastBackCloseApp;
    }

    public boolean isInScreenPinning() {
        return ScreenPinnedHelper.INSTANCE.isInPinned(this.mContext);
    }

    /**
     * Car mode is read fresh from UiModeManager on each call; a missing service counts as not in
     * car mode.
     */
    public boolean isInCarMode() {
        UiModeManager uiModeManager = (UiModeManager) this.mContext.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * Uses an exact class name match, unlike onResumed's substring checks, so launcher helper
     * activities do not count.
     */
    public boolean isLauncherOnTop() {
        ComponentName cn = getTopActivity();
        return cn != null && TextUtils.equals(Launcher.class.getName(), cn.getClassName());
    }

    public boolean isInBackGroundUserSpace() {
        return this.mIsInAnotherPro;
    }

    public GlobalGestureDispatcherImpl getGestureModeDetector() {
        return this.mGestureModeDetector;
    }

    private InterceptingGestureInputHelper mGestureInputHelper;

    /** The navigation-bar gesture input that the dock intercepts, built on first use. */
    public InterceptingGestureInputHelper getGestureInputHelper() {
        if (this.mGestureInputHelper == null) {
            this.mGestureInputHelper = new InterceptingGestureInputHelper(this.mGestureModeDetector);
        }
        return this.mGestureInputHelper;
    }

    /** Built on first use, on the calling thread, whose looper then runs its keyboard switches. */
    public KeyboardInputHandler getKeyboardInputHandler() {
        if (this.mKeyboardInputHandler == null) {
            this.mKeyboardInputHandler = new KeyboardInputHandler(this.mContext, this.mGestureModeDetector);
        }
        return this.mKeyboardInputHandler;
    }

    public KeyboardInputService getKeyboardInputService() {
        return getKeyboardInputHandler().getService();
    }

    /**
     * Built once on first request and reused afterwards.
     */
    public IBackGestureBreakController getBackGestureBreakController() {
        if (this.mBackGestureBreakController == null) {
            this.mBackGestureBreakController = new BackGestureBreakController();
        }
        return this.mBackGestureBreakController;
    }

    public boolean isStatusBarExpansion() {
        return this.mIsStatusBarExpansion;
    }

    /**
     * TalkBack is detected as accessibility enabled together with touch exploration; a missing
     * service counts as off.
     */
    public boolean isTalkBackEnable() {
        AccessibilityManager am = (AccessibilityManager) this.mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public InputManager getInputManager() {
        return this.mContext.getSystemService(InputManager.class);
    }

    /** Hands a fast launch's aborted transition on to the nav stub view. */
    public void onTransitionAbortWhenFastLaunch() {
        if (mNavStubView != null) {
            mNavStubView.onTransitionAbortWhenFastLaunch();
        }
    }
}
