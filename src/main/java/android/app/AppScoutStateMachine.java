/*
 * Samples what the main looper, or a supplied handler thread, is running at intervals and sorts
 * the process into normal, warning, slow, hang or input-hang. Each entry into a state is reported
 * to the event manager. One periodic check, checkDestStateInPeriod, drives everything. It compares
 * the message and input event seen now with those from the previous sample, picks a target state,
 * and transitions if that differs from mScoutState. It then schedules the next check with a code
 * that only the target state handles. Warning and hang entries also capture the watched thread's
 * stack on a separate thread, and a default state takes the first sample before handing off to the
 * normal state.
 */
package android.app;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitor;
import android.util.Log;
import android.util.Slog;
import android.view.InputEvent;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.ApplicationInfoStorage;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.AppScoutEvent;
import miui.util.ReflectionUtils;

public class AppScoutStateMachine extends StateMachine {
    private static final String TAG = "AppScoutStateMachine";

    private static final String SCOUT_TAG = "MIUIScout App";
    public static final String SEPARATOR_SYMBOL = "-";
    /**
     * Gates the verbose debug logs in every state; read once from a system property at class load,
     * so a change applies only to a new process.
     */
    public static final boolean ENABLED_SCOUT_DEBUG = SystemProperties.getBoolean("persist.sys.miui_scout_debug", false);
    /**
     * Enables the native walk of all stacks before the Java stack capture in dumpThreadTrace,
     * together with a loaded stack-walk library and ScoutUtils.isLibraryTest.
     */
    public static final boolean SCOUT_DUMPBYSOCKET = SystemProperties.getBoolean("persist.sys.scout_dumpbysocket", false);

    /**
     * Set true only by the static block below when the native library loads; stays false if the
     * property is off or loading fails.
     */
    public static boolean loadWalkStackLibrary = false;

    /**
     * Maps the type codes passed to reportAppScoutEventToMqs to the names used in reports and dump
     * directory names; a code not in the map yields a null name.
     */
    private static final HashMap<Integer, String> sAppTypeMap;

    static {
        sAppTypeMap = new HashMap<Integer, String>();
        sAppTypeMap.put(0x19a, "APP_SCOUT_NORMALLY");
        sAppTypeMap.put(0x19b, "APP_SCOUT_WARNING");
        sAppTypeMap.put(0x19c, "APP_SCOUT_SLOW");
        sAppTypeMap.put(0x19d, "APP_SCOUT_HANG");
        sAppTypeMap.put(0x19e, "APP_SCOUT_HANG_INPUT");

        sAppTypeMap.put(8, "APP_ANR");
    }

    /**
     * Run time above which a stuck message or event counts as a hang rather than a warning: 3000
     * ms gives warning, 6000 ms gives hang.
     */
    private static final long THREASHOLD_HANG_STATE = 5*1000L;
    private static final long DEFAULT_HANG_STATE_PERIOD = 5 * 1000L;
    /**
     * Normal spacing between checks, and also the time a message or event must keep running across
     * two samples to be treated as stuck.
     */
    private static final long DEFAULT_WARNING_CHECK_PERIOD = 2500L;  // 2.5s
    /**
     * Minimum run time of a newly seen message or event for the check to treat the process as
     * slow.
     */
    private static final long DEFAULT_UNNORMAL_PERIOD = 500L;        // 0.5s
    public static final Boolean ENABLE_MI_TRACE =
            SystemProperties.getBoolean("persist.sys.scout_walkstack", false);

    static {
        // A load failure is only logged, leaving loadWalkStackLibrary false, so nWalkStackAll is
        // not called.
        if (ENABLE_MI_TRACE) {
            try {
                System.loadLibrary("walkstack");
                loadWalkStackLibrary = true;
            } catch (UnsatisfiedLinkError e) {
                Log.w(TAG, "can't loadLibrary libwalkstack", e);
            }
        }
    }

    /**
     * Delay before the next check; reset to the full period on every check and shortened only when
     * a new message or event has already been running for a while.
     */
    private long mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD;
    /**
     * Last sampled run times of the current message and event, in milliseconds; the event time is
     * zero when no event is running.
     */
    private long mMsgDuration = 0;
    private long mEventDuration = 0;
    /**
     * Input latency taken from arg1 of the input-hang request in HangState, copied into every
     * report and cleared when HangInputState exits.
     */
    private int mInputLatency = 0;

    /**
     * Check codes. Each state handles only its own code (HangInputState also takes
     * MSG_TRANSACT_TO_HANG), so the code scheduled after a check must match the state the machine
     * ends up in, or the periodic check stops.
     */
    public static final int MSG_TRANSACT_TO_NORMAL = 1;
    public static final int MSG_TRANSACT_TO_WARNING = 2;
    public static final int MSG_TRANSACT_TO_SLOW = 3;
    public static final int MSG_TRANSACT_TO_HANG = 4;
    public static final int MSG_TRANSACT_TO_HANG_INPUT = 5;

    public static enum AppScoutState {
        APP_SCOUT_NORMALLY,
        APP_SCOUT_WARNING,
        APP_SCOUT_SLOW,
        APP_SCOUT_HANG,
        APP_SCOUT_HANG_INPUT,
    }

    /**
     * Source of the running message, the running event and their durations; defaults to the main
     * looper's monitor and is replaced in the constructor when a handler thread is given.
     */
    private MessageMonitor mMessageMonitor = ReflectionUtils.tryCallMethod(Looper.getMainLooper(), "getMessageMonitor", MessageMonitor.class).get();
    /**
     * Thread whose stack is captured on warning and hang; the main thread unless a handler thread
     * is passed in.
     */
    private Thread mMonitorThread = Looper.getMainLooper().getThread();
    private Message mCurrentMsg = null;
    private Message mLastMsg = null;
    private InputEvent mCurrentEvent = null;
    private InputEvent mLastEvent = null;
    /**
     * One event object reused for every report, cleared and refilled in reportAppScoutEventToMqs.
     */
    private AppScoutEvent mScoutEvent = new AppScoutEvent();
    /**
     * When true, reports use the fixed name system_server for both process and package instead of
     * the ActivityThread values.
     */
    private boolean isSystemServer = false;
    private ActivityThread mAppThread = ActivityThread.currentActivityThread();

    // state
    public volatile AppScoutState mScoutState = AppScoutState.APP_SCOUT_NORMALLY;

    /**
     * States are added without parents, so a message that a state returns false for is not passed
     * on to any other state.
     */
    DefaultState mDefaultState = new DefaultState();
    NormalState  mNormalState  = new NormalState();
    WarningState mWarningState = new WarningState();
    SlowState    mSlowState    = new SlowState();
    HangState    mHangState    = new HangState();
    HangInputState mHangInputState = new HangInputState();

    /**
     * Watches the main looper under a name built from the current pid, e.g. pid 1234 gives
     * 1234-ScoutStateMachine, and starts the machine at once.
     */
    public static AppScoutStateMachine CreateAppScoutStateMachine() {
        AppScoutStateMachine sm = new AppScoutStateMachine(android.os.Process.myPid() + "-ScoutStateMachine");
        sm.start();
        return sm;
    }

    /**
     * Returns null without building anything when no thread is given; otherwise watches that
     * thread's looper.
     */
    public static AppScoutStateMachine CreateAppScoutStateMachine(HandlerThread mThread, String mName, Boolean isSystemServer) {
        AppScoutStateMachine sm;
        if(mThread == null ) {
            return null;
        } else {
            sm = new AppScoutStateMachine(mName + "-ScoutStateMachine", mThread, isSystemServer);
            sm.start();
            return sm;
        }
    }

    AppScoutStateMachine(String name) {
        this(name, null, false);
    }

    /**
     * States must be added and the initial state set before start is called, which both factories
     * do right after construction.
     */
    AppScoutStateMachine(String name, HandlerThread mThread, Boolean isSystemServer) {
        super(name);
        Log.d(TAG, name + "created");

        addState(mDefaultState);
        addState(mNormalState);
        addState(mWarningState);
        addState(mSlowState);
        addState(mHangState);
        addState(mHangInputState);

        setInitialState(mDefaultState);

        this.isSystemServer = isSystemServer;
        // The monitor and watched thread are swapped only when a thread is given; the
        // isSystemServer flag is stored either way.
        if( mThread != null ) {
            this.mMonitorThread = mThread;
            this.mMessageMonitor = ReflectionUtils.tryCallMethod(mThread.getLooper(), "getMessageMonitor", MessageMonitor.class).get();
        }
    }

    /**
     * Entry point of the machine. Takes the first sample so the first check has something to
     * compare with, arms the first normal check one period out, then moves to NormalState.
     */
    class DefaultState extends State {
        @Override
        public void enter() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(TAG, "Enter Default state");
            }

            mCurrentMsg = mMessageMonitor.getRunningMessage();
            mCurrentEvent = mMessageMonitor.getRunningEvent();
            sendMessageDelayed(obtainMessage(MSG_TRANSACT_TO_NORMAL), DEFAULT_WARNING_CHECK_PERIOD);
            transitionTo(mNormalState);
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(TAG, "DefaultState.processMessage what=" + message.what);
            }
            // Any message re-samples and re-arms the same way as enter, shifting the current
            // sample into the last one first.
            switch (message.what) {
                default:
                    mLastMsg = mCurrentMsg;
                    mCurrentMsg = mMessageMonitor.getRunningMessage();

                    mLastEvent = mCurrentEvent;
                    mCurrentEvent = mMessageMonitor.getRunningEvent();
                    sendMessageDelayed(obtainMessage(MSG_TRANSACT_TO_NORMAL), DEFAULT_WARNING_CHECK_PERIOD);
                    transitionTo(mNormalState);
                    break;
            }
            return HANDLED;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(TAG, "DefaultState.exit");
            }
        }
    }

    /**
     * Resting state. Its check leads to warning or hang when one message or event stays running
     * past the period, or to slow when a new one has already run past 0.5 s.
     */
    class NormalState extends State {
        @Override
        public void enter() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "Enter APP_SCOUT_NORMALLY state");
            }
            // report recovery only when coming back from a hang
            if (mScoutState == AppScoutState.APP_SCOUT_HANG || mScoutState == AppScoutState.APP_SCOUT_HANG_INPUT) {
                reportAppScoutEventToMqs(0x19a);
            }
            // Set after the check above, so the recovery test sees the state being left.
            mScoutState = AppScoutState.APP_SCOUT_NORMALLY;
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "NormalState.processMessage what=" + message.what);
            }
            switch (message.what) {
                // Only the normal check code keeps the sampling loop going from here.
                case MSG_TRANSACT_TO_NORMAL:
                    checkDestStateInPeriod();
                    break;
                default:
                    // ignored
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "NormalState.exit");
            }
        }
    }

    /**
     * Entered when the same message or event has run past 2.5 s, up to 5 s, across two samples;
     * logs what is running and reports with a stack dump.
     */
    class WarningState extends State {
        @Override
        public void enter() {
            Slog.w(SCOUT_TAG, "Enter APP_SCOUT_WARNING State");
            Slog.w(SCOUT_TAG, mMessageMonitor.getRunningMessageInfo());
            mScoutState = AppScoutState.APP_SCOUT_WARNING;
            reportAppScoutEventToMqs(0x19b, true);
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.w(TAG, "WarningState.processMessage what=" + message.what);
            }
            switch (message.what) {
                case MSG_TRANSACT_TO_WARNING:
                    checkDestStateInPeriod();
                    break;
                default:
                    // ignored
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Log.d(SCOUT_TAG, "WarningState.exit");
            }
        }
    }

    /**
     * Entered when a newly seen message or event had already run over 0.5 s; reported without a
     * stack dump. Leaving it needs a message or event stuck across two samples, since the other
     * check outcomes keep SLOW.
     */
    class SlowState extends State {
        @Override
        public void enter() {
            Slog.w(SCOUT_TAG, "Enter APP_SCOUT_SLOW state");
            mScoutState = AppScoutState.APP_SCOUT_SLOW;
            reportAppScoutEventToMqs(0x19c);
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.w(SCOUT_TAG, "SlowState.processMessage what=" + message.what);
            }
            switch (message.what) {
                case MSG_TRANSACT_TO_SLOW:
                    checkDestStateInPeriod();
                    break;
                default:
                    // ignored.
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "SlowState.exit");
            }
        }
    }
    /**
     * Entered when the same message or event has been running over 5 s; reported with a stack
     * dump. Also accepts the input-hang request sent from outside the machine.
     */
    class HangState extends State {
        @Override
        public void enter() {
            Slog.w(SCOUT_TAG, "Enter APP_SCOUT_HANG state");
            Slog.w(SCOUT_TAG, mMessageMonitor.getRunningMessageInfo());
            mScoutState = AppScoutState.APP_SCOUT_HANG;
            reportAppScoutEventToMqs(0x19d, true);
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.w(SCOUT_TAG, "HangState.processMessage what=" + message.what);
            }
            switch (message.what) {
                case MSG_TRANSACT_TO_HANG:
                    checkDestStateInPeriod();
                    break;
                case MSG_TRANSACT_TO_HANG_INPUT:
                    // Stored before the transition, so the HangInputState entry report includes
                    // the latency.
                    mInputLatency = message.arg1;
                    // An input report while hung moves to the input-hang state and arms its first
                    // check there in place of the pending hang check; the latency from arg1 is kept
                    // until that state exits.
                    removeMessages(MSG_TRANSACT_TO_HANG);
                    sendMessageDelayed(obtainMessage(MSG_TRANSACT_TO_HANG_INPUT), DEFAULT_WARNING_CHECK_PERIOD);
                    transitionTo(mHangInputState);
                    break;
                default:
                    // ignored.
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "HangState.exit");
            }
        }
    }
    /**
     * Reached from HangState and reported without a stack dump. If its check finds something stuck
     * past 5 s, the target HANG differs from HANG_INPUT, so the machine moves back to HangState,
     * which reports again with a dump.
     */
    class HangInputState extends State {
        @Override
        public void enter() {
            Slog.w(SCOUT_TAG, "Enter APP_SCOUT_HANG_INPUT state");
            Slog.w(SCOUT_TAG, mMessageMonitor.getRunningMessageInfo());
            mScoutState = AppScoutState.APP_SCOUT_HANG_INPUT;
            reportAppScoutEventToMqs(0x19e);
        }

        @Override
        public boolean processMessage(Message message) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.w(SCOUT_TAG, "HangInputState.processMessage what=" + message.what);
            }
            switch (message.what) {
                // Both codes run the same periodic check.
                case MSG_TRANSACT_TO_HANG:
                case MSG_TRANSACT_TO_HANG_INPUT:
                    checkDestStateInPeriod();
                    break;
                default:
                    // ignored.
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "HangInputState.exit");
            }
            // Cleared here so later reports from other states carry zero latency.
            mInputLatency = 0;
        }
    }

    /**
     * The periodic check run by whichever state is current. It shifts the current sample to the
     * last one, re-samples, and picks one of three cases. If the same message or event is still
     * running past 2.5 s, the target is warning, or hang past 5 s. If a different one is already
     * past 0.5 s, the target is slow, or normal when coming from warning or a hang. Otherwise it
     * stays slow if slow, else goes to normal. It transitions only when mScoutState changes and
     * always schedules the next check.
     */
    private void checkDestStateInPeriod() {
        AppScoutState destScoutState = AppScoutState.APP_SCOUT_NORMALLY;
        // Defaults used only if mScoutState matched no case; every enum value is covered below.
        State destState = mDefaultState;
        Message nextMessage = obtainMessage(MSG_TRANSACT_TO_NORMAL);
        mLastMsg = mCurrentMsg;
        mLastEvent = mCurrentEvent;
        mCurrentMsg = mMessageMonitor.getRunningMessage();
        mMsgDuration = mMessageMonitor.getRunningMessageDuration();
        mCurrentEvent = mMessageMonitor.getRunningEvent();
        // The event duration is read only when an event is running; otherwise it is zero, so the
        // tests below cannot trip on an old value.
        if (mCurrentEvent != null) {
            mEventDuration = mMessageMonitor.getRunningEventDuration(mCurrentEvent);
        } else {
            mEventDuration = 0;
        }
        mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD;
        // The same object on both samples means one message or event did not finish between
        // checks. Example: the same message at 3200 ms meets this test and, being under 5000 ms,
        // leads to warning.
        if ((mCurrentMsg != null && mLastMsg == mCurrentMsg && mMsgDuration > DEFAULT_WARNING_CHECK_PERIOD)
            || (mCurrentEvent != null && mLastEvent == mCurrentEvent && mEventDuration > DEFAULT_WARNING_CHECK_PERIOD)) {
            switch (mScoutState) {
                case APP_SCOUT_NORMALLY:
                case APP_SCOUT_WARNING:
                case APP_SCOUT_SLOW:
                case APP_SCOUT_HANG:
                case APP_SCOUT_HANG_INPUT:
                    if (ENABLED_SCOUT_DEBUG) {
                        Slog.d(SCOUT_TAG, "this message already handled for msg " + mMsgDuration + " ms keyEvent " + mEventDuration + " ms");
                    }
                    // Either duration decides: a message at 1000 ms with the same event at 5200 ms
                    // still gives hang.
                    if (mMsgDuration > THREASHOLD_HANG_STATE || mEventDuration > THREASHOLD_HANG_STATE) {
                        destState = mHangState;
                        destScoutState = AppScoutState.APP_SCOUT_HANG;
                        nextMessage = obtainMessage(MSG_TRANSACT_TO_HANG);
                    } else {
                        destState = mWarningState;
                        destScoutState = AppScoutState.APP_SCOUT_WARNING;
                        nextMessage = obtainMessage(MSG_TRANSACT_TO_WARNING);
                    }
                    break;
                default:
                    // ignored.
                    break;
            }
        } else if ((mCurrentMsg != null && mLastMsg != mCurrentMsg && mMsgDuration > DEFAULT_UNNORMAL_PERIOD)
            || (mCurrentEvent != null && mLastEvent != mCurrentEvent && mEventDuration > DEFAULT_UNNORMAL_PERIOD)) {
            // The remaining time is taken from the message whenever one is running, even if the
            // event met the test. Example: a new message at 800 ms gives 2500 - 800 = 1700 ms to
            // the next check. A duration above 2500 gives a negative delay, which Handler treats
            // as zero.
            if (mCurrentMsg != null) {
                mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD - mMsgDuration;
            } else {
                mAdoptTimeout = DEFAULT_WARNING_CHECK_PERIOD - mEventDuration;
            }
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(SCOUT_TAG, "new message already handled for msg " + mMsgDuration + " ms keyEvent " + mEventDuration + " ms");
            }
            // A new long message or event counts as recovery from warning or a hang, but as
            // slowness from normal or slow.
            switch (mScoutState) {
                case APP_SCOUT_WARNING:
                case APP_SCOUT_HANG_INPUT:
                case APP_SCOUT_HANG:
                    destState = mNormalState;
                    destScoutState = AppScoutState.APP_SCOUT_NORMALLY;
                    nextMessage = obtainMessage(MSG_TRANSACT_TO_NORMAL);
                    break;
                case APP_SCOUT_NORMALLY:
                case APP_SCOUT_SLOW:
                    destState = mSlowState;
                    destScoutState = AppScoutState.APP_SCOUT_SLOW;
                    nextMessage = obtainMessage(MSG_TRANSACT_TO_SLOW);
                    break;
                default:
                    //ignored.
                    break;
            }
        } else {
            // Nothing running long: every state but slow returns to normal.
            switch (mScoutState) {
                case APP_SCOUT_NORMALLY:
                case APP_SCOUT_WARNING:
                case APP_SCOUT_HANG:
                case APP_SCOUT_HANG_INPUT:
                    destState = mNormalState;
                    destScoutState = AppScoutState.APP_SCOUT_NORMALLY;
                    nextMessage = obtainMessage(MSG_TRANSACT_TO_NORMAL);
                    break;
                case APP_SCOUT_SLOW:
                    destState = mSlowState;
                    destScoutState = AppScoutState.APP_SCOUT_SLOW;
                    nextMessage = obtainMessage(MSG_TRANSACT_TO_SLOW);
                    break;
                default:
                    //ignored.
                    break;
            }
        }

        // Skipping the transition when the state is unchanged avoids running exit and enter again,
        // which would send a duplicate report.
        if (mScoutState != destScoutState) {
            transitionTo(destState);
        }

        // transitionTo takes effect once the current message is done, so this delayed code arrives
        // in the destination state.
        sendMessageDelayed(nextMessage, mAdoptTimeout);
    }

    private String getFormatDateTime(long timeMillis){
        Date date = new Date(timeMillis);
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        SimpleDateFormat dateFormat=  new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        return dateFormat.format(date);
    }

    private String getDirName( String pkn, int pid, String eventName, long currentTime) {
        // Joins time, pid, event name and package with dashes. Example: pid 1234, APP_SCOUT_HANG
        // and package p give <time>-1234-APP_SCOUT_HANG-p; the time part itself also uses dashes.
        String dirName = getFormatDateTime(currentTime) + SEPARATOR_SYMBOL + pid + SEPARATOR_SYMBOL + eventName + SEPARATOR_SYMBOL + pkn;
        Slog.d(TAG, "dump trace dirName = " + dirName);
        return dirName;
    }

    private void reportAppScoutEventToMqs(int mEventType) {
        reportAppScoutEventToMqs(mEventType, false);
    }

    /**
     * Gathers identity and the running message for one report; type codes come from the keys of
     * sAppTypeMap. Warning and hang pass true to also capture a stack.
     */
    private void reportAppScoutEventToMqs(int mEventType, boolean mNeedDumpTrace) {
        String mEventName  = sAppTypeMap.get(mEventType);
        long   mTimeStamp  = System.currentTimeMillis();
        int    mPid        = android.os.Process.myPid();
        int    mUid        = android.os.Process.myUid();
        boolean isSystem   = ApplicationInfoStorage.getInstance().getIsSystem();
        String mProcessName = "";
        String mPackageName = "";
        if(isSystemServer){
            mProcessName = "system_server";
            mPackageName = "system_server";
        } else {
            // Outside system_server, the names stay empty when there is no current ActivityThread.
            if(mAppThread != null) {
                mProcessName = ActivityThread.currentProcessName();
                mPackageName = ActivityThread.currentPackageName();
            }
        }
        if(mNeedDumpTrace){
            // The dump starts on its own thread, so the report below goes out without waiting for
            // it.
            dumpThreadTrace(mEventName, getDirName(mPackageName, mPid, mEventName, mTimeStamp));
        }

        ActivityThreadStub mActivityThreadImpl = ActivityThreadStub.get();
        // register the scout thread again if it is not registered with MQS yet
        if(!mActivityThreadImpl.getRegisterMqsResult()) {
            if (ENABLED_SCOUT_DEBUG) {
                Slog.d(TAG, "reportAppScoutEventToMqs registerApplicationScoutThread again");
            }
            mActivityThreadImpl.registerApplicationScoutThread(mPid);
        }

        // Cleared first because the same event object is reused across reports.
        mScoutEvent.clear();
        mScoutEvent.setPid(mPid);
        mScoutEvent.setUid(mUid);
        mScoutEvent.setProcessName(mProcessName);
        mScoutEvent.setPackageName(mPackageName);
        // Read again at report time, so it can differ from the message that triggered the check.
        mScoutEvent.setCurrentMsg(mMessageMonitor.getRunningMessageInfo());
        mScoutEvent.setTimeStamp(mTimeStamp);
        mScoutEvent.setType(mEventType);
        mScoutEvent.setInputLatency(mInputLatency);
        mScoutEvent.setIsSystemApp(isSystem);
        MQSEventManagerDelegate.getInstance().reportAppScoutEvent(mScoutEvent);
    }

    /**
     * Dump trace for application
     *
     */
    private void dumpThreadTrace( final String mEventName , final String dirName ) {
        //ignore when REBOOT_COREDUMP
        if (ScoutUtils.REBOOT_COREDUMP) {
            return ;
        }

        // Capture runs on a new thread, so the state machine thread keeps sampling while the stack
        // is read.
        if (mMonitorThread != null) {
            //Try dumping the application's thread stack safely
            Thread dumpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The native walk of all stacks, given dirName, runs only when the library
                        // loaded and both the socket flag and the library test check are on.
                        if( loadWalkStackLibrary && SCOUT_DUMPBYSOCKET && ScoutUtils.isLibraryTest()) {
                            Slog.w(SCOUT_TAG, "Kick all to walk stacks...");
                            nWalkStackAll(dirName);
                            Slog.w(SCOUT_TAG, "Get current stack trace...");
                        }
                        StringBuilder backTrace = new StringBuilder(); // save this thread's stackTrace
                        // Stack of the watched thread at capture time, which may already differ
                        // from the moment the state was entered.
                        StackTraceElement[] st = mMonitorThread.getStackTrace();
                        backTrace.append("Event:" + mEventName +" Thread:" + mMonitorThread.getName() + " backtrace:\n");
                        for (StackTraceElement element : st) {
                            backTrace.append("    at ").append(element).append("\n");
                        }
                        Slog.w(SCOUT_TAG, backTrace.toString());
                    } catch (Exception e) {
                        // Any failure is only logged and does not affect the report.
                        Slog.w( TAG , "Dump trace Fail" , e );
                    }
                }
            } , "dumpScoutTrace");
            dumpThread.start();
        }
    }

    /**
     * Implemented in the walkstack native library loaded by the static block.
     */
    private static native void nWalkStackAll(String dirName);

}
