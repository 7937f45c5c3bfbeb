/*
 * Hooks that the app-side ActivityThread calls into, gathered into one object with several
 * independent strands. The Scout strand keeps a state machine that is created or quit as the
 * process state changes, and builds ANR reports from the main looper's message monitor and its
 * pending queue. The bounds-compat strand stores per-binder BoundsCompatInfo entries in a lazily
 * created map, and uses the current top activity record to pick the bounds, scale and display info
 * that the size-compat getters return. The other strands work through system properties and
 * reflection: debug log toggles and dumps, app launch reports posted to MiuiMonitorThread, class
 * and dex preload on their own threads with CPU affinity, a helper HandlerThread with a
 * lock-and-condition handshake, projection display checks and heap reporting. initHelperThread
 * must run before the helper calls, and handleBoundsCompatInfoChanged before the compat getters
 * can find any entry.
 */
package android.app;

import android.app.servertransaction.BoundsCompatStub;
import android.appcompat.ApplicationCompatUtilsStub;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.HyperPackageManager;
import android.content.pm.SharedLibraryInfo;
import android.content.res.Configuration;
import android.content.res.ThemeManagerStub;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.MiuiMonitorThread;
import android.os.NativeTurboSchedManager;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.os.UserHandle;
import android.os.perfdebug.MessageMonitor;
import android.provider.Settings;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.EventLog;
import android.util.Log;
import android.util.Pair;
import android.util.Slog;
import android.util.TimeUtils;
import android.view.Display;
import android.view.DisplayCutoutStub;
import android.view.DisplayInfo;

import com.android.internal.util.FastPrintWriter;

import dalvik.system.PathClassLoader;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import libcore.io.IoUtils;

import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.AppLaunchEvent;
import miui.os.Build;
import miui.process.ProcessManager;
import miui.smartcache.UxPerformance;
import miui.util.ReflectionUtils;

public class ActivityThreadImpl implements ActivityThreadStub {
    /**
     * Log tag shared by most messages in this class; the Scout paths log under their own
     * "MIUIScout …" tags instead.
     */
    private static final String TAG = "ActivityThread";

    /**
     * Read once when the class loads and defaulting to true; it gates only reportAnrIssue, not the
     * history-message logging in dumpPeriodHistoryMessage.
     */
    private static final boolean ENABLE_ANR_CLUE = SystemProperties.getBoolean("persist.sys.stability.anrclue.enable",true);
    private static final String SYSPROP_ACTIVITY_LEAK_THRESHOLD = "persist.sys.debug.scout_activity_leak_threshold";
    /**
     * Number of live activity records above which checkActivityLeak throws, defaulting to 200; it
     * is read at class load, so a property change takes effect only in a new process.
     */
    private static int ACTIVITY_LEAK_THRESHOLD = SystemProperties.getInt(SYSPROP_ACTIVITY_LEAK_THRESHOLD, 200);
    /**
     * Leak monitoring is on only when ScoutUtils reports an app library test build or an
     * unreleased build.
     */
    private static boolean ENABLE_ACTIVITY_LEAK_MONITOR = ScoutUtils.isAppLibraryTest() || ScoutUtils.isUnReleased();
    /**
     * Written by judgeSystemApp and read through isDisablePackage; it is static, so the last
     * judgement applies to the whole process.
     */
    private static boolean sDisablePackage = false;
    /**
     * Becomes true the first time checkScoutPersistentPackage sees a listed package and is not
     * reset anywhere in this class, so later calls keep returning true.
     */
    private static boolean isScoutPersistentPackage = false;
    /**
     * Packages whose Scout state machine is created and then kept, whatever process state
     * updateAppScoutStateMachineState receives.
     */
    private static final List<String> ScoutPersistentPackageList =
                                           Arrays.asList("com.android.systemui",
                                                         "com.miui.home");

    /**
     * Record of the current top activity, set by setTopActivityClient and cleared by
     * performDestroyCompatActivity; its token is the first key the compat getters look up.
     */
    private ActivityThread.ActivityClientRecord mTopActivityClient = null;
    /**
     * Null until the first handleBoundsCompatInfoChanged call. Entries are put under
     * activity.mAppThread; lookups also try the top record's token, and
     * performDestroyCompatActivity removes by record token.
     */
    private ConcurrentHashMap<IBinder, BoundsCompatInfo> mBoundsCompatInfoMap = null;
    /**
     * Created and quit by updateAppScoutStateMachineState and read by checkScoutStateOnInputEvent;
     * it is static, so every instance of this class sees the same machine.
     */
    public static AppScoutStateMachine mAppScoutStateMachine = null;
    /**
     * Binder stub handed to MQSEventManagerDelegate when the Scout thread is registered.
     */
    public static AppScoutThread mAppScoutThread = new AppScoutThread();
    private boolean registerMqsResult = false;
    /**
     * Set to true by notifyDexPreload just before the preload thread starts; nothing in this class
     * sets it back to false.
     */
    public boolean mEnableDexpreload = false;
    /**
     * Answer from the cold-launch query in getReportAppLaunch; warm-launch reports in
     * reportAppToForeground go out only while it is true.
     */
    private boolean mIsAllowReportAppLaunch = false;
    /**
     * Wall-clock time of the last recorded pause in milliseconds; while it is still 0,
     * reportAppLaunchInfo returns without reporting.
     */
    private long mLastOnPauseTime = 0;

    /**
     * Value of the result extra that marks a delivered result as an exit from freeform.
     */
    private static final String EXIT_FREEFORM = "ExitFreeform";
    /**
     * Extras key read by deliverResultsIfNeededForFreeform to find that value.
     */
    private static final String DELIVER_RESULT_REASON = "deliverResultsReason";
    private static final String METIS_DEV_PATH = "/dev/metis";
    /**
     * Ioctl command number passed to nativeSetDynamicVip.
     */
    private static final int METIS_IOCTL_SET_DYNAMIC_VIP = 8;
    /**
     * A resume counts as a new warm launch only when the pause before it lasted longer than this.
     */
    private static final long THIRTY_SECONDS = 30 * 1000L;
    /**
     * Duration argument passed for both the pid and the tid in notifyDexPreload.
     */
    private static final int DYNAMIC_VIP_DURATION_DEFAULT = 200;

    // 0-7
    public static final int[] CPU_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.cpu_cores");
    /**
     * Parsed when the class loads by loadCoresProperty; with no property set it is {7}, the core
     * the dex preload thread is pinned to.
     */
    public static final int[] BIG_PRIME_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.big_prime_cores");
    /**
     * Defaults to {0..6}; the main thread is moved onto these cores while dex preload runs.
     */
    public static final int[] OTHER_CORES_INDEX = loadCoresProperty("persist.sys.dexpreload.other_cores");

    /**
     * Static switch chosen by initHelperThread. While it is false, postToHelperThread runs work
     * inline and syncHandlerThread and waitHandlerThread do nothing.
     */
    public static boolean mEnableHelperThread = false;
    /**
     * This thread, the lock, the condition and the flag below are created only when the helper is
     * enabled, so they stay null otherwise.
     */
    private HandlerThread mHelperThread;
    private Lock mHelperLock = null;
    private Condition mHelperCondition = null;
    /**
     * Handshake flag guarded by mHelperLock: syncHandlerThread sets it and waitHandlerThread waits
     * for it and then clears it.
     */
    private boolean mHelperThreadSyncEnd = false;

    // [projectionScreen] carlink, projectionScreen, project projection, drive projection respectively
    private static final String[] PROJECTION_DISPLAY_UNIQUE_IDS = {"virtual:com.miui.carlink", "virtual:com.xiaomi.mirror",
                                                                   "virtual:vd-utils-D5NDO6A4RRT", "virtual:com.miui.car.launcher"};

    /**
     * Property keys hidden from a given package, checked in shouldBlockPropertyAccess; Map.of
     * makes the map itself immutable.
     */
    private static Map<String, List<String>> ACCESS_BLOCKED_PROPERTIES = Map.of("cn.kuwo.player",
                                                                    new ArrayList<>(Arrays.asList("persist.sys.muiltdisplay_type")));

    public static native long nGetBlockingGcCountForAlloc();
    public static native long nGetMaxMemory();

    @Override
    public void setRegisterMqsResult(boolean result) {
        registerMqsResult = result;
    }

    @Override
    public boolean getRegisterMqsResult() {
        return registerMqsResult;
    }

    @Override
    public void checkScoutStateOnInputEvent(int InputLatency) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        if (mAppScoutStateMachine != null && mAppScoutStateMachine.mScoutState == AppScoutStateMachine.AppScoutState.APP_SCOUT_HANG) {
            Slog.w("MIUIScout App", "AnrScout transistion to HANG_INPUT");
            mAppScoutStateMachine.sendMessage(mAppScoutStateMachine.obtainMessage(5,
                                                                                  InputLatency));
        }
    }

    /**
     * Synchronized with updateAppScoutStateMachineState, so the flag it sets is seen by the next
     * state update. Because the flag sticks, a true result stays true even for a later unlisted
     * name.
     */
    public synchronized boolean checkScoutPersistentPackage(String packageName) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return false;
        }
        try {
            if (ScoutPersistentPackageList.contains(packageName)) {
                isScoutPersistentPackage = true;
            }
        } catch (Exception e) {
            Slog.w(TAG, "checkScoutPersistentPackage exception", e);
        }
        return isScoutPersistentPackage;

    }

    /**
     * Persistent packages get a machine that is never quit here. For other packages a state of 2
     * creates the machine and any other state quits it and nulls it. Example: 2 creates it, a
     * second 2 does nothing, 5 quits it, and 2 creates a new one.
     */
    public synchronized void updateAppScoutStateMachineState(int processState) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        if (isScoutPersistentPackage) {
            if (mAppScoutStateMachine == null) {
                mAppScoutStateMachine = AppScoutStateMachine.CreateAppScoutStateMachine();
            }
            return;
        }

        //create AnrScout
        if (processState == 2
               && mAppScoutStateMachine == null) {
            mAppScoutStateMachine = AppScoutStateMachine.CreateAppScoutStateMachine();
            //remove AnrScout
        } else if (processState != 2
               && mAppScoutStateMachine != null){
            mAppScoutStateMachine.quit();
            mAppScoutStateMachine = null;
        }
    }

    @Override
    public void registerApplicationScoutThread(int apppid) {
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        registerMqsResult =
            MQSEventManagerDelegate.getInstance().registerApplicationScoutThread(mAppScoutThread, apppid);
        if (!registerMqsResult) {
            Slog.w(TAG, "registerApplicationScoutThread result:" + registerMqsResult);
        }
    }
    /**
      * @param anrTime The time of the occur ANR.
      * @param interval Time interval for dump message.
      *
      */
    public void dumpPeriodHistoryMessage(long anrTime, int interval) {
        // Does nothing unless Scout is on; every exception below, including reflective failures,
        // is caught and logged, so an ANR dump never throws into the caller.
        if (!ScoutUtils.ENABLED_SCOUT) {
            return;
        }
        try {
            // The main looper's monitor is reached reflectively through getMessageMonitor; if the
            // call fails, the Optional-style get() is expected to throw, which the catch below
            // absorbs.
            MessageMonitor main_monitor = ReflectionUtils.tryCallMethod(Looper.getMainLooper(), "getMessageMonitor", MessageMonitor.class).get();
            if (main_monitor != null) {
                List<String> historymsg = main_monitor.getHistoryMsgInfoStringInPeriod(anrTime, interval);
                for (int i = 0; i < historymsg.size(); i++) {
                    Slog.d("MIUIScout ANR", "get period history msg:" + historymsg.get(i));
                }
            } else {
                Slog.w("MIUIScout ANR", "Can't dumpPeriodHistoryMessage because of null MessageMonitor");
            }
            // Runs even when the monitor was null; reportAnrIssue fetches the monitor again and
            // skips the report itself in that case.
            reportAnrIssue(anrTime, interval);
        } catch(Exception e) {
            Slog.w("MIUIScout ANR", "AnrScout failed to get period history msg", e);
        }
    }

    /**
     * Builds a Bundle with package, pid, longest message, up to five long history messages, the
     * running message and at most one pending message due before anrTime, then hands it to
     * MQSEventManagerDelegate.
     */
    private void reportAnrIssue(long anrTime, int interval) {
        if (!ENABLE_ANR_CLUE) {
            return;
        }

        MessageMonitor monitor = ReflectionUtils.tryCallMethod(Looper.getMainLooper(), "getMessageMonitor", MessageMonitor.class).get();
        if (monitor != null) {
            Bundle bundle = new Bundle();
            /*AnrMonitor data*/
            bundle.putString("packageName", ActivityThread.currentPackageName());
            bundle.putInt("pid", Process.myPid());

            bundle.putString("longestMessage",
                             monitor.getLongestMessageInPeriod(anrTime, interval));

            List<String> historyMessages = monitor.getHistoryLongMessagesInfoInPeriod(anrTime, interval);
            bundle.putString("historyMessages", formatHistoryLongMessages(historyMessages, 5));

            bundle.putString("runningMessage", monitor.getRunningMessageInfo());
            // The ANR time is used as the cut-off, so only a message already due at the ANR can
            // appear, and the count of 1 keeps just the queue head.
            List<Message> pendingMessages = getDelayedMessages(anrTime, 1);
            bundle.putString("pendingMessages", formatDelayedMessages(pendingMessages));

            MQSEventManagerDelegate.getInstance().reportAnrIssue(bundle);
        }
    }

    /**
     * Emits one "{ item }" line for each of the first count entries. Example: seven entries with
     * count 5 give five lines; an empty list gives "".
     */
    private String formatHistoryLongMessages(List<String> historyMessages, int count) {
        StringBuilder b = new StringBuilder();

        count = Math.min(historyMessages.size(), count);
        for (int i = 0; i < count; i ++) {
            b.append("{ ").append(historyMessages.get(i)).append(" }\n");
        }

        return b.toString();
    }

    /**
     * Null or empty input gives "". Otherwise the header holds the count and each message adds
     * "when" relative to now, negative for overdue ones, followed by its target and callback or
     * what. Example: a handler message due 1.2 s ago adds "{ when=-1s200ms target=… what=3 }".
     */
    private String formatDelayedMessages(List<Message> pendingMessages) {
        if (pendingMessages == null || pendingMessages.size() == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        b.append("Delayed messages: ").append(pendingMessages.size()).append(" ");
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < pendingMessages.size(); i ++) {
            Message msg = pendingMessages.get(i);
            b.append("{ when=");
            TimeUtils.formatDuration(msg.getWhen() - now, b);

            // A message with no target is a sync barrier, whose token the platform keeps in arg1,
            // so that field is printed instead.
            if (msg.getTarget() != null) {
                b.append(" target=");
                b.append(msg.getTarget().getClass().getName());

                if (msg.getCallback() != null) {
                    b.append(" callback=");
                    b.append(msg.getCallback().getClass().getName());
                } else {
                    b.append(" what=");
                    b.append(msg.what);
                }
            } else {
                b.append(" barrier=");
                b.append(msg.arg1);
            }

            b.append(" }\n");
        }

        return b.toString();
    }


    /**
     * Return the delayed messages
     *
     * @param now delayed messages before now will to be get
     * @param maxCount the max count of delayed messages will to be returned
     *
     */
    private List<Message> getDelayedMessages(long now, int maxCount) {
        // Walks the main queue's private linked list through reflection on MessageQueue.mMessages
        // and Message.next. Any failure is swallowed, and the messages collected up to that point
        // are returned, possibly none.
        List<Message> delayedMessages = new ArrayList<>();
        try {
            MessageQueue mainQueue = Looper.getMainLooper().getQueue();
            Field fields = mainQueue.getClass().getDeclaredField("mMessages");
            fields.setAccessible(true);
            Message nextMsg = (Message) fields.get(mainQueue);
            if (nextMsg != null) {
                fields = nextMsg.getClass().getDeclaredField("next");
                fields.setAccessible(true);

                // The queue is kept in time order, so the walk stops at the first message due at
                // or after now, at the end of the list, or once maxCount messages are collected.
                while (nextMsg != null && nextMsg.getWhen() < now
                        && delayedMessages.size() < maxCount) {
                    delayedMessages.add(nextMsg);
                    nextMsg = (Message) fields.get(nextMsg);
                }
            }
        } catch (Exception e) {
            //ignore
        }

        return delayedMessages;
    }

    /**
     * Binder object registered for the process; its only method logs that the call is not
     * implemented, so ANR history is dumped by the outer class's own method instead.
     */
    public static class AppScoutThread extends IAppScoutThread.Stub {
        @Override
        public void dumpPeriodHistoryMessage(long anrTime, int interval) {
            Slog.d("ActivityThread", "dumpPeriodHistoryMessage is not implemented in IAppScoutThread");
        }
    }

    /**
     * Must run when an activity is destroyed, so the top record and its token entry do not outlive
     * it and get matched by a later lookup.
     */
    public void performDestroyCompatActivity(ActivityThread.ActivityClientRecord r) {
        if (mTopActivityClient == r) {
            mTopActivityClient = null;
        }
        if (mBoundsCompatInfoMap != null) {
            mBoundsCompatInfoMap.remove(r.token);
        }
    }

    /**
     * Uses the top activity's token entry when the activity is below lifecycle threshold 6 on flip
     * devices or 4 elsewhere and the fixed-aspect mode bit is set. Otherwise it uses the
     * app-thread entry when needsCompatBounds accepts its state. getMiuiSizeCompatScale and
     * getBoundsCompatBounds repeat this same two-level choice, so all three must change together.
     */
    public void applyBoundsCompatIfNeeded(DisplayInfo displayInfo, ActivityThread activity) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty() || activity.mConfiguration == null) {
            return;
        }
        Rect bounds = null;
        // Stays empty when no application is attached, and BoundsCompatStub then receives "".
        String packageName = "";
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                int state = boundsCompatInfo.state;
                boolean activityState = (DisplayCutoutStub.get().isFlip()) ?
                        mTopActivityClient.getLifecycleState() < 6 :
                        mTopActivityClient.getLifecycleState() < 4;
                if (activityState && BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)) {
                    bounds = boundsCompatInfo.bounds;
                }
            }
        }
        if (activity != null && activity.getApplication() != null) {
            packageName = activity.getApplication().getPackageName();
        }
        // Empty top-activity bounds count as absent, so the app-wide entry is tried, and that path
        // adapts from the process configuration rather than from stored bounds.
        if (bounds != null && !bounds.isEmpty()) {
            BoundsCompatStub.get().adaptDisplayInfo(displayInfo, bounds, packageName);
        } else {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(activity.mAppThread);
            if (boundsCompatInfo != null && BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                BoundsCompatStub.get().adaptDisplayInfo(displayInfo, activity.mConfiguration, packageName);
            }
        }
    }

    /**
     * On flip devices this does nothing while unfolded; elsewhere it always runs. The caller's
     * rect is overwritten with the compat bounds only when those are non-empty, and left untouched
     * otherwise.
     */
    public void updateBoundsCompatBounds(Rect display, ActivityThread activity) {
        if (DisplayCutoutStub.get().isFlip()) {
            if (!DisplayCutoutStub.get().isFlipFolded()) {
                 return;
            }
        }
        Rect bounds = getBoundsCompatBounds(activity);
        if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && activity != null && activity.getApplication() != null) {
            Slog.d(TAG, "updateBoundsCompatBounds: name=" + activity.getApplication().getPackageName() + " ," + "tmpBounds=" + bounds);
        }
        if (bounds != null && !bounds.isEmpty()) {
            display.set(bounds);
        }
    }

    /**
     * True exactly when getBoundsCompatBounds yields a non-empty rect, so it follows the same
     * top-then-app-wide lookup.
     */
    public boolean inMiuiSizeCompatMode(ActivityThread activity) {
        Rect bounds = getBoundsCompatBounds(activity);
        return bounds != null && !bounds.isEmpty();
    }

    @Override
    public boolean inMiuiSizeCompatScaleMode(ActivityThread activity) {
        boolean inMiuiSizeCompatMode = inMiuiSizeCompatMode(activity);
        float defval = 1.0f;
        float scale = getMiuiSizeCompatScale(activity, defval);
        return inMiuiSizeCompatMode && scale != defval;
    }

    @Override
    public float getMiuiSizeCompatScale(ActivityThread activity, float defval) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return defval;
        }
        float scale = defval;
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                int state = boundsCompatInfo.state;
                boolean activityState = (DisplayCutoutStub.get().isFlip()) ?
                        mTopActivityClient.getLifecycleState() < 6 :
                        mTopActivityClient.getLifecycleState() < 4;
                if (activityState && BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)) {
                    scale = boundsCompatInfo.scale;
                }
            }
        }
        if (scale == defval) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(activity.mAppThread);
            if (boundsCompatInfo != null && BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                scale = boundsCompatInfo.scale;
            }
        }
        return scale;
    }

    @Override
    public Rect getBoundsCompatBounds(ActivityThread activity) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return null;
        }
        Rect bounds = null;
        if (mTopActivityClient != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
            if (boundsCompatInfo != null) {
                int state = boundsCompatInfo.state;
                boolean activityState = (DisplayCutoutStub.get().isFlip()) ?
                        mTopActivityClient.getLifecycleState() < 6 :
                        mTopActivityClient.getLifecycleState() < 4;
                if (activityState && BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state)) {
                    bounds = boundsCompatInfo.bounds;
                }
                if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && activity != null && activity.getApplication() != null) {
                    Slog.d(TAG, "getBoundsCompatBounds: name=" + activity.getApplication().getPackageName() + " ,tmpBounds is boundsCompatInfo.bounds=" + bounds + " ,mTopActivityClient.token=" + mTopActivityClient.token);
                }
            }
        }
        if (bounds == null || bounds.isEmpty()) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(activity.mAppThread);
            if (boundsCompatInfo != null && BoundsCompatStub.get().needsCompatBounds(boundsCompatInfo.state)) {
                // On flip devices the contacts package takes the stored entry bounds instead of
                // the configuration's window bounds.
                if (DisplayCutoutStub.get().isFlip() && activity != null
                        && activity.getApplication() != null
                        && "com.android.contacts".equals(activity.getApplication().getPackageName())) {
                    bounds = boundsCompatInfo.bounds;
                } else {
                    bounds = activity.mConfiguration.windowConfiguration.getBounds();
                }
            }
            if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && activity != null && activity.getApplication() != null) {
                Slog.d(TAG, "getBoundsCompatBounds: name=" + activity.getApplication().getPackageName() + " ,tmpBounds is thread.mConfiguration.windowConfiguration.getBounds()=" + bounds + " ,thread.mAppThread=" + activity.mAppThread);
            }
        }
        return bounds;
    }

    /**
     * Records the folded state from the configuration's screen type first, then creates the map if
     * needed. A fixed-aspect state with non-empty bounds stores or updates the app-thread entry;
     * anything else removes it. bounds must not be null, since isEmpty is called on it.
     */
    public void handleBoundsCompatInfoChanged(int state, Rect bounds, float scale, ActivityThread activity) {
        if (activity.mConfiguration != null) {
            DisplayCutoutStub.get().setDeviceFolded(activity.mConfiguration.screenType == 1);
        }
        if (mBoundsCompatInfoMap == null) {
            mBoundsCompatInfoMap = new ConcurrentHashMap<>();
        }
        if (BoundsCompatStub.get().isFixedAspectRatioModeEnabled(state) && !bounds.isEmpty()) {
            // An existing entry is updated in place, so a BoundsCompatInfo a reader already holds
            // sees the new state, bounds and scale.
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(activity.mAppThread);
            if (boundsCompatInfo == null) {
                boundsCompatInfo = new BoundsCompatInfo();
            }
            boundsCompatInfo.state = state;
            boundsCompatInfo.bounds = bounds;
            boundsCompatInfo.scale = scale;
            mBoundsCompatInfoMap.put(activity.mAppThread, boundsCompatInfo);
            if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && activity != null && activity.getApplication() != null) {
                Slog.d(TAG, "handleBoundsCompatInfoChanged put: name=" + activity.getApplication().getPackageName() + " ,boundsCompatInfo.state=" + boundsCompatInfo.state + " ,boundsCompatInfo.bounds=" + boundsCompatInfo.bounds + " ,boundsCompatInfo.scale=" + boundsCompatInfo.scale + " ,thread.mAppThread=" + activity.mAppThread);
            }
        } else {
            mBoundsCompatInfoMap.remove(activity.mAppThread);
            if(MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch() && activity != null && activity.getApplication() != null) {
                Slog.d(TAG, "handleBoundsCompatInfoChanged remove: name=" + activity.getApplication().getPackageName());
            }
        }
        Slog.v(TAG, "handleBoundsCompatInfoChanged:"
                + " state=" + state + ", bounds=" + bounds + ", scale=" + scale);
    }

    /**
     * Writes the process configuration, the application's resources configuration, the top record
     * with its override configuration and resources, and both compat entries; the compat lines
     * appear only when a top record exists.
     */
    private void dumpProcessAdjustmentInfo(PrintWriter pw, ActivityThread activity) {
        pw.print("  ProcessConfig(#0)=");
        pw.println(activity.getConfiguration());
        if (activity.mInitialApplication != null) {
            Configuration resConfig = activity.mInitialApplication.getResources().getConfiguration();
            pw.println("  Application ResourcesConfig=" + resConfig);
        }
        if (mTopActivityClient != null) {
            pw.println("  TopActivityClient=" + mTopActivityClient);
            pw.println("  TopActivityClient OverrideConfig: " + mTopActivityClient.overrideConfig);
            Activity topActivity = mTopActivityClient.activity;
            if (topActivity != null) {
                Configuration resConfig = topActivity.getResources().getConfiguration();
                pw.println("  TopActivity=" + topActivity);
                pw.println("  TopActivity ResourcesConfig=" + resConfig);
            }
            if (mBoundsCompatInfoMap != null) {
                BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(mTopActivityClient.token);
                if (boundsCompatInfo != null) {
                    pw.println("  BoundsCompatInfo: state=0x" + boundsCompatInfo.state
                            + ", size=" + boundsCompatInfo.bounds.width() + "x" + boundsCompatInfo.bounds.height()
                            + ", scale=" + boundsCompatInfo.scale);
                }
                BoundsCompatInfo boundsCompatInfoApplication = mBoundsCompatInfoMap.get(activity.mAppThread);
                if (boundsCompatInfoApplication != null) {
                    pw.println("  BoundsCompatInfo Application: state=0x" + boundsCompatInfoApplication.state
                            + ", size=" + boundsCompatInfoApplication.bounds.width() + "x" + boundsCompatInfoApplication.bounds.height()
                            + ", scale=" + boundsCompatInfoApplication.scale);
                }
            }
        }
    }
    /**
     * Must be kept current by the caller, because every compat getter looks up the top record's
     * token first.
     */
    public void setTopActivityClient(ActivityThread.ActivityClientRecord client) {
        mTopActivityClient = client;
    }

    /**
     * Writes nothing unless at least one compat entry exists; the writer wraps the dump file
     * descriptor supplied in info.
     */
    public void handleDumpActivity(ActivityThread.DumpComponentInfo info, ActivityThread activity) {
        if (mBoundsCompatInfoMap == null || mBoundsCompatInfoMap.isEmpty()) {
            return;
        }
        PrintWriter pw = new FastPrintWriter(new FileOutputStream(info.fd.getFileDescriptor()));
        dumpProcessAdjustmentInfo(pw, activity);
        pw.flush();
        pw.close();
    }

    /**
     * Returns 0x100 when the record's token has a compat entry and 0 otherwise, including when the
     * map or the record is null.
     */
    public int ignoreChangeForMiuiCompat(ActivityThread.ActivityClientRecord r) {
        int canChange = 0;
        if (mBoundsCompatInfoMap != null && r != null) {
            BoundsCompatInfo boundsCompatInfo = mBoundsCompatInfoMap.get(r.token);
            if (boundsCompatInfo != null) {
                canChange = 0x100;
            }
        }
        return canChange;
    }

    /**
     * Gives the short-to-long side ratio of the window bounds. Example: 1080x2400 bounds give
     * 1080/2400 = 0.45; empty bounds return the scale passed in.
     */
    public float getFixedOrizationScale(Configuration configuration, float scale) {
        Rect bounds = configuration.windowConfiguration.getBounds();
        float newScale = scale;
        if (!bounds.isEmpty()) {
            int longSide = Math.max(bounds.width(), bounds.height());
            int shortSide = Math.min(bounds.width(), bounds.height());
            newScale = (float)shortSide * 1.0f / longSide;
        }
        return newScale;
    }

    /**
     * Marks the process disabled when the app is not a system app and the uid is not 1000, then
     * clears the mark for package names containing "cts". Example: a non-system "com.example.app"
     * under uid 10123 is marked; "android.cts.foo" is not.
     */
    public void judgeSystemApp(Context context, ApplicationInfo info) {
        sDisablePackage = (!info.isSystemApp() && (Process.myUid() != 1000)? true : false);

        if ((sDisablePackage) && info.packageName!= null && info.packageName.contains("cts")) {
            sDisablePackage = false;
        }
    }

    /**
     * Static reader of the flag judgeSystemApp last wrote.
     */
    public static boolean isDisablePackage() {
        return sDisablePackage;
    }

    /**
     * When the record count exceeds the threshold, every record is logged from last to first and a
     * RuntimeException is thrown into the caller. Example: with the default of 200, a count of 201
     * logs 201 records and throws, while exactly 200 passes.
     */
    public void checkActivityLeak(ArrayMap<IBinder, ActivityThread.ActivityClientRecord> mActivities) {
        if (!ENABLE_ACTIVITY_LEAK_MONITOR) {
            return;
        }

        int activityCount = mActivities.size();
        if (activityCount > ACTIVITY_LEAK_THRESHOLD) {
            for (int i = activityCount - 1; i >=0; i--) {
                Slog.w("MIUIScout ActivityLeak", mActivities.valueAt(i).toString());
            }
            throw new RuntimeException("ActivityLeak: Already used " + activityCount + " activity, occur leak");
        }
    }

    /**
     * Lists the ten ActivityThread debug flags as an enabled line and a disabled line. The
     * descriptor is closed in the finally block even when writing fails.
     */
    public void dumpLogText(ParcelFileDescriptor pfd) {
        try {
            PrintWriter pw = new FastPrintWriter(new FileOutputStream(pfd.getFileDescriptor()));

            Pair<String, String> groups = new Pair<String, String>("", "");
            // Each call carries the two strings forward, so the order here is the order names
            // appear. Example: only DEBUG_MESSAGES and localLOGV on gives "DEBUG_MESSAGES
            // localLOGV" as the enabled line.
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_MESSAGES, "DEBUG_MESSAGES");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_BROADCAST, "DEBUG_BROADCAST");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_RESULTS, "DEBUG_RESULTS");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_BACKUP, "DEBUG_BACKUP");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_CONFIGURATION, "DEBUG_CONFIGURATION");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_SERVICE, "DEBUG_SERVICE");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_MEMORY_TRIM, "DEBUG_MEMORY_TRIM");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_PROVIDER, "DEBUG_PROVIDER");
            groups = generateGroups(groups.first, groups.second, ActivityThread.DEBUG_ORDER, "DEBUG_ORDER");
            groups = generateGroups(groups.first, groups.second, ActivityThread.localLOGV, "localLOGV");

            pw.println("Enabled app log groups:");
            pw.println(groups.first);
            pw.println();

            pw.println("Disabled app log groups:");
            pw.println(groups.second);


            pw.flush();
            pw.close();
        } finally {
            IoUtils.closeQuietly(pfd);
        }
    }

    /**
     * Appends group to whichever string config selects, adding a leading space only when that
     * string already has content. Example: ("", "A", false, "B") returns ("", "A B").
     */
    private Pair<String, String> generateGroups(String enabledGroups, String disabledGroups,
                                                boolean config, String group) {
        if (config) {
            enabledGroups =  enabledGroups + (TextUtils.isEmpty(enabledGroups) ? group : " " + group);
        } else {
            disabledGroups =  disabledGroups + (TextUtils.isEmpty(disabledGroups) ? group : " " + group);
        }

        return new Pair<String, String>(enabledGroups, disabledGroups);
    }

    /**
     * Names must match the ones dumpLogText prints exactly; any other name only logs an error, and
     * a null name throws NullPointerException from the string switch.
     */
    public void enableDebugConfig(String debugConfig, boolean enable) {
        Slog.d(TAG, "enableAppDebugConfig, config=:" + debugConfig + ", enable=:" + enable);
        switch (debugConfig) {
            case "DEBUG_MESSAGES": {
                ActivityThread.DEBUG_MESSAGES = enable;
                break;
            }
            case "DEBUG_BROADCAST": {
                ActivityThread.DEBUG_BROADCAST = enable;
                break;
            }
            case "DEBUG_RESULTS": {
                ActivityThread.DEBUG_RESULTS = enable;
                break;
            }
            case "DEBUG_BACKUP": {
                ActivityThread.DEBUG_BACKUP = enable;
                break;
            }
            case "DEBUG_CONFIGURATION": {
                ActivityThread.DEBUG_CONFIGURATION = enable;
                break;
            }
            case "DEBUG_SERVICE":
                ActivityThread.DEBUG_SERVICE = enable; break;
            case "DEBUG_MEMORY_TRIM": {
                ActivityThread.DEBUG_MEMORY_TRIM = enable;
                break;
            }
            case "DEBUG_PROVIDER": {
                ActivityThread.DEBUG_PROVIDER = enable;
                break;
            }
            case "DEBUG_ORDER": {
                ActivityThread.DEBUG_ORDER = enable;
                break;
            }
            case "localLOGV": {
                ActivityThread.localLOGV = enable;
                break;
            }
            default:
                Slog.e(TAG, "Enable debug config fail, error config.");
        }
    }

    /**
     * Scans the results for one whose extras carry the exit-freeform reason. On the first match it
     * resumes the activity if it was resumed and returns false; otherwise it returns true. An
     * exception from one result, such as data with no extras, is logged and the scan moves on.
     */
    public boolean deliverResultsIfNeededForFreeform(ActivityThread.ActivityClientRecord r, List<ResultInfo> results,
            boolean resumed) {
        final int N = results.size();
        for (int i = 0; i < N; i++) {
            ResultInfo ri = results.get(i);
            try {
                if (ri.mData != null) {
                    final String deliverResultsReason =
                        ri.mData.getExtras().getString(DELIVER_RESULT_REASON);
                    if (ActivityThread.DEBUG_RESULTS) {
                        Slog.v(TAG, " deliverResultsReason= " + deliverResultsReason);
                    }
                    if (EXIT_FREEFORM.equals(deliverResultsReason)) {
                        if (resumed) {
                            r.activity.performResume(false, deliverResultsReason);
                        }
                        return false;
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, " fail in deliverResultsIfNeeded " + e);
            }
        }
        return true;
    }

    /**
     * Logs only when continuity is enabled. The elapsed time is measured against uptimeMillis, so
     * startTime must come from the same clock.
     */
    public void recordOnConfigurationChangedTime(long startTime, Activity activity, Configuration configurationToReport) {
        if (ApplicationCompatUtilsStub.get().isContinuityEnabled()) {
            final int LOG_AM_ON_CONFIGURATION_CHANGED_CALLED = 30199;
            EventLog.writeEvent(LOG_AM_ON_CONFIGURATION_CHANGED_CALLED, UserHandle.myUserId(),
                    activity.getComponentName().getClassName(),
                    configurationToReport.toString(), (SystemClock.uptimeMillis()-startTime));
        }
    }

    /**
     * True when the activity's display belongs to the package "com.xiaomi.mirror"; an activity
     * with no display gives false.
     */
    public boolean isNameMirror(Activity activity) {
        return activity.getDisplayNoVerify() != null && "com.xiaomi.mirror".equals(activity.getDisplayNoVerify().getOwnerPackageName());
    }

    /**
     * Forces a report on a mirror display with an id above 0 unless bit 0x2000000 of
     * privateFlagsExt is set. Otherwise, when no report is pending and extraConfig differs, the
     * result of clearThemeRelunchFlag decides: nonzero means report.
     */
    public boolean checkShouldReportChange(Activity activity, boolean shouldReportChange, Configuration currentResConfig, Configuration newConfig) {

        boolean reverse = false;
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        if (applicationInfo != null) {
            reverse = (activity.getApplicationInfo().privateFlagsExt
                    & 0x2000000) != 0;
        }
        if (isNameMirror(activity) && activity.getDisplayId() > 0 && !reverse) {
            shouldReportChange = true;
        } else if (!shouldReportChange && currentResConfig.extraConfig != null
                && currentResConfig.extraConfig.compareTo(newConfig.extraConfig) != 0) {
            shouldReportChange = (ThemeManagerStub.clearThemeRelunchFlag(activity.mActivityInfo.packageName) != 0);
        }
        return shouldReportChange;
    }

    /**
     * When dumpUnknown is set it prints just the blank line and the heading; no details come from
     * memInfo here.
     */
    public void dumpMeminfoUnknownDetails(PrintWriter pw, Debug.MemoryInfo memInfo,
            boolean dumpFullInfo, boolean dumpUnknown) {
        if (!dumpUnknown)
            return;

        pw.println(" ");
        pw.println(" Unknown Details");
    }

    /**
     * Warm-launch path: this needs a recorded pause and more than 30 s since it, then posts to the
     * monitor thread. Example: a pause at T with a resume at T+45 000 ms posts, while T+10 000 ms
     * does nothing. The pause time is not reset here.
     */
    public void reportAppLaunchInfo(String processName, ApplicationInfo info) {
        if (info == null || mLastOnPauseTime == 0) {
                return;
        }
        long resumeNow = System.currentTimeMillis();
        if (resumeNow - mLastOnPauseTime > THIRTY_SECONDS) {
            MiuiMonitorThread.getHandler().post(() -> reportAppToForeground(processName, info));
        }
    }

    /**
     * Runs on the monitor thread and sends only if the earlier cold-launch query allowed launch
     * reports.
     */
    private void reportAppToForeground(String processName, ApplicationInfo info) {
        if (mIsAllowReportAppLaunch) {
            reportAppLaunchEvent(processName, info);
        }
    }

    /**
     * Wall-clock time, to match the System.currentTimeMillis comparison in reportAppLaunchInfo.
     */
    public void recordAppOnPauseTime() {
        mLastOnPauseTime = System.currentTimeMillis();
    }

    /**
     * Off unless the report property is true. The query and report run on the monitor thread,
     * while UxPerformance is told about the cold launch on the calling thread.
     */
    public void reportAppColdLaunchInfo(String processName, ApplicationInfo info) {
        if (info == null || isNotNeedToReportAppLaunch()) {
            return;
        }
        MiuiMonitorThread.getHandler().post(() -> getReportAppLaunch(processName, info));
        UxPerformance.getInstance().onAppColdLaunch(processName);
    }

    /**
     * Stores the delegate's answer, which later warm-launch reports also follow.
     */
    private void getReportAppLaunch(String processName, ApplicationInfo info) {
        mIsAllowReportAppLaunch = MQSEventManagerDelegate.getInstance().getReportAppLaunch(processName, info.flags);
        if (mIsAllowReportAppLaunch) {
            reportAppLaunchEvent(processName, info);
        }
    }

    private boolean isNotNeedToReportAppLaunch() {
        return !SystemProperties.getBoolean("persist.sys.stability.report_app_launch.enable", false);
    }

    /**
     * Both properties must be true: the cloud switch defaults to on and the local switch to off.
     */
    private boolean isStartupPreloadEnabled() {
        return SystemProperties.getBoolean("persist.sys.art_startup_class_preload_cloud_control.enable", true) &&
               SystemProperties.getBoolean("persist.sys.art_startup_class_preload.enable", false);
    }

    private static final String METHOD_SETPACKAGELASTUSAGETIME = "setPackageLastUsageTime";

    /**
     * Reaches VMRuntime.getRuntime() and setPackageLastUsageTime(long) through reflection; any
     * reflective failure is caught and logged as "invoke error.".
     */
    public void invokeSetPackageLastUsageTime(long time) {
        try {
            final Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            final Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG,"method_get_runtime null.");
                return;
            }
            final Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG,"object null.");
                return;
            }
            final Method target_method = clazz.getMethod(METHOD_SETPACKAGELASTUSAGETIME, long.class);
            if (target_method == null) {
                Slog.d(TAG,"target_method null.");
                return;
            }
            target_method.invoke(object, time);
        } catch (Exception e) {
            Slog.d(TAG,"invoke error.");
        }
    }

    /**
     * Starts the preload only when both properties allow it, a loader exists and
     * MiuiPreloadClassStub lists the current process; the work runs on a new thread named
     * "startup_class_preload_t".
     */
    public void notifyStartupClassPreload(Context context, ClassLoader cl) {
        if (!isStartupPreloadEnabled() || cl == null || !MiuiPreloadClassStub.getInstance().isPreloadPkgs(Process.myProcessName()))
            return;
        Runnable r = new PreloadRunnable(context, cl);
        Thread t = new Thread(r);
        t.setName("startup_class_preload_t");
        t.start();
    }

    /**
     * Inner, not static, so run() can call invokeSetPackageLastUsageTime on the enclosing
     * instance.
     */
    private class PreloadRunnable implements Runnable {
        private final Context context;
        private ClassLoader classLoader;

        public PreloadRunnable(Context context, ClassLoader classLoader) {
            this.context = context;
            this.classLoader = classLoader;
        }

        @Override
        public void run() {
            // Raises this thread's priority, since a lower nice value means a higher scheduling
            // priority.
            Process.setThreadPriority(-10);
            long pkgLastUsageTime = 0;
            try {
                HyperPackageManager hyperPackageManager = context.getSystemService(HyperPackageManager.class);
                if (hyperPackageManager != null) {
                    pkgLastUsageTime = hyperPackageManager.getLastPackageUsageTimeForApp(Process.myProcessName());
                }
                invokeSetPackageLastUsageTime(pkgLastUsageTime);
            } catch (Exception e) {
                Log.e(TAG, "Failed to get lastPackageUsageTime", e);
            }

            // A time of 0 means no usage time was obtained, because the service was absent or the
            // lookup threw, and in that case no classes are preloaded.
            if (pkgLastUsageTime == 0L) {
                return;
            }

            // Moves one level up when the parent is also a PathClassLoader, so the preload works
            // on that parent.
            ClassLoader parentCl = classLoader.getParent();

            if (parentCl != null && parentCl instanceof PathClassLoader) {
                classLoader = parentCl;
            }

            try {
                if (classLoader instanceof PathClassLoader) {
                    MiuiPreloadClassStub.getInstance().preloadAppClassForStartUp(classLoader);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to preload application class for startup", e);
            }
        }
    }

    /**
     * Checks the comma-separated settings list first, then the bundled string array. Matching is
     * exact with no trimming: "a.b,c.d" matches "c.d", but "a.b, c.d" does not.
     */
    public boolean judgeExpendCapacityApp(Context context, String pkgName) {
        String cloudAppData = Settings.System.getString(context.getContentResolver(),
                    "expend_heap_size_pkg_list");
        if (!TextUtils.isEmpty(cloudAppData)) {
            List<String> cloudApps = Arrays.asList(cloudAppData.split(","));
            if (cloudApps != null && cloudApps.contains(pkgName)) {
                return true;
            }
        }
        String[] localApps = context.getResources().getStringArray(285409545);
        if (localApps != null) {
            List<String> localAppList = Arrays.asList(localApps);
            if (localAppList != null && localAppList.contains(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when VMRuntime's no-argument useGrowthLimitOutExpend ran without throwing;
     * every failure path returns false.
     */
    public boolean useGrowthLimitOutExpendMethod(Context context) {
        String METHOD_USE = "useGrowthLimitOutExpend";
        try {

            final Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            final Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if (method_get_runtime == null) {
                Slog.d(TAG,"useGrowthLimitOutExpendMethod method_get_runtime null.");
                return false;
            }
            final Object object = method_get_runtime.invoke(null);
            if (object == null) {
                Slog.d(TAG,"useGrowthLimitOutExpendMethod object null.");
                return false;
            }
            final Method target_method = clazz.getMethod(METHOD_USE);
            if (target_method == null) {
                Slog.d(TAG,"useGrowthLimitOutExpendMethod target_method null.");
                return false;
            }
            target_method.invoke(object);
            return true;
        } catch (Exception e) {
            Slog.d(TAG,"useGrowthLimitOutExpendMethod invoke error.");
        }
        return false;
    }

    /**
     * Read fresh on each call and false unless the property says "true".
     */
    private boolean recheckCoreAppOptimizer() {
        boolean enable_core_app_optimizer = Boolean.parseBoolean(SystemProperties.get("persist.sys.turbosched.enable.coreApp.optimizer", "false"));
        return enable_core_app_optimizer;
    }

    /**
     * Fallback core lists for the three known properties; any other property name gives null.
     */
    private static int[] defualtCpuCores(String property) {
        if (property.equals("persist.sys.dexpreload.cpu_cores")) {
            return new int[]{0,1,2,3,4,5,6,7};
        } else if (property.equals("persist.sys.dexpreload.big_prime_cores")) {
            return new int[]{7};
        } else if (property.equals("persist.sys.dexpreload.other_cores")) {
            return new int[]{0,1,2,3,4,5,6};
        }

        return null;
    }

    /**
     * Accepts "n" or "a-b" with 0 <= a <= b. Examples: "4-7" gives {4,5,6,7} and "7" gives {7};
     * "7-4", "1-2-3", "x" and "-1" all fall back to the defaults, the last because splitting
     * yields an empty first part that fails to parse.
     */
    private static int[] loadCoresProperty(String property) {
        final String cpuCoresStr = SystemProperties.get(property,null);

        if (TextUtils.isEmpty(cpuCoresStr)) {
            return defualtCpuCores(property);
        }

        try {
            String[] cpuCoresStrSlice = cpuCoresStr.split("-");
            if (cpuCoresStrSlice.length > 0) {
                int start = -1;
                int end = -1;

                if (cpuCoresStrSlice.length == 1) {
                    start = Integer.parseInt(cpuCoresStrSlice[0]);
                    end = Integer.parseInt(cpuCoresStrSlice[0]);
                } else if (cpuCoresStrSlice.length == 2) {
                    start = Integer.parseInt(cpuCoresStrSlice[0]);
                    end = Integer.parseInt(cpuCoresStrSlice[1]);
                }

                if (start >= 0 && end >= 0 && end >= start) {
                    ArrayList<Integer> cpuCores = new ArrayList<>(4);
                    for (int i = start; i <= end; i++) {
                        cpuCores.add(i);
                    }
                    return cpuCores.stream()
                                   .mapToInt(Integer::intValue)
                                   .toArray();
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "load cpu cores property failed:" + cpuCoresStr);
        }

        return defualtCpuCores(property);
    }

    /**
     * Does nothing unless the optimizer property is on. It opens the device, issues the ioctl for
     * the given thread id and duration, and closes the device, all inside trace section 64. A
     * negative descriptor skips the ioctl.
     */
    private void setDynamicVIPTaskWithTid(int _tid, int _duration) {

        if (!recheckCoreAppOptimizer()) {
            return;
        }

        android.os.Trace.traceBegin(64L, "set Dynamic Vip Task " + _tid);
        int fd = NativeTurboSchedManager.nativeOpenDevice("/dev/metis");
        if (fd >= 0) {
            NativeTurboSchedManager.nativeSetDynamicVip(fd, METIS_IOCTL_SET_DYNAMIC_VIP, _tid, _duration);
            NativeTurboSchedManager.nativeCloseDevice(fd);
        }
        android.os.Trace.traceEnd(64L);
    }

    public boolean isDexPreloadEnabled() {
        return mEnableDexpreload;
    }

    @Override
    public boolean isDexPreloadDebuggable() {
        return SystemProperties.getBoolean("persist.sys.dex_preload_debuggable",false);
    }

    /**
     * Boosts the process and the calling thread first, then sets the flag and starts
     * "dex_preload_t" to load the dex files through ApplicationLoadersExtend. Exceptions are
     * logged, and the main thread's affinity is reset to all configured cores in finally.
     */
    public void notifyDexPreload(final String processName, final List<SharedLibraryInfo> sharedLibraryInfos, final String zip, final int targetSdkVersion, final boolean isBundledApp, final String librarySearchPath, final String libraryPermittedPath) {
        if (isDexPreloadDebuggable()) {
            Slog.i(TAG, "[DexPreload] Begin dex files preload" + " and zip : " + zip + ", librarySearchPath : " + librarySearchPath + ", libraryPermittedPath : " + libraryPermittedPath + ", sharedLibraryInfos : " + sharedLibraryInfos + ", targetSdkVersion : " + targetSdkVersion + ",processName = " + processName);
        }

        setDynamicVIPTaskWithTid(Process.myPid(), DYNAMIC_VIP_DURATION_DEFAULT);
        setDynamicVIPTaskWithTid(Process.myTid(), DYNAMIC_VIP_DURATION_DEFAULT);
        mEnableDexpreload = true;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Inside the new thread, myPid names the main thread, whose tid equals the
                    // pid, and myTid names this preload thread.
                    Process.setSchedAffinity(Process.myPid(), OTHER_CORES_INDEX);
                    Process.setSchedAffinity(Process.myTid(), BIG_PRIME_CORES_INDEX);
                    Process.setThreadPriority(-10);

                    ApplicationLoadersExtend.get().preloadDexFile(processName, sharedLibraryInfos, zip, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath);

                    if (isDexPreloadDebuggable()) {
                        Slog.i(TAG, "[DexPreload] Dex files preload done.");
                    }
                } catch (Exception e) {
                    Slog.w(TAG, "[DexPreload] preload app dex with exception : " + e);
                } finally {
                    Process.setSchedAffinity(Process.myPid(),CPU_CORES_INDEX);
                }
            }
        };
        Thread t = new Thread(r);
        t.setName("dex_preload_t");
        t.start();
    }

    /**
     * Builds a type 441 event marked as the main process when the process name equals the package
     * name, with the launch date at day precision in the default time zone. Example: process
     * "com.example:remote" under package "com.example" is not main.
     */
    private void reportAppLaunchEvent(String processName, ApplicationInfo info) {
        AppLaunchEvent launchEvent = new AppLaunchEvent();
        launchEvent.setType(441);
        launchEvent.setProcessName(processName);
        launchEvent.setPackageName(info.packageName);
        launchEvent.setMainProcess(info.packageName.equals(processName));
        launchEvent.setVersionCode(Long.toString(info.longVersionCode));
        final long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String launchTime = sdf.format(date);
        launchEvent.setLaunchTime(launchTime);
        Slog.d(TAG, "the event that target app starts is : " + launchEvent.toString());
        MQSEventManagerDelegate.getInstance().reportAppLaunchEvent(launchEvent);
    }

    /**
     * Worker side of the handshake: it sets the flag and wakes waiters. Only one signal is
     * remembered, so two syncs before a wait count as one.
     */
    public void syncHandlerThread(){
        if (mEnableHelperThread) {
            mHelperLock.lock();
            mHelperThreadSyncEnd = true;
            mHelperCondition.signalAll();
            mHelperLock.unlock();
        }
    }

    /**
     * Waiting side: it blocks until the flag is set, then clears it for the next round. A sync
     * that came first lets it return at once. An interrupt ends the wait early, is not
     * re-asserted, and the flag is still cleared.
     */
    public void waitHandlerThread(){
        if (mEnableHelperThread) {
            mHelperLock.lock();
            try {
                while (mHelperThreadSyncEnd != true){
                    mHelperCondition.await();
                }
            } catch (InterruptedException e){
                //ignore
            } finally {
              mHelperThreadSyncEnd = false;
              mHelperLock.unlock();
            }
        }

    }

    /**
     * Work runs inline when the helper is disabled, so callers keep one code path either way.
     */
    public void postToHelperThread(Runnable r){
        if (mEnableHelperThread) {
          mHelperThread.getThreadHandler().post(r);
        } else {
          r.run();
        }
    }

    /**
     * Both properties must be true, the cloud switch defaulting to on. The lock and condition
     * exist before the thread starts, so the handshake can be used right away.
     */
    public void initHelperThread(){
        mEnableHelperThread = SystemProperties.getBoolean("persist.sys.activity_helper.enable", false) && SystemProperties.getBoolean("persist.sys.activity_helper_cloud_control.enable", true);
        if (mEnableHelperThread) {
            mHelperThread = new HandlerThread("ActivityHelper", -10);
            mHelperLock = new ReentrantLock();
            mHelperCondition = mHelperLock.newCondition();
            mHelperThread.start();
        }
    }

    /**
     * [projectionScreen] check if the display is the projection device
     */
    public boolean isProjectionDisplay(int displayId) {
        // The invalid and default displays are never projection displays; any other display must
        // be virtual and have a unique id that contains one of the listed ids.
        if (displayId == Display.INVALID_DISPLAY || displayId == Display.DEFAULT_DISPLAY) {
            return false;
        }
        DisplayInfo di = DisplayManagerGlobal.getInstance().getDisplayInfo(displayId);
        if (di == null || Display.TYPE_VIRTUAL != di.type || di.uniqueId == null) {
            return false;
        }
        for (String projectionDisplayUniuqeId : PROJECTION_DISPLAY_UNIQUE_IDS) {
            if (di.uniqueId.contains(projectionDisplayUniuqeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * [projectionScreen] check if the display is the projection device of car
     */
    private boolean isCarWithProjection(int displayId) {
        // Same checks as isProjectionDisplay, but only the first listed id counts.
        if (displayId == Display.INVALID_DISPLAY || displayId == Display.DEFAULT_DISPLAY) {
            return false;
        }
        DisplayInfo di = DisplayManagerGlobal.getInstance().getDisplayInfo(displayId);
        if (di == null || Display.TYPE_VIRTUAL != di.type || di.uniqueId == null) {
            return false;
        }
        return di.uniqueId.contains(PROJECTION_DISPLAY_UNIQUE_IDS[0]);
    }

    /**
     * Returns true only when a bound application exists, the product is one of the four listed
     * names, the current package lists this key, and the app's display is the car projection
     * display. Example: the listed package reading the listed key on "goku" while projected gives
     * true.
     */
    public boolean shouldBlockPropertyAccess(String key) {
        ActivityThread at = ActivityThread.currentActivityThread();
        if (at == null || at.mBoundApplication == null || at.mBoundApplication.appInfo == null) {
            return false;
        }
        String product = Build.PRODUCT;
        if (!"cetus".equals(product) && !"zizhan".equals(product) && !"babylon".equals(product) && !"goku".equals(product)) {
            return false;
        }
        List<String> properties = ACCESS_BLOCKED_PROPERTIES.get(ActivityThread.currentPackageName());
        if (properties != null && properties.contains(key)) {
                int displayId = at.mBoundApplication.appInfo.getDisplayId();
                if (!isCarWithProjection(displayId)) {
                    return false;
                }
                return true;
        } else {
            return false;
        }
    }

    /**
     * Allocated heap is total minus free, for example 256 MiB total and 64 MiB free give 192 MiB.
     * This is sent with the blocking-GC count and heap capacity read reflectively from VMRuntime,
     * and any failure skips the report silently.
     */
    public void checkAppHeapSize() {
        try {
            final Runtime runtime = Runtime.getRuntime();
            final long dalvikTotal = runtime.totalMemory();
            final long dalvikFree = runtime.freeMemory();
            final long dalvikAllocated = dalvikTotal - dalvikFree;

            final Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            final Method getRuntimeMethod = clazz.getDeclaredMethod("getRuntime");
            final Object object = getRuntimeMethod.invoke(null);
            final Method getGetBlockingGcCountForAllocMethod = clazz.getMethod("getBlockingGcCountForAlloc");
            final Method getMaxMemory = clazz.getMethod("getMaxMemory");
            final long gcCount = (long) getGetBlockingGcCountForAllocMethod.invoke(object);
            final long heapCapacity = (long) getMaxMemory.invoke(object);

            final String appPackageName = ActivityThread.currentPackageName();
            final int pid = Process.myPid();

            ProcessManager.checkAppHeapSize(appPackageName, pid, dalvikAllocated, gcCount, heapCapacity);
        } catch (Exception ignored) {
        }
    }

    /**
     * The heap exception is forwarded only when an application exists and judgeExpendCapacityApp
     * lists the current package.
     */
    public void notifyHeapException(int code) {
        final String appPackageName = ActivityThread.currentPackageName();

        if (ActivityThread.currentApplication() != null && judgeExpendCapacityApp(ActivityThread.currentApplication(), appPackageName)) {
            ProcessManager.notifyHeapException(code, appPackageName);
        } 
    }
}
