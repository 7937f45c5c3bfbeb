/*
 * Bound service that hands clients an OverviewProxyImpl binder and also serves the recents and
 * gesture code with executors and overview entry points. onCreate builds the overview objects at
 * once if the device is unlocked; otherwise it waits for a user-unlocked broadcast that leads to
 * initWhenUserUnlocked. When AndroidVersionUtils.ATLEAST_X holds, it also creates a taskbar
 * manager and registers a recent-apps key gesture handler through reflection. Where
 * circle-to-search is available, it registers a click receiver and an accessibility system action.
 * onConfigurationChanged runs its body through SafeModeAspect, and that body calls preloadOverview
 * to start the recents activity ahead of time under the conditions it checks. onDestroy undoes
 * each registration, guarded by the same flags and null checks that set them up.
 */
package com.miui.home.recents;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.RemoteAction;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.android.systemui.shared.recents.system.AccessibilityManagerWrapper;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.app.R;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.MainThreadExecutor;
import com.miui.home.recents.util.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.isolate.UserUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.recents.cts.CircleToSearchHelper;
import com.miui.home.safemode.SafeModeAspect;
import com.miui.launcher.utils.LooperExecutor;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@TargetApi(Build.VERSION_CODES.O)
public class TouchInteractionService extends Service {

    private static final String TAG = "TouchInteractionService";

    /**
     * Static description of the onConfigurationChanged execution, filled once by ajc$preClinit
     * when the class initializes and used by onConfigurationChanged to build each join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("TouchInteractionService.java", TouchInteractionService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onConfigurationChanged", "com.miui.home.recents.TouchInteractionService",
                        "android.content.res.Configuration", "newConfig", "", "void"), 336);
    }

    /**
     * Calling getGestureSecondaryLooper here starts the secondary HandlerThread as soon as the
     * class initializes; mGestureSecondaryHandlerThread has no initializer, so the field
     * declaration below does not wipe the thread stored here.
     */
    public static final LooperExecutor BACKGROUND_EXECUTOR = new LooperExecutor(getGestureSecondaryLooper());
    public static final MainThreadExecutor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();

    /* To create a HandlerThread for GestureSecondaryLooper. */
    private static HandlerThread mGestureSecondaryHandlerThread;
    /* Lazily creates and starts the secondary gesture thread. */
    public static Looper getGestureSecondaryLooper() {
        if (mGestureSecondaryHandlerThread == null) {
            mGestureSecondaryHandlerThread = new HandlerThread("FsGestureSecondaryThread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
            mGestureSecondaryHandlerThread.start();
        }
        return mGestureSecondaryHandlerThread.getLooper();
    }
    /**
     * Must stay below MAIN_THREAD_EXECUTOR: static fields initialize in textual order, and
     * getGestureExecutor returns that field when the priority thread is off, so moving this line
     * up would store null.
     */
    public static final LooperExecutor GESTURE_EXECUTOR = getGestureExecutor();
    private static LooperExecutor getGestureExecutor() {
        // Decided once, at class init; later changes to isUseGesturePriorityThread do not change
        // GESTURE_EXECUTOR.
        return !CommonRecentAndGestUtils.isUseGesturePriorityThread() ? TouchInteractionService.MAIN_THREAD_EXECUTOR
                : new LooperExecutor(CommonRecentAndGestUtils.getGesturePriorityLooper());
    }

    /**
     * Latest SystemUI state bits from setSystemUiStateFlags; onSystemUiFlagsChanged forwards them,
     * and both circle-to-search invocations pass them on.
     */
    private long mSystemUiStateFlags;
    /**
     * True once initWhenUserUnlocked has run; it gates preloadOverview and the observer teardown
     * in onDestroy.
     */
    private boolean mIsUserUnlocked;
    private OverviewCommandHelper mOverviewCommandHelper;
    private OverviewComponentObserver mOverviewComponentObserver;
    /**
     * Returned from every onBind call, so all bound clients share one OverviewProxyImpl tied to
     * this service.
     */
    private final IBinder mMyBinder = new OverviewProxyImpl(this);
    private static boolean sConnected = false;
    /** The live service, set and cleared with sConnected. */
    private static TouchInteractionService sInstance;
    /**
     * Set only after the circle-to-search receiver is registered, so onDestroy unregisters it only
     * when it exists; unregisterReceiver on an unregistered receiver throws
     * IllegalArgumentException.
     */
    private boolean mIsRegister;
    private AccessibilityManager accessibilityManager;

    // Posts initWhenUserUnlocked to the main thread when ACTION_USER_UNLOCKED arrives.
    private BroadcastReceiver mUserUnlockedReceiver = new UserUnlockedReceiver(this);

    private TaskbarManager mTaskbarManager;

    OverviewCommandHelper getOverviewCommandHelper() {
        return mOverviewCommandHelper;
    }

    TaskbarManager getTaskbarManager() {
        return mTaskbarManager;
    }

    void setSystemUiStateFlags(long systemUiStateFlags) {
        mSystemUiStateFlags = systemUiStateFlags;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Locked device: mIsUserUnlocked stays false, so preloadOverview does nothing until the
        // unlock broadcast triggers initWhenUserUnlocked.
        if (UserUtils.isDeviceUnlocked(ContextProvider.INSTANCE.getAppContext())) {
            initWhenUserUnlocked();
        } else {
            mIsUserUnlocked = false;
            registerReceiver(mUserUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED), RECEIVER_NOT_EXPORTED);
        }
        // Published after the setup above; showRecentsView still checks mOverviewCommandHelper,
        // which stays null while the device is locked.
        sConnected = true;
        sInstance = this;
        Log.d(TAG, "onCreate");
        initCts();
    }

    private void initCts() {
        // The taskbar manager exists only when ATLEAST_X holds; onDestroy checks it for null
        // before destroying it.
        if (AndroidVersionUtils.ATLEAST_X) {
            mTaskbarManager = new TaskbarManager(this);
        }

        // The filter also admits TIME_SET, but onReceive acts only on the circle-search click
        // action.
        if (AndroidVersionUtils.ATLEAST_U && CircleToSearchHelper.hasCircleToSearchFeature(Application.getInstance())) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("action_pendding_intent_click_circle_search");
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            registerSearchScreenSystemAction();
            mIsRegister = true;
        }
    }

    /**
     * Runs either from onCreate or after the unlock broadcast. The observer must refresh its
     * targets before OverviewCommandHelper is built from it, and the helper must exist before the
     * key gesture handler is registered, because that handler calls it.
     */
    void initWhenUserUnlocked() {
        mIsUserUnlocked = true;
        mOverviewComponentObserver = OverviewComponentObserver.getInstance(this);
        mOverviewComponentObserver.updateOverviewTargets();
        mOverviewCommandHelper = new OverviewCommandHelper(this, mOverviewComponentObserver);

        if (AndroidVersionUtils.ATLEAST_X) {
            registerOverviewKeyGesture();
        }

        // When onCreate took the unlocked path the receiver was never registered, so the
        // IllegalArgumentException thrown here is expected and ignored.
        try {
            unregisterReceiver(mUserUnlockedReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private static final String TAG_OVERVIEW_KEY_GESTURE = "TouchInteractionService";

    /**
     * Register overview key gesture via reflection
     */
    private synchronized void registerOverviewKeyGesture() {
        // Synchronized with the unregister method and returns early when a handler is already
        // stored, so repeated calls never create a second handler.
        if (mOverviewKeyGestureHandler != null) return;
        try {
            // Check permission
            if (checkSelfPermission(
                    "android.permission.MANAGE_KEY_GESTURES") != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG_OVERVIEW_KEY_GESTURE, "MANAGE_KEY_GESTURES permission not granted");
                return;
            }

            // Get InputManager and register handler
            Object inputManager = getSystemService(Context.INPUT_SERVICE);
            if (inputManager == null) {
                Log.e(TAG_OVERVIEW_KEY_GESTURE, "InputManager == null");
                return;
            }

            // Read the gesture type and action constants from the hidden KeyGestureEvent class
            Class<?> keyGestureEventClass = Class.forName("android.hardware.input.KeyGestureEvent");
            // These constants are read once and captured by the proxy lambda below, so each event
            // is compared with them. A missing class or field throws before the handler is
            // assigned, which the catch logs, leaving the field null so a later call can retry.
            int recentAppsGestureType = keyGestureEventClass.getField("KEY_GESTURE_TYPE_RECENT_APPS").getInt(null);
            int gestureCompleteAction = keyGestureEventClass.getField("ACTION_GESTURE_COMPLETE").getInt(null);

            // Resolve handler interface
            Class<?> keyGestureEventHandlerClass =
                    Class.forName("android.hardware.input.InputManager$KeyGestureEventHandler");

            // Create Proxy handler
            mOverviewKeyGestureHandler = Proxy.newProxyInstance(
                    keyGestureEventHandlerClass.getClassLoader(),
                    new Class<?>[]{keyGestureEventHandlerClass},
                    (proxy, method, args) -> {
                        // The proxy returns null for every method; only handleKeyGestureEvent with
                        // at least one argument is inspected.
                        if ("handleKeyGestureEvent".equals(method.getName()) && args != null
                                && args.length >= 1) {
                            Object keyGestureEvent = args[0];
                            // Before setup is complete the gesture is logged and dropped, so the
                            // key cannot open overview during setup.
                            if (!com.miui.home.recents.UserSetupCompleteHelper.isUserSetupComplete()) {
                                Log.w(TAG_OVERVIEW_KEY_GESTURE,
                                        "!UserSetupCompleteHelper.isUserSetupComplete()");
                                return null;
                            }
                            if (keyGestureEvent == null) {
                                Log.e(TAG_OVERVIEW_KEY_GESTURE, "event == null");
                                return null;
                            }
                            int keyGestureType = ReflectUtils.callObjectMethod2(keyGestureEvent,
                                    int.class, "getKeyGestureType", null);
                            int action = ReflectUtils.callObjectMethod2(keyGestureEvent, int.class,
                                    "getAction", null);
                            boolean isCancelled = ReflectUtils.callObjectMethod2(keyGestureEvent,
                                    boolean.class, "isCancelled", null);
                            // Overview opens only when all three conditions hold: the recent-apps
                            // type, the completed action, and not cancelled. For example, a
                            // completed but cancelled recent-apps event does nothing.
                            if (keyGestureType == recentAppsGestureType
                                    && action == gestureCompleteAction
                                    && !isCancelled) {
                                mOverviewCommandHelper.onOverviewShown(false);
                            }
                        }
                        return null;
                    });

            // Register handler
            ReflectUtils.callObjectMethod2(inputManager, void.class,
                    "registerKeyGestureEventHandler",
                    new Class<?>[]{List.class, keyGestureEventHandlerClass}, Arrays.asList(
                            recentAppsGestureType), mOverviewKeyGestureHandler);
            // Reached only if the register call did not throw; that call passes the recent-apps
            // type as a one-element list, so the handler is requested for that gesture type alone.
            Log.d(TAG_OVERVIEW_KEY_GESTURE, "Overview key gesture registered");

        } catch (Exception e) {
            Log.e(TAG_OVERVIEW_KEY_GESTURE, "registerOverviewKeyGesture failed", e);
        }
    }

    private synchronized void unregisterOverviewKeyGesture() {
        // Does nothing when no handler is stored. The field is cleared only after the unregister
        // call succeeds, so a failed attempt keeps the handler for a later try.
        if (mOverviewKeyGestureHandler == null) return;
        try {
            Object inputManager = getSystemService(Context.INPUT_SERVICE);
            if (inputManager == null) return;

            Class<?> keyGestureEventHandlerClass =
                    Class.forName("android.hardware.input.InputManager$KeyGestureEventHandler");
            ReflectUtils.callObjectMethod2(inputManager, void.class,
                    "unregisterKeyGestureEventHandler",
                    new Class<?>[]{keyGestureEventHandlerClass}, mOverviewKeyGestureHandler);
            mOverviewKeyGestureHandler = null;
            Log.d(TAG_OVERVIEW_KEY_GESTURE, "Overview key gesture unregistered");
        } catch (Exception e) {
            Log.e(TAG_OVERVIEW_KEY_GESTURE, "unregisterOverviewKeyGesture failed", e);
        }
    }

    private Object mOverviewKeyGestureHandler;

    /**
     * Returns quietly while the launcher application or its recents implementation is missing; the
     * stored flags are still used by the next call.
     */
    void onSystemUiFlagsChanged() {
        if (Application.getLauncherApplication() == null) {
            return;
        }
        BaseRecentsImpl RecentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (RecentsImpl != null) {
        	Log.d(TAG, "onSystemUiFlagsChanged, mSystemUiStateFlags=" + Long.toHexString(mSystemUiStateFlags));
            // The long is narrowed to int, dropping the upper 32 bits; for example, flags
            // 0x100000004 arrive as 4.
            RecentsImpl.onSystemUiFlagsChanged((int) mSystemUiStateFlags);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "TouchInteractionService::onDestroy");
        // The observer exists only after unlock, so a service destroyed while still locked skips
        // its teardown.
        if (mIsUserUnlocked) {
            if (mOverviewComponentObserver != null) {
                mOverviewComponentObserver.onDestroy();
            }
        }
        sConnected = false;
        sInstance = null;
        // The unlock receiver is registered only when onCreate found the device locked, and
        // initWhenUserUnlocked removes it, so this call often throws IllegalArgumentException,
        // which is ignored.
        try {
            unregisterReceiver(mUserUnlockedReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (mIsRegister) {
            unregisterReceiver(receiver);
            AccessibilityManagerWrapper.getInstance()
                    .unregisterSearchScreenSystemAction(this.accessibilityManager);
            mIsRegister = false;
        }

        // Releases the remote transitions only when a launcher and its transition manager both
        // exist.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && launcher.getAppTransitionManager() != null) {
            launcher.getAppTransitionManager().unregisterRemoteTransitions();
        }
        // Mirrors the ATLEAST_X setup: the key gesture handler goes first, then the taskbar
        // manager, which is set to null so it is not destroyed twice.
        if (AndroidVersionUtils.ATLEAST_X) {
            unregisterOverviewKeyGesture();
            if (mTaskbarManager != null) {
                mTaskbarManager.destroy();
                mTaskbarManager = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Touch service connected");
        return mMyBinder;
    }

    /* Body of onConfigurationChanged, run through SafeModeAspect. */
    static final void onConfigurationChanged_aroundBody0(TouchInteractionService service, Configuration newConfig,
            JoinPoint joinPoint) {
        // A static body cannot call super directly, so it goes through superOnConfigurationChanged
        // before preloading overview with the new configuration.
        service.superOnConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        service.preloadOverview(newConfig);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Packs this service, the new Configuration and a join point built from ajc$tjp_0 into the
        // closure for SafeModeAspect.replaceSafeMethod; the real body runs only when the closure's
        // run calls onConfigurationChanged_aroundBody0.
        Object[] closureState = {this, newConfig, Factory.makeJP(ajc$tjp_0, this, this, newConfig)};
        SafeModeAspect.aspectOf()
                .replaceSafeMethod(new TouchInteractionService$AjcClosure1(closureState).linkClosureAndJoinPoint(69648));
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action itself because the filter also admits TIME_SET, which falls
            // through with no effect.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && "action_pendding_intent_click_circle_search".equals(
                            intent.getAction())) {
                Log.d(TAG, "Action click circleSearch:");
                // Passes the flags current at click time.
                CircleToSearchHelper.invokeCircleToSearch(Application.getInstance(), mSystemUiStateFlags,
                        9);
            }
        }

    };

    void preloadOverview(Configuration newConfig) {
        Log.d(TAG, "preloadOverview: mIsUserUnlocked=" + mIsUserUnlocked);
        // Skips everything until the user has unlocked and the observer exists; on ATLEAST_T it
        // also waits for user setup to complete.
        if (mIsUserUnlocked && mOverviewComponentObserver != null) {
            if (AndroidVersionUtils.ATLEAST_T && !UserSetupCompleteHelper.isUserSetupComplete()) {
                Log.d(TAG, "stop preloadOverview: isUserSetupComplete.");
                return;
            }
            String homePackageName = mOverviewComponentObserver.getHomePackageName();
            Log.d(TAG, "preloadOverview: homePackageName=" + homePackageName);
            // Preloads only when the home package is this app, "android" or
            // "com.android.provision"; any other home package gets no preload.
            if (TextUtils.equals(homePackageName, Application.getInstance().getPackageName())
                    || TextUtils.equals(homePackageName, "android")
                    || TextUtils.equals(homePackageName,
                            "com.android.provision")) {
                BaseLauncher launcher = Application.getLauncher();
                // There are two early exits. The first applies when this app is home and its
                // launcher is already started. The second applies when a launcher exists and the
                // observer reports it can handle the diff between the launcher's current
                // configuration and newConfig; this check also covers the "android" and provision
                // homes.
                if (TextUtils.equals(homePackageName, Application.getInstance().getPackageName())
                        && launcher != null && launcher.isStarted()) {
                    Log.d(TAG, "stop preloadOverview: Launcher isStart.");
                    return;
                } else if (newConfig != null && launcher != null
                        && mOverviewComponentObserver.canHandleConfigChanges(
                                launcher.getComponentName(),
                                launcher.getResources().getConfiguration().diff(newConfig))) {
                    Log.d(TAG, "stop preloadOverview: canHandleConfigChanges.");
                    return;
                }
                // An explicit MAIN/HOME intent for the observer's own home component;
                // startRecentsActivity then runs on UI_HELPER_EXECUTOR instead of the calling
                // thread.
                Intent intent =
                        new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                .setComponent(mOverviewComponentObserver.getMyHomeComponent());
                Executors.UI_HELPER_EXECUTOR.execute(() -> {
                    Log.d(TAG, "preloadOverview: startRecentsActivity");
                    ActivityManagerWrapper.getInstance().startRecentsActivity(intent, null,
                            null);
                });
            }
        }
    }

    void updateAssistantOverridesRequested() {
        // Requests the override only where circle-to-search is available, the same checks initCts
        // uses before registering its receiver.
        if (AndroidVersionUtils.ATLEAST_U && CircleToSearchHelper.hasCircleToSearchFeature(
                Application.getInstance())) {
            Log.d(TAG, "updateAssistantOverridesRequested");
            MiuiSystemUiProxyWrapper.INSTANCE.setAssistantOverridesRequested(
                    new int[]{5});
        }
    }

    void readyToStartCtS() {
        // Reads mSystemUiStateFlags at call time, like the broadcast path, but passes a different
        // int argument.
        CircleToSearchHelper.invokeCircleToSearch(Application.getInstance(), mSystemUiStateFlags,
                2);
    }

    private void registerSearchScreenSystemAction() {
        // Kept in a field because onDestroy needs the same AccessibilityManager to unregister the
        // action.
        this.accessibilityManager = getSystemService(AccessibilityManager.class);
        Intent intent = new Intent();
        intent.setAction("action_pendding_intent_click_circle_search");
        // Targets the broadcast at this app's package, where the receiver registered in initCts
        // handles the click action.
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                101, intent,
                PendingIntent.FLAG_IMMUTABLE);
        Log.d(TAG, "registerSystemAction pendingIntent:" + pendingIntent);
        // Without a PendingIntent no accessibility action is registered.
        if (pendingIntent == null) {
            return;
        }
        // The same string serves as both the action's title and its description.
        RemoteAction remoteAction = new RemoteAction(Icon.createWithResource(getApplicationContext(),
                R.drawable.icon_category_add),
                getResources().getString(R.string.talkback_systemaction_item_cts),
                getResources().getString(R.string.talkback_systemaction_item_cts), pendingIntent);
        AccessibilityManagerWrapper.getInstance().registerSearchScreenSystemAction(
                this.accessibilityManager, remoteAction);
    }

    private void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public static boolean isUseGesturePriorityThread() {
        return CommonRecentAndGestUtils.isUseGesturePriorityThread();
    }

    public static int getPriorityThreadId() {
        return CommonRecentAndGestUtils.getPriorityThreadId();
    }

    /** Shows overview as the recent-apps key does; nothing happens before the user unlocks. */
    public static void showRecentsView() {
        // Copied to a local so the null checks and the call all use one instance, even if
        // onDestroy clears sInstance meanwhile.
        TouchInteractionService service = sInstance;
        if (service != null && service.mOverviewCommandHelper != null) {
            service.mOverviewCommandHelper.onOverviewShown(false);
        }
    }
}
