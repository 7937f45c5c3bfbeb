/*
 * Holds the performance monitor's settings and event layouts. It keeps fixed slowness thresholds
 * that drop when a debug property is set, on/off switches for the monitor and its trace
 * categories, and, for each event ID, the ordered list of field keys that the event reports.
 * prepareMonitor must run first: it reads the properties into static flags, sets DEBUG_VERSION,
 * then fills the shared static perfEventMap that getEventKeyListByID reads. The isEnable getters
 * only report those flags, which stay false until loadProperties runs. dump prints the flags and
 * can re-read the properties at runtime without rebuilding the event map or the version.
 */
package android.os.perfdebug;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import miui.os.Build;

/**
 * Extends PerfDebugMonitor but keeps all mutable state in static fields, so every instance shares
 * the same flags, version and event map. Whichever instance last calls prepareMonitor, or dump
 * with an update argument, decides them for all.
 */
public class PerfDebugMonitorImpl extends PerfDebugMonitor {

    /**
     * This is an instance field, yet it reads the static DEBUG declared further down. Static
     * fields are set when the class is initialized, before any instance exists, so this field gets
     * 50 in debug mode and 100 otherwise.
     */
    public final int THRESHOLD_FILE_SYNC_MS = DEBUG ? 50 : 100;

    public final int THRESHOLD_QUEUED_WORK_OPER_MS = DEBUG ? 50 : 100;

    /**
     * Read once when the class is initialized. Every threshold derived from it is fixed at that
     * point, so changing the property later does not alter them within a running process.
     */
    public static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.perfdebug.logturbo3.threshold", false);

    /**
     * Stays 0 until monitorVersionControl assigns it during prepareMonitor. It is public and not
     * final, so any code that reads it before that sees 0.
     */
    public static int DEBUG_VERSION;

    public static final int DEBUG_VERSION_NATIVE = 3;

    public static final boolean DEBUG_BINDER_DETAIL = SystemProperties.getBoolean("persist.sys.perfdebug.monitor.bindeDetail", true);

    public static final int SMALL_LOG_CHAR_LENGTH = 128;
    public static final int NORMAL_LOG_CHAR_LENGTH = 256;
    /**
     * Each DEBUG-dependent threshold takes the smaller value when DEBUG is true, so reports fire
     * at shorter durations. For example, the frame threshold is 50 ms in debug mode and 300 ms
     * otherwise.
     */
    public static final int THRESHOLD_SLOW_DOFRAME_MS = DEBUG ? 50 : 300;

    public static final int THRESHOLD_INPUT_DISPATCH_MS = DEBUG ? 50 : 300;
    public static final int THRESHOLD_INPUT_PROCESS_MS = DEBUG ? 50 : 200;

    /**
     * Drops to 0 ms in debug mode, the lowest of all these thresholds.
     */
    public static final int THREASHOLD_LOOPER_DISPATCH_MS = DEBUG ? 0 : 50;
    public static final int THRESHOLD_BOOST_FRAMEWORK_OPER_MS = DEBUG ? 5 : 20;

    public static final int THRESHOLD_SERVICE_FG_CREATE_MS = DEBUG ? 5000 : 15000;
    /**
     * Ten times the foreground value: 150000 ms normally and 50000 ms in debug mode.
     */
    public static final int THRESHOLD_SERVICE_BG_CREATE_MS = THRESHOLD_SERVICE_FG_CREATE_MS * 10;

    /**
     * Fixed at 20 ms whatever DEBUG is.
     */
    public static final int THREASHOLD_LONG_BINDER_MS = 20;

    public static final int THRESHOLD_BROADCAST_FG_RECEIVE_MSG = 5000;
    /**
     * Eight times the foreground value, which gives 40000. Neither broadcast threshold depends on
     * DEBUG.
     */
    public static final int THRESHOLD_BROADCAST_BG_RECEIVE_MSG = THRESHOLD_BROADCAST_FG_RECEIVE_MSG * 8;

    public static final int THRESHOLD_PROVIDER_CREATE_MS = DEBUG ? 5000 : 5000;

    public static final String TAG = "PerfDebugMonitor";
    public static final String MONITOR_NAME = "PerfMonitor";

    /**
     * Switches set by loadProperties and read through the getters below. All of them start false.
     */
    private static boolean sIsEnableLogMonitor;
    private static boolean sIsEnableTraceViewMeasure;
    private static boolean sIsEnableTraceViewLayout;
    private static boolean sIsEnableTraceViewDraw;
    private static boolean sIsEnableTraceInput;
    private static boolean sIsEnableTraceLooper;
    private static boolean sIsEnableTraceBinder;
    private static final String PROP_PERFDEBUG_MONITOR_ENABLE = "persist.sys.perfdebug.monitor.enable";
    private static final String PROP_PERFDEBUG_MONITOR_CATALOG_ENABLE = "persist.sys.perfdebug.monitor.catalog";
    /**
     * Catalog tokens are compared by the switch in loadProperties after trimming, as exact,
     * case-sensitive matches.
     */
    private static final String MONITOR_CATALOG_ALL_FLAG = "all";
    private static final String MONITOR_CATALOG_MEASURE_FLAG = "measure";
    private static final String MONITOR_CATALOG_LAYOUT_FLAG = "layout";
    private static final String MONITOR_CATALOG_DRAW_FLAG = "draw";
    private static final String MONITOR_CATALOG_INPUT_FLAG = "input";
    private static final String MONITOR_CATALOG_BINDER_FLAG = "binder";
    private static final String MONITOR_CATALOG_LOOPER_FLAG = "looper";

    /**
     * Field names used to build the per-event key lists in perfEventMap. Many of these names
     * appear in several lists.
     */
    public static final String PERF_EVENT_ID = "EventID";
    public static final String PERF_EVENT_KEY_PACKAGE = "PackageName";
    public static final String PERF_EVENT_KEY_UID = "UID";
    public static final String PERF_EVENT_KEY_PID = "PID";
    public static final String PERF_EVENT_KEY_TID = "TID";
    public static final String PERF_EVENT_KEY_MONITOR_TIME = "MonitorTime";
    public static final String PERF_EVENT_KEY_BROADCAST = "Broadcast";
    public static final String PERF_EVENT_KEY_ORDERED = "IsOrder";
    public static final String PERF_EVENT_KEY_TYPE = "Type";
    public static final String PERF_EVENT_KEY_DISPATCH_TIME = "DispatchTime";
    public static final String PERF_EVENT_KEY_IO_TIME = "IOTime";
    public static final String PERF_EVENT_KEY_ACTION = "Action";
    public static final String PERF_EVENT_KEY_CODE = "Code";
    public static final String PERF_EVENT_KEY_FLAGS = "Flags";
    public static final String PERF_EVENT_KEY_DURATION = "Duration";
    public static final String PERF_EVENT_KEY_INTENT = "BroadcastIntent";
    public static final String PERF_EVENT_KEY_MDOE = "Mode";
    public static final String PERF_EVENT_KEY_EVENT_INFO = "EventInfo";
    public static final String PERF_EVENT_KEY_CPU_UTIME = "CpuUTime";
    public static final String PERF_EVENT_KEY_CPU_STIME = "CpuSTime";
    public static final String PERF_EVENT_KEY_RUNNABLE_TIME = "RunnableTime";
    public static final String PERF_EVENT_KEY_RUNNING_TIME = "RunningTime";
    public static final String PERF_EVENT_KEY_LAYOUT_TIME = "LayoutTime";
    public static final String PERF_EVENT_KEY_DRAW_TIME = "DrawTime";
    public static final String PERF_EVENT_KEY_MESSURE_TIME = "MessureTime";
    public static final String PERF_EVENT_KEY_VSYNCFRAME = "VsyncFrame";
    public static final String PERF_EVENT_KEY_PROCESSNAME = "ProcessName";
    public static final String PERF_EVENT_KEY_SERVICENAME = "ServiceName";
    public static final String PERF_EVENT_KEY_FGSERVICETYPE = "FGServiceType";
    public static final String PERF_EVENT_KEY_SERVICETYPE = "ServiceStartType";
    public static final String PERF_EVENT_KEY_THREAD_NAME = "ThreadName";
    public static final String PERF_EVENT_KEY_EVENT_TIME = "EventTime";
    public static final String PERF_EVENT_KEY_PROCSTATE = "ProcState";
    public static final String PERF_EVENT_KEY_WALLTIME = "MsgWallTime";
    public static final String PERF_EVENT_KEY_HISTORY_MSG = "HistoryMsg";
    public static final String PERF_EVENT_KEY_HISTORY_MSG_COUNT = "HistoryMsgCount";
    public static final String PERF_EVENT_KEY_TARGET_NAME = "TargetName";
    public static final String PERF_EVENT_KEY_CALLBACKS = "Callback";
    public static final String PERF_EVENT_KEY_MSG_WHAT = "MsgWhat";
    public static final String PERF_EVENT_KEY_LATENCY = "Latency";
    public static final String PERF_EVENT_KEY_RECLAIM_TIME = "ReclaimTime";
    public static final String PERF_EVENT_KEY_SWAPIN_TIME = "SwapinTime";
    public static final String PERF_EVENT_KEY_PLANTIME_CURR = "MsgPlanTime";
    public static final String PERF_EVENT_KEY_PLANTIME_ER = "PlanTimeER";
    public static final String PERF_EVENT_KEY_PLANTIME_UP = "PlanTimeUP";
    public static final String PERF_EVENT_KEY_SEQ = "MsgSeq";
    public static final String PERF_EVENT_KEY_BINDER_INTERFACE = "BinderInterface";
    public static final String PERF_EVENT_KEY_AUTHORITY = "ProviderAuthority";
    public static final String PERF_EVENT_KEY_CLASSNAME = "ProviderClassName";
    public static final String PERF_EVENT_KEY_MULTIPROCESS = "IsMultiprocess";
    public static final String PERF_EVENT_KEY_DISPATCH_ON_GLOBAL_LAYOUT = "DispatchTime";
    public static final String PERF_EVENT_KEY_ON_PRE_DRAW_TIME = "OnPreDrawTime";
    public static final String PERF_EVENT_KEY_ON_DRAW_TIME = "OnDrawTime";
    public static final String PERF_EVENT_KEY_VIEW_DRAW_TIME = "ViewDrawTime";
    public static final String PERF_EVENT_KEY_DISPLAY_NAME = "SFDisplayName";
    public static final String PERF_EVENT_KEY_WHERE = "SFDisplayWhere";
    public static final String PERF_EVENT_KEY_BINDER_CODE = "BinderCode";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_PID = "BinderTargetPid";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_TID = "BinderTargetTid";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_BLKIO = "BinderTargetBlkio";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_SWAPIN = "BinderTargetSwapin";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_CPU_UTIME = "BinderTargetUTime";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_CPU_STIME = "BinderTargetSTime";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_RUNNING = "BinderTargetRunning";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_RUNNABLE = "BinderTargetRunnable";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_FREEPAGES = "BinderTargetFreepages";
    public static final String PERF_EVENT_KEY_BINDER_TARGET_THREAD_FULL = "BinderTargetThreadFull";

    /**
     * Event IDs used as keys of perfEventMap. Only IDs passed to an init method get a key list, so
     * getEventKeyListByID returns null for the rest, such as PERF_EVENT_ID_LONG_LOCK.
     */
    public static final int PERF_EVENT_ID_LONG_MSG = 1001;
    public static final int PERF_EVENT_ID_ACTIVITY_LATE = 902001002;
    public static final int PERF_EVENT_ID_BUSY_MAIN = 902001003;
    public static final int PERF_EVENT_ID_DO_FRAME = 902001004;
    public static final int PERF_EVENT_ID_TRAVERSALS = 902001006;
    public static final int PERF_EVENT_ID_SF_SLOW_METHOD = 902001050;
    public static final int PERF_EVENT_ID_COMMON_METHOD = 902049099;
    public static final int PERF_EVENT_ID_INPUT_SLOW_SERVER = 902002001;
    public static final int PERF_EVENT_ID_INPUT_SLOW_IN_APP = 902002002;
    public static final int PERF_EVENT_ID_INPUT_SLOW_BEFORE_APP = 902002003;
    public static final int PERF_EVENT_ID_SERVICE_SLOW_CREATE = 902001300;
    public static final int PERF_EVENT_ID_BROADCAST_SLOW_CREATE = 902001302;

    public static final int PERF_EVENT_ID_PROVIDER_SLOW_CREATE = 902001303;
    public static final int PERF_EVENT_ID_LONG_BINDER = 1013;

    public static final int PERF_EVENT_ID_LONG_LOCK = 1014;


    /**
     * Shared by all instances. Each init method puts a fresh list under its own ID, replacing any
     * list stored by an earlier prepareMonitor call.
     */
    private static final HashMap<Integer, List<String>> perfEventMap = new HashMap<>();

    /**
     * Loads the switches and the version first, then registers one key list for each of twelve
     * distinct event IDs. Each init call writes a different key, so their relative order does not
     * change the resulting map.
     */
    public void prepareMonitor() {
        loadProperties();
        monitorVersionControl();
        binderMonitorEventInit();
        broadcastMonitorEventInit();
        choreographerMonitorEventInit();
        contentProviderMonitorEventInit();
        inputEventMonitorEventInit();
        messageMonitorEventInit();
        mainThreadBusyMonitorEventInit();
        activityLifeCycleMonitorEventInit();
        inputEventSlowMonitorEventInit();
        serviceMonitorEventInit();
        viewRootMonitorEventInit();
        otherMethodMonitorEventInit();
    }

    /**
     * Only the default of the property read changes. If the property is unset, the result is 3
     * when the device node exists and Build.IS_PRE_VERSION is true, and 2 in every other case. If
     * the property is set explicitly, both reads return the same value.
     */
    private void monitorVersionControl() {
        DEBUG_VERSION = SystemProperties.getInt("persist.sys.perfdebug.monitor.perfversion", 2);
        File file = new File("/dev/mi_exception_log");
        // The second read happens only when both checks pass, and it overwrites the result of the
        // first read.
        if (file.exists()) {
            if(Build.IS_PRE_VERSION) {
                DEBUG_VERSION = SystemProperties.getInt("persist.sys.perfdebug.monitor.perfversion", 3);
            }
        }
    }

    /**
     * The caller-side fields come first, followed by the ten keys prefixed BinderTarget, giving 17
     * keys in all.
     */
    private void binderMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        // The list is put into the map before it is filled, as in every init method here. The map
        // holds the same reference, so the adds below still land in the registered entry.
        perfEventMap.put(PERF_EVENT_ID_LONG_BINDER, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_DISPATCH_TIME);
        infoList.add(PERF_EVENT_KEY_DURATION);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_BINDER_INTERFACE);
        infoList.add(PERF_EVENT_KEY_BINDER_CODE);

        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_PID);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_TID);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_BLKIO);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_SWAPIN);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_FREEPAGES);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_RUNNING);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_RUNNABLE);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_CPU_UTIME);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_CPU_STIME);
        infoList.add(PERF_EVENT_KEY_BINDER_TARGET_THREAD_FULL);
    }

    /**
     * Like every list registered here, this one starts with PERF_EVENT_ID, followed by the fields
     * specific to the event.
     */
    private void broadcastMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_BROADCAST_SLOW_CREATE, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_TYPE);
        infoList.add(PERF_EVENT_KEY_ORDERED);
        infoList.add(PERF_EVENT_KEY_BROADCAST);
        infoList.add(PERF_EVENT_KEY_INTENT);
    }

    /**
     * Frame events carry the vsync frame and the callback key alongside the usual identity fields.
     */
    private void choreographerMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_DO_FRAME, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_VSYNCFRAME);
        infoList.add(PERF_EVENT_KEY_CALLBACKS);
    }

    /**
     * Provider events record the authority, class name, flags and multiprocess setting after the
     * identity and timing keys.
     */
    private void contentProviderMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_PROVIDER_SLOW_CREATE, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_AUTHORITY);
        infoList.add(PERF_EVENT_KEY_CLASSNAME);
        infoList.add(PERF_EVENT_KEY_FLAGS);
        infoList.add(PERF_EVENT_KEY_MULTIPROCESS);
    }

    /**
     * Registered under the in-app input ID. The before-app input ID gets its own, different list
     * in inputEventSlowMonitorEventInit.
     */
    private void inputEventMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_INPUT_SLOW_IN_APP, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_ACTION);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_SEQ);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
    }

    /**
     * The longest list, with 20 keys. It covers the plan-time fields, the CPU, IO, swap-in and
     * reclaim times, and the message target, callback and what fields.
     */
    private void messageMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_LONG_MSG, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_SEQ);
        infoList.add(PERF_EVENT_KEY_PLANTIME_CURR);
        infoList.add(PERF_EVENT_KEY_PLANTIME_ER);
        infoList.add(PERF_EVENT_KEY_PLANTIME_UP);
        infoList.add(PERF_EVENT_KEY_LATENCY);
        infoList.add(PERF_EVENT_KEY_WALLTIME);
        infoList.add(PERF_EVENT_KEY_RUNNING_TIME);
        infoList.add(PERF_EVENT_KEY_RUNNABLE_TIME);
        infoList.add(PERF_EVENT_KEY_CPU_UTIME);
        infoList.add(PERF_EVENT_KEY_CPU_STIME);
        infoList.add(PERF_EVENT_KEY_IO_TIME);
        infoList.add(PERF_EVENT_KEY_SWAPIN_TIME);
        infoList.add(PERF_EVENT_KEY_RECLAIM_TIME);
        infoList.add(PERF_EVENT_KEY_TARGET_NAME);
        infoList.add(PERF_EVENT_KEY_CALLBACKS);
        infoList.add(PERF_EVENT_KEY_MSG_WHAT);
    }

    /**
     * Shares the plan-time, wall-time and latency keys with the activity list below, and adds the
     * vsync frame.
     */
    private void mainThreadBusyMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_BUSY_MAIN, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_PLANTIME_CURR);
        infoList.add(PERF_EVENT_KEY_PLANTIME_ER);
        infoList.add(PERF_EVENT_KEY_WALLTIME);
        infoList.add(PERF_EVENT_KEY_VSYNCFRAME);
        infoList.add(PERF_EVENT_KEY_LATENCY);
        infoList.add(PERF_EVENT_KEY_PROCSTATE);
    }

    /**
     * The same keys as the busy-main list except for the vsync frame, with package, UID and PID in
     * a different order.
     */
    private void activityLifeCycleMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_ACTIVITY_LATE, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_PLANTIME_CURR);
        infoList.add(PERF_EVENT_KEY_PLANTIME_ER);
        infoList.add(PERF_EVENT_KEY_WALLTIME);
        infoList.add(PERF_EVENT_KEY_LATENCY);
        infoList.add(PERF_EVENT_KEY_PROCSTATE);
    }

    /**
     * Holds the dispatch time, latency and event info instead of the sequence key used by the
     * in-app input list.
     */
    private void inputEventSlowMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_INPUT_SLOW_BEFORE_APP, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_DISPATCH_TIME);
        infoList.add(PERF_EVENT_KEY_LATENCY);
        infoList.add(PERF_EVENT_KEY_EVENT_INFO);
    }

    /**
     * Service events record the start type, process name, service name and foreground service
     * type, 13 keys in total.
     */
    private void serviceMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_SERVICE_SLOW_CREATE, infoList);
        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_SERVICETYPE);
        infoList.add(PERF_EVENT_KEY_DISPATCH_TIME);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_TYPE);
        infoList.add(PERF_EVENT_KEY_PROCESSNAME);
        infoList.add(PERF_EVENT_KEY_SERVICENAME);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_FGSERVICETYPE);
        infoList.add(PERF_EVENT_KEY_FLAGS);
    }

    /**
     * View traversal events list the measure, layout and draw times, then the tree observer and
     * view draw timings, 15 keys in total.
     */
    private void viewRootMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_TRAVERSALS, infoList);

        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_VSYNCFRAME);
        infoList.add(PERF_EVENT_KEY_MESSURE_TIME);
        infoList.add(PERF_EVENT_KEY_LAYOUT_TIME);
        infoList.add(PERF_EVENT_KEY_DRAW_TIME);
        infoList.add(PERF_EVENT_KEY_MDOE);
        // This key's string is the same as PERF_EVENT_KEY_DISPATCH_TIME, so by value
        // "DispatchTime" appears once in this list, at this position.
        infoList.add(PERF_EVENT_KEY_DISPATCH_ON_GLOBAL_LAYOUT);
        infoList.add(PERF_EVENT_KEY_ON_PRE_DRAW_TIME);
        infoList.add(PERF_EVENT_KEY_ON_DRAW_TIME);
        infoList.add(PERF_EVENT_KEY_VIEW_DRAW_TIME);
    }
    /**
     * A general-purpose layout that pairs an action key with the process state.
     */
    private void otherMethodMonitorEventInit() {
        List<String> infoList = new ArrayList<>();
        perfEventMap.put(PERF_EVENT_ID_COMMON_METHOD, infoList);

        infoList.add(PERF_EVENT_ID);
        infoList.add(PERF_EVENT_KEY_EVENT_TIME);
        infoList.add(PERF_EVENT_KEY_UID);
        infoList.add(PERF_EVENT_KEY_PID);
        infoList.add(PERF_EVENT_KEY_PACKAGE);
        infoList.add(PERF_EVENT_KEY_ACTION);
        infoList.add(PERF_EVENT_KEY_MONITOR_TIME);
        infoList.add(PERF_EVENT_KEY_PROCSTATE);
    }

    /**
     * Returns the list stored in the map, not a copy, so changes made by the caller alter the
     * registered layout. Returns null for any ID without a list, and for every ID before
     * prepareMonitor has run.
     */
    static List<String> getEventKeyListByID(int eventID) {
        return perfEventMap.get(eventID);
    }

    private void loadProperties() {
        // Defaults to enabled unless Build.IS_STABLE_VERSION is true. An explicit property value
        // overrides the default either way.
        sIsEnableLogMonitor = SystemProperties.getBoolean(PROP_PERFDEBUG_MONITOR_ENABLE, !Build.IS_STABLE_VERSION);
        String catalog = SystemProperties.get(PROP_PERFDEBUG_MONITOR_CATALOG_ENABLE, "");
        // Clears every category before parsing. A reload whose catalog leaves out a category
        // therefore turns it off, and an empty or unset catalog leaves all categories off.
        setAllDebugCatalogEnabled(false);
        if (!TextUtils.isEmpty(catalog)) {
            // For example, "draw, binder" splits into "draw" and " binder", which trim to two
            // matching cases and enable only draw and binder. Unknown or empty tokens match no
            // case and are ignored.
            String[] catalogArray = TextUtils.split(catalog, ",");
            for (String cata : catalogArray) {
                cata = cata.trim();
                switch (cata) {
                    case MONITOR_CATALOG_MEASURE_FLAG:
                        sIsEnableTraceViewMeasure = true;
                        break;
                    case MONITOR_CATALOG_LAYOUT_FLAG:
                        sIsEnableTraceViewLayout = true;
                        break;
                    case MONITOR_CATALOG_DRAW_FLAG:
                        sIsEnableTraceViewDraw = true;
                        break;
                    case MONITOR_CATALOG_INPUT_FLAG:
                        sIsEnableTraceInput = true;
                        break;
                    case MONITOR_CATALOG_BINDER_FLAG:
                        sIsEnableTraceBinder = true;
                        break;
                    case MONITOR_CATALOG_LOOPER_FLAG:
                        sIsEnableTraceLooper = true;
                        break;
                    // Turns every category on. No token ever turns a category off, so "all"
                    // anywhere in the list leaves all of them on, whatever comes before or after
                    // it.
                    case MONITOR_CATALOG_ALL_FLAG:
                        setAllDebugCatalogEnabled(true);
                        break;
                }
            }
        }
    }

    /**
     * Does not touch sIsEnableLogMonitor, which loadProperties sets on its own.
     */
    private static void setAllDebugCatalogEnabled(boolean enable) {
        sIsEnableTraceViewMeasure = enable;
        sIsEnableTraceViewLayout = enable;
        sIsEnableTraceViewDraw = enable;
        sIsEnableTraceInput = enable;
        sIsEnableTraceBinder = enable;
        sIsEnableTraceLooper = enable;
    }

    public static boolean isEnableLogMonitor() {
        return sIsEnableLogMonitor;
    }

    public static boolean isEnableTraceViewMeasure() {
        return sIsEnableTraceViewMeasure;
    }

    public static boolean isEnableTraceViewLayout() {
        return sIsEnableTraceViewLayout;
    }

    public static boolean isEnableTraceViewDraw() {
        return sIsEnableTraceViewDraw;
    }

    /**
     * Unlike the other getters, this is an instance method overriding PerfDebugMonitor, but it
     * still reads the shared static flag.
     */
    @Override
    public boolean isEnableTraceBinder() {
        return sIsEnableTraceBinder;
    }

    public static boolean isEnableTraceLooper() {
        return sIsEnableTraceLooper;
    }

    public static boolean isEnableTraceInput() {
        return sIsEnableTraceInput;
    }

    /**
     * Prints the monitor state, optionally re-reading the properties first. opti is the index of
     * the first unread argument.
     */
    public void dump(PrintWriter pw, String[] args, int opti) {
        pw.println("performance monitor");
        // When no arguments remain, a usage hint is printed instead of reloading.
        if (opti < args.length) {
            String opt = args[opti];
            // This is a substring test, so any argument containing "update", such as
            // "forceupdate", triggers a reload. Any other argument adds no output.
            if (opt.contains("update")) {
                pw.println("performance properties update");
                // Re-reads only the enable switch and the catalog. DEBUG_VERSION and the event map
                // stay as prepareMonitor left them.
                loadProperties();
            }
        } else {
            pw.println("Use dumpsys activity perfdebug update");
        }
        pw.println();
        // Printed after any reload, so the output reflects the values just loaded.
        pw.println("PerfMonitor enable=" + sIsEnableLogMonitor);
        pw.println("catalog measure=" + sIsEnableTraceViewMeasure + " layout=" + sIsEnableTraceViewLayout
                + " draw=" + sIsEnableTraceViewDraw + " input=" + sIsEnableTraceInput
                + " binder=" + sIsEnableTraceBinder
                + " looper=" + sIsEnableTraceLooper);
    }

    /**
     * Takes epoch milliseconds and keeps only the time of day, on a 24-hour clock in the default
     * time zone; for instance, 0 in a UTC zone gives "00:00:00.000". A new formatter is built on
     * each call because SimpleDateFormat holds mutable state and is not thread-safe.
     */
    static public String formatCurrentTime(long time) {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time));
    }
}
