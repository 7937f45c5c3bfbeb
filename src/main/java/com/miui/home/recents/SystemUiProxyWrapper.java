/*
 * Holds the binder interfaces that System UI and the window-manager shell pass to the launcher in
 * a Bundle, and forwards launcher requests to them. setProxyByBundle unwraps each binder into its
 * typed interface, and setProxy stores them in volatile fields, links a death recipient to the
 * System UI proxy, sets up the split-screen controllers and starts recent-task change
 * notifications. When that proxy dies, the recipient posts a reset to the main executor that calls
 * setProxy with every argument null. Where a method calls a binder directly, a RemoteException is
 * logged and swallowed rather than rethrown. shareTransactionQueue and unshareTransactionQueue use
 * reflection to swap the process-wide default SurfaceControl apply token between the shell's token
 * and the token saved on the first share.
 */
package com.miui.home.recents;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceControl;

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.BarFollowAnimationListener;
import com.android.systemui.shared.recents.system.QuickStepContract;
import com.android.systemui.shared.recents.system.RecentsAnimationListener;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.TransitionFilterCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.multitasking.common.IMultiTaskingStateManager;
import com.android.wm.shell.onehanded.IOneHanded;
import com.android.wm.shell.pip.IPip;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.shared.IShellTransitions;
import com.android.wm.shell.sosc.ISoScSplitScreen;
import com.android.wm.shell.splitscreen.ISplitScreenT;
import com.android.wm.shell.splitscreen.ISplitScreenU;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.recents.util.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.PhoneDeviceUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.event.DynamicIslandNotifyEvent;
import com.miui.home.recents.messages.RecentTasksChangedEvent;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;

import java.util.NoSuchElementException;

import miui.os.Build;

public class SystemUiProxyWrapper {
    /**
     * Each bundle key depends on the SDK level: from W onward it is the interface's fully
     * qualified name, and on earlier levels it is a short extra name.
     */
    public static final String KEY_EXTRA_SHELL_PIP = SdkVersion.ATLEAST_W ? "com.android.wm.shell.common.pip.IPip" : "extra_shell_pip";
    public static final String KEY_EXTRA_SHELL_ONE_HANDED = SdkVersion.ATLEAST_W ? "com.android.wm.shell.onehanded.IOneHanded" : "extra_shell_one_handed";
    public static final String KEY_EXTRA_SHELL_SPLIT_SCREEN = SdkVersion.ATLEAST_W ? "com.android.wm.shell.splitscreen.ISplitScreen" : "extra_shell_split_screen";
    /**
     * The recent-tasks key has three cases: the W key, the U key, and a separate key for releases
     * below U.
     */
    public static final String KEY_EXTRA_SHELL_RECENT_TASKS = SdkVersion.ATLEAST_W ? "com.android.wm.shell.recents.IRecentTasks" : AndroidVersionUtils.ATLEAST_U ? "extra_shell_recent_tasks" : "recent_tasks";
    public static final String KEY_EXTRA_SHELL_SHELL_TRANSITIONS = SdkVersion.ATLEAST_W ? "com.android.wm.shell.shared.IShellTransitions" : "extra_shell_shell_transitions";
    /**
     * The interface fields are volatile, so a swap by setProxy, including the reset posted from
     * the death recipient, is seen by callers on other threads.
     */
    private volatile IOneHanded mOneHanded;
    /**
     * Default apply token captured by the first shareTransactionQueue call and restored by
     * unshareTransactionQueue. Null means no token is saved, so the next share captures a fresh
     * one.
     */
    private IBinder mOriginalTransactionToken;
    private volatile IPip mPip;
    private volatile IRecentTasks mRecentTasks;
    /**
     * Typed as IInterface because the concrete class depends on the SDK level: the shared-package
     * IShellTransitions from W onward and the transition-package one before that.
     * setupTransactionQueue casts it with the same SDK check.
     */
    private volatile IInterface mShellTransitions;
    /**
     * Only one of the two split-screen fields is written by each setProxy call, chosen by the
     * Android U check there.
     */
    private volatile ISplitScreenT mSplitScreenT;
    private volatile ISplitScreenU mSplitScreenU;
    private volatile ISystemUiProxy mSystemUiProxy;
    /**
     * binderDied arrives off the main thread. The reset is posted to MAIN_EXECUTOR, and passing
     * all nulls clears every interface, unlinks the recipient from the dead proxy and links
     * nothing new.
     */
    private final IBinder.DeathRecipient mSystemUiProxyDeathRecipient = () -> Executors.MAIN_EXECUTOR.execute(() -> {
        Log.d("SystemUiProxyWrapper", "mSystemUiProxyDeathRecipient, binderDied");
        setProxy(null, null, null, null, null, null, null, null);
    });

    /**
     * Evaluated again on every share or unshare call. A null or empty device name disables
     * sharing; otherwise PhoneDeviceUtils decides from the device name.
     */
    private boolean isShareTransactionQueue() {
        String device = Build.DEVICE;
        Log.i("SystemUiProxyWrapper", "isShareTransactionQueue device:" + device);
        if (TextUtils.isEmpty(device)) {
            return false;
        }
        return PhoneDeviceUtils.shouldShareTransactionQueue(device);
    }

    /**
     * Called with either a fresh set of interfaces from a bundle or all nulls from the death
     * recipient. Each field is overwritten, so an interface missing from the new set becomes null
     * rather than keeping its old value.
     */
    private void setProxy(ISystemUiProxy iSystemUiProxy, IPip iPip, IOneHanded iOneHanded, IInterface splitScreen, IRecentTasks iRecentTasks, ISoScSplitScreen iSoScSplitScreen, IInterface shellTransitions, IMultiTaskingStateManager iMultiTaskingStateManager) {
        // The recipient is unlinked from the previous proxy before the field is replaced.
        // Otherwise a later death of the old binder would wipe the newly set interfaces.
        unlinkToDeath(this.mSystemUiProxy, this.mSystemUiProxyDeathRecipient);
        this.mSystemUiProxy = iSystemUiProxy;
        linkToDeath(this.mSystemUiProxy, this.mSystemUiProxyDeathRecipient);
        this.mPip = iPip;
        this.mOneHanded = iOneHanded;
        // The argument is kept only if it is an instance of this release's split-screen interface,
        // so a null or differently typed binder leaves the field null.
        if (Utilities.atLeastAndroidU()) {
            this.mSplitScreenU = splitScreen instanceof ISplitScreenU ? (ISplitScreenU) splitScreen : null;
        } else {
            this.mSplitScreenT = splitScreen instanceof ISplitScreenT ? (ISplitScreenT) splitScreen : null;
        }
        this.mRecentTasks = iRecentTasks;
        initSoscSplitScreen(iSoScSplitScreen, iMultiTaskingStateManager);
        this.mShellTransitions = shellTransitions;
        // ActivityManagerWrapper gets the same recent-tasks interface used here, which may be
        // null; it is set before the listener setup triggers the first reload, which reads it.
        ActivityManagerWrapper.getInstance().setRecentTasks(iRecentTasks);
        setupRecentTasksListener();
    }

    /**
     * A null bundle is ignored and the current interfaces stay as they are. A missing key makes
     * getBinder return null, and the AIDL Stub.asInterface returns null for a null binder, so that
     * interface is cleared by setProxy.
     */
    public void setProxyByBundle(Bundle bundle) {
        if (bundle == null) {
            Log.d("SystemUiProxyWrapper", "setProxyByBundle, bundle is null, return");
            return;
        }
        ISystemUiProxy systemUiProxy = ISystemUiProxy.Stub.asInterface(bundle.getBinder(QuickStepContract.KEY_EXTRA_SYSUI_PROXY));
        IPip pip = IPip.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_PIP));
        IOneHanded oneHanded = IOneHanded.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_ONE_HANDED));
        IInterface iSplitScreen = getISplitScreen(bundle);
        IRecentTasks recentTasks = IRecentTasks.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_RECENT_TASKS));
        ISoScSplitScreen soscSplitScreen = ISoScSplitScreen.Stub.asInterface(bundle.getBinder("extra_shell_sosc_split_screen"));
        // The same key is decoded with a different Stub class per SDK level. This must match the
        // casts in setupTransactionQueue.
        IInterface shellTransitions = SdkVersion.ATLEAST_W ? IShellTransitions.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_SHELL_TRANSITIONS)) : com.android.wm.shell.transition.IShellTransitions.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_SHELL_TRANSITIONS));
        IMultiTaskingStateManager multiTaskingStateManager = IMultiTaskingStateManager.Stub.asInterface(bundle.getBinder("extra_shell_miui_multitasking_state"));
        Log.d("SystemUiProxyWrapper", "setProxyByBundle, systemUiProxy=" + systemUiProxy + ", pip=" + pip + ", onehanded=" + oneHanded + ", curVerISplitScreen=" + iSplitScreen + ", recentTasks=" + recentTasks + ", soscSplitScreen=" + soscSplitScreen + ", shellTransitions=" + shellTransitions + ", multiTaskingStateManager=" + multiTaskingStateManager);
        setProxy(systemUiProxy, pip, oneHanded, iSplitScreen, recentTasks, soscSplitScreen, shellTransitions, multiTaskingStateManager);
    }

    /**
     * Chooses the U or pre-U Stub by SDK level. The choice has to agree with the version check in
     * setProxy, or the instanceof filter there discards the interface.
     */
    private IInterface getISplitScreen(Bundle bundle) {
        if (AndroidVersionUtils.ATLEAST_U) {
            return ISplitScreenU.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_SPLIT_SCREEN));
        }
        return ISplitScreenT.Stub.asInterface(bundle.getBinder(KEY_EXTRA_SHELL_SPLIT_SCREEN));
    }

    public boolean isSystemUIProxyInitialized() {
        return this.mSystemUiProxy != null;
    }

    public boolean isShellTransitionInitialized() {
        return this.mShellTransitions != null;
    }

    /**
     * A null interface is skipped. linkToDeath throws RemoteException when the binder is already
     * dead; this is only logged, so no reset is scheduled for that proxy.
     */
    protected void linkToDeath(IInterface iInterface, IBinder.DeathRecipient deathRecipient) {
        if (iInterface != null) {
            try {
                iInterface.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Log.e("SystemUiProxyWrapper", "Failed to link sysui proxy death recipient");
            }
        }
    }

    /**
     * Binder throws NoSuchElementException when the recipient was never linked, for example after
     * a failed link. The exception is printed and not rethrown, so setProxy carries on replacing
     * the fields.
     */
    protected void unlinkToDeath(IInterface iInterface, IBinder.DeathRecipient deathRecipient) {
        if (iInterface != null) {
            try {
                iInterface.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every setProxy, including the all-null reset. The pad, fold and landscape flags are
     * read once at the time of the call, and the three controllers then register their listeners
     * with the SOSC split-screen controller.
     */
    private void initSoscSplitScreen(ISoScSplitScreen iSoScSplitScreen, IMultiTaskingStateManager iMultiTaskingStateManager) {
        SoscSplitScreenController.getInstance().initSoscSplitScreen(iSoScSplitScreen, Application.getLauncherApplication(), DeviceTypeUtils.isPadDevice(), DeviceTypeUtils.isFoldDevice(), DeviceConfigs.isScreenOrientationLandscape(), iMultiTaskingStateManager);
        GestureSoscController.getInstance().addSoscSplitScreenListener();
        RecentsSoscController.getInstance().addSoscSplitScreenListener();
        LauncherSoscController.getInstance().addSoscSplitScreenListener();
    }

    /**
     * The recent-tasks change is posted once before the listener is registered. Observers
     * therefore refresh for the new proxy even if no change follows. Any failure is swallowed.
     */
    private void setupRecentTasksListener() {
        try {
            if (this.mRecentTasks != null) {
                notifyRecentTasksChanged();
                // A new listener stub is registered each time setProxy runs with a non-null
                // recent-tasks interface. Each shell callback funnels into
                // notifyRecentTasksChanged.
                this.mRecentTasks.registerRecentTasksListener(new IRecentTasksListener.Stub() {
                    @Override
                    public void onRecentTasksChanged() {
                        SystemUiProxyWrapper.this.notifyRecentTasksChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recent-task changes reach two consumers: subscribers of the shared event bus and
     * RecentsModel, which is called directly.
     */
    private void notifyRecentTasksChanged() {
        AsyncTaskExecutorHelper.getEventBus().post(new RecentTasksChangedEvent());
        RecentsModel.getInstance(Application.getInstance()).notifyRecentTasksChanged();
    }

    /**
     * Does nothing without a PiP interface. It catches any Exception, not just RemoteException, so
     * a failing shell call cannot reach the caller.
     */
    public void setPipAnimationTypeToAlpha() {
        if (this.mPip != null) {
            try {
                this.mPip.setPipAnimationTypeToAlpha();
            } catch (Exception e) {
                Log.w("SystemUiProxyWrapper", "Failed call setPipAnimationTypeToAlpha", e);
            }
        }
    }

    /**
     * Returns false here only when recent tasks are unavailable; otherwise the result comes from
     * ActivityManagerWrapper. A null bar listener, or one whose gesture-state callback is valid,
     * takes the startRecentsActivityAtLeastU path. A non-null listener with an invalid callback
     * takes startRecentsActivityHyper, the only path that receives the bar listener.
     */
    public boolean startRecentsActivity(PendingIntent pendingIntent, Intent intent, ActivityOptions activityOptions, RecentsAnimationListener recentsAnimationListener, BarFollowAnimationListener barFollowAnimationListener) {
        if (this.mRecentTasks == null) {
            Log.w("SystemUiProxyWrapper", "startRecentsActivity: did not start recents because mRecentTasks is null");
            return false;
        } else if (barFollowAnimationListener == null || barFollowAnimationListener.isGestureStateUpdateCallbackValid()) {
            return ActivityManagerWrapper.getInstance().startRecentsActivityAtLeastU(this.mRecentTasks, pendingIntent, intent, activityOptions, Application.getLauncherApplication(), recentsAnimationListener);
        } else {
            return ActivityManagerWrapper.getInstance().startRecentsActivityHyper(this.mRecentTasks, pendingIntent, intent, activityOptions, Application.getLauncherApplication(), recentsAnimationListener, barFollowAnimationListener);
        }
    }

    /**
     * Like the other System UI calls below, it logs and returns when no proxy is set, and a failed
     * remote call is logged only.
     */
    public void startAssistant(Bundle bundle) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "startAssistant mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.startAssistant(bundle);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of startAssistant", e);
        }
    }

    public void onAssistantProgress(float progress) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "onAssistantProgress mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.onAssistantProgress(progress);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of onAssistantProgress", e);
        }
    }

    /**
     * True means the event was sent to System UI, not that System UI handled it. False covers both
     * a missing proxy and a RemoteException.
     */
    public boolean onStatusBarMotionEvent(MotionEvent motionEvent) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "onStatusBarMotionEvent mSystemUiProxy is null");
            return false;
        }
        try {
            this.mSystemUiProxy.onStatusBarMotionEvent(motionEvent);
            return true;
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of onStatusBarMotionEvent", e);
            return false;
        }
    }

    /**
     * Same result contract as onStatusBarMotionEvent: true only when the remote call returns
     * without throwing.
     */
    public boolean stopScreenPinning() {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "stopScreenPinning mSystemUiProxy is null");
            return false;
        }
        try {
            this.mSystemUiProxy.stopScreenPinning();
            return true;
        } catch (RemoteException e) {
            Log.w("SystemUiProxyWrapper", "Failed call stopScreenPinning", e);
            return false;
        }
    }

    /**
     * The task id is passed through unchecked; a rejected or failed request shows only as false
     * after a RemoteException.
     */
    public boolean startScreenPinning(int taskId) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "startScreenPinning mSystemUiProxy is null");
            return false;
        }
        try {
            this.mSystemUiProxy.startScreenPinning(taskId);
            return true;
        } catch (RemoteException e) {
            Log.w("SystemUiProxyWrapper", "Failed call startScreenPinning", e);
            return false;
        }
    }

    /**
     * The analytics event is recorded only after startOneHanded returns without throwing, so
     * failed attempts are not counted.
     */
    public void startOneHandedMode() {
        if (this.mOneHanded != null) {
            try {
                this.mOneHanded.startOneHanded();
                AnalyticalDataCollector.trackStartOneHandedMode();
                Log.d("SystemUiProxyWrapper", "startOneHandedMode");
            } catch (RemoteException e) {
                Log.e("SystemUiProxyWrapper", "Failed call startOneHandedMode", e);
            }
        }
    }

    public void stopOneHandedMode() {
        if (this.mOneHanded != null) {
            try {
                this.mOneHanded.stopOneHanded();
                Log.d("SystemUiProxyWrapper", "stopOneHandedMode");
            } catch (RemoteException e) {
                Log.e("SystemUiProxyWrapper", "Failed call stopOneHandedMode", e);
            }
        }
    }

    /**
     * The display id is forwarded as given; nothing is sent without a proxy.
     */
    public void notifyAccessibilityButtonClicked(int displayId) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "notifyAccessibilityButtonClicked mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.notifyAccessibilityButtonClicked(displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of notifyAccessibilityButtonClicked", e);
        }
    }

    public void notifyAccessibilityButtonLongClicked() {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "notifyAccessibilityButtonLongClicked mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.notifyAccessibilityButtonLongClicked();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of notifyAccessibilityButtonLongClicked", e);
        }
    }

    public void notifySwipeToHomeFinished() {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "notifySwipeToHomeFinished mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.notifySwipeToHomeFinished();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call notifySwipeToHomeFinished", e);
        }
    }

    /**
     * The array is forwarded as given, with no copy or validation here.
     */
    public void setAssistantOverridesRequested(int[] iArr) {
        if (this.mSystemUiProxy == null) {
            Log.w("SystemUiProxyWrapper", "setAssistantOverridesRequested mSystemUiProxy is null");
            return;
        }
        try {
            this.mSystemUiProxy.setAssistantOverridesRequested(iArr);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to notify SysUI of setAssistantOverridesRequested", e);
        }
    }

    /**
     * Forwards the U-and-later split-screen interface as currently held, which may be null,
     * together with both task ids, their options, the split position and ratio.
     */
    public void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition, float splitRatio, RemoteTransitionCompat remoteTransitionCompat) {
        ActivityManagerWrapper.startTasks(this.mSplitScreenU, taskId1, options1, taskId2, options2, splitPosition, splitRatio, remoteTransitionCompat);
    }

    /**
     * Also uses the U-and-later split-screen interface held at call time.
     */
    public void startIntentAndTask(PendingIntent pendingIntent, int userId, Intent intent, int taskId, Bundle fillInIntent, Bundle mainOptions, int sidePosition, float splitRatio, RemoteTransitionCompat remoteTransitionCompat) {
        ActivityManagerWrapper.startIntentAndTask(this.mSplitScreenU, pendingIntent, userId, fillInIntent, taskId, mainOptions, sidePosition, splitRatio, remoteTransitionCompat);
    }

    /**
     * Both the U and pre-U split-screen interfaces are passed as currently held, with the
     * animation targets.
     */
    @Deprecated
    public RemoteAnimationTargetCompat[] onGoingToRecentsLegacy(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr) {
        return ActivityManagerWrapper.onGoingToRecentsLegacy(this.mSplitScreenU, this.mSplitScreenT, remoteAnimationTargetCompatArr);
    }

    public RemoteAnimationTargetCompat[] onStartingSplitLegacy(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr) {
        return ActivityManagerWrapper.onStartingSplitLegacy(this.mSplitScreenU, this.mSplitScreenT, remoteAnimationTargetCompatArr);
    }

    /**
     * The untyped shell-transitions interface is passed as held; it is null until a bundle
     * supplies it.
     */
    public void registerRemoteTransition(RemoteTransitionCompat remoteTransitionCompat, TransitionFilterCompat transitionFilterCompat) {
        ActivityManagerWrapper.getInstance().registerRemoteTransition(this.mShellTransitions, remoteTransitionCompat, transitionFilterCompat);
    }

    public void unregisterRemoteTransition(RemoteTransitionCompat remoteTransitionCompat) {
        ActivityManagerWrapper.getInstance().unregisterRemoteTransition(this.mShellTransitions, remoteTransitionCompat);
    }

    /**
     * The default token is captured only while no saved token exists, so repeated shares keep the
     * first one. Example: share, share, unshare restores the token seen before the first share,
     * not the shell's token installed by the first call.
     */
    public void shareTransactionQueue() {
        if (isShareTransactionQueue()) {
            if (this.mOriginalTransactionToken == null) {
                this.mOriginalTransactionToken = (IBinder) ReflectUtils.callStaticMethod(SurfaceControl.Transaction.class, IBinder.class, "getDefaultApplyToken", null);
                Log.i("SystemUiProxyWrapper", "originalTransactionToken:" + this.mOriginalTransactionToken);
            }
            setupTransactionQueue();
        }
    }

    /**
     * Restores the saved token and clears it, so the next share captures the default again.
     * Without a prior share there is nothing saved and nothing changes.
     */
    public void unshareTransactionQueue() {
        if (isShareTransactionQueue()) {
            Log.i("SystemUiProxyWrapper", "unshareTransactionQueue:" + this.mOriginalTransactionToken);
            IBinder originalToken = this.mOriginalTransactionToken;
            if (originalToken != null) {
                ReflectUtils.callStaticMethod(SurfaceControl.Transaction.class, (Class<?>) null, "setDefaultApplyToken", new Class[]{IBinder.class}, originalToken);
                this.mOriginalTransactionToken = null;
            }
        }
    }

    /**
     * Three outcomes. With no saved token, nothing happens. With no shell transitions, the saved
     * original token is applied again. Otherwise the shell's apply token becomes the default, and
     * if fetching it fails or yields null, the current default is left unchanged.
     */
    private void setupTransactionQueue() {
        if (this.mOriginalTransactionToken == null) {
            Log.i("SystemUiProxyWrapper", "setupTransactionQueue mOriginalTransactionToken == null");
        } else if (this.mShellTransitions == null) {
            Log.i("SystemUiProxyWrapper", "setupTransactionQueue mShellTransitions == null");
            ReflectUtils.callStaticMethod(SurfaceControl.Transaction.class, (Class<?>) null, "setDefaultApplyToken", new Class[]{IBinder.class}, this.mOriginalTransactionToken);
        } else {
            IBinder shellApplyToken;
            try {
                // The cast follows the same SDK check as setProxyByBundle. A mismatched type would
                // throw ClassCastException, which the catch below also absorbs.
                if (SdkVersion.ATLEAST_W) {
                    shellApplyToken = ((IShellTransitions) this.mShellTransitions).getShellApplyToken();
                } else {
                    shellApplyToken = ((com.android.wm.shell.transition.IShellTransitions) this.mShellTransitions).getShellApplyToken();
                }
                Log.i("SystemUiProxyWrapper", "shellApplyToken:" + shellApplyToken);
            } catch (Exception e) {
                Log.e("SystemUiProxyWrapper", "Error getting Shell's apply token", e);
                return;
            }
            if (shellApplyToken == null) {
                Log.e("SystemUiProxyWrapper", "Didn't receive apply token from Shell");
                return;
            }
            ReflectUtils.callStaticMethod(SurfaceControl.Transaction.class, void.class, "setDefaultApplyToken", new Class[]{IBinder.class}, shellApplyToken);
        }
    }

    /**
     * Uses only the pre-U split-screen interface; a RemoteException is logged and the call ends.
     */
    public void exitSplitScreen() {
        try {
            this.mSplitScreenT.exitSplitScreen();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to exitSplitScreen", e);
        }
    }

    /**
     * Returns System UI's bounds for the secondary split area, or null when the remote call
     * throws.
     */
    public Rect getMiddleSplitScreenSecondaryBounds() {
        try {
            return this.mSplitScreenT.getMiddleSplitScreenSecondaryBounds();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to getMiddleSplitScreenSecondaryBounds", e);
            return null;
        }
    }

    /**
     * Unlike the guarded methods above, this and the following dynamic-island calls go straight to
     * the System UI proxy; a RemoteException is logged and swallowed.
     */
    public void senDynamicIslandInterruptInfoToSystemUI(DynamicIslandAnimInterruptInfo dynamicIslandAnimInterruptInfo, int displayId) {
        try {
            this.mSystemUiProxy.senDynamicIslandInterruptInfoToSystemUI(dynamicIslandAnimInterruptInfo, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to senDynamicIslandInterruptInfoToSystemUI", e);
        }
    }

    public void onDynamicIslandAnimFinish(boolean toDynamic, String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onDynamicIslandAnimFinish(toDynamic, cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onDynamicIslandAnimFinish", e);
        }
    }

    public void onDynamicIslandNotifyFailed(DynamicIslandNotifyEvent dynamicIslandNotifyEvent, String reason, int displayId) {
        try {
            this.mSystemUiProxy.onDynamicIslandNotifyFailed(dynamicIslandNotifyEvent, reason, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onDynamicIslandNotifyFailed", e);
        }
    }

    /**
     * Returns System UI's answer, or false when the remote call fails.
     */
    public boolean onFocusNotifyAnimStart() {
        try {
            return this.mSystemUiProxy.onFocusNotifyAnimStart();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onFocusNotifyAnimStart", e);
            return false;
        }
    }

    /**
     * Same contract as onFocusNotifyAnimStart: false on RemoteException, otherwise the remote
     * result.
     */
    public boolean onFocusNotifyAnimEnd() {
        try {
            return this.mSystemUiProxy.onFocusNotifyAnimEnd();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onFocusNotifyAnimEnd", e);
            return false;
        }
    }

    /**
     * The card id and display id are forwarded unchanged to System UI.
     */
    public void onAppToRecent(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onAppToRecent(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onAppToRecent", e);
        }
    }

    public void onDynamicIslandContinueStartActivity(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onDynamicIslandContinueStartActivity(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onDynamicIslandContinueStartActivity", e);
        }
    }

    public void onContinueStartActivityAnim() {
        try {
            this.mSystemUiProxy.onContinueStartActivityAnim();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onContinueStartActivityAnim", e);
        }
    }

    /**
     * Progress is forwarded as given, with no clamping here.
     */
    public void onGestureLineProgress(float progress) {
        try {
            this.mSystemUiProxy.onGestureLineProgress(progress);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onGestureLineProgress", e);
        }
    }

    public void onAssistantGestureCompletion() {
        try {
            this.mSystemUiProxy.onAssistantGestureCompletion();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to onAssistantGestureCompletion", e);
        }
    }

    /**
     * Start and end of the animation back to the dynamic island are reported as separate calls,
     * each logged on failure.
     */
    public void onAnimBackToDynamicIslandStart(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onAnimBackToDynamicIslandStart(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onAnimBackToDynamicIslandStart", e);
        }
    }

    public void onAnimBackToDynamicIslandEnd(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onAnimBackToDynamicIslandEnd(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onAnimBackToDynamicIslandEnd", e);
        }
    }

    /**
     * Start and end of the animation back to the status bar are reported as separate calls without
     * parameters.
     */
    public void onAnimBackToStatusBarStart() {
        try {
            this.mSystemUiProxy.onAnimBackToStatusBarStart();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onAnimBackToStatusBarStart", e);
        }
    }

    public void onAnimBackToStatusBarEnd() {
        try {
            this.mSystemUiProxy.onAnimBackToStatusBarEnd();
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onAnimBackToStatusBarEnd", e);
        }
    }

    /**
     * Start and end of the dynamic open animation are reported separately for the given card and
     * display.
     */
    public void onDynamicOpenAnimStart(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onDynamicOpenAnimStart(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onDynamicOpenAnimStart", e);
        }
    }

    /**
     * A failed end notification is only logged, so System UI may not receive it.
     */
    public void onDynamicOpenAnimEnd(String cardId, int displayId) {
        try {
            this.mSystemUiProxy.onDynamicOpenAnimEnd(cardId, displayId);
        } catch (RemoteException e) {
            Log.e("SystemUiProxyWrapper", "Failed to call onDynamicOpenAnimEnd", e);
        }
    }
}
