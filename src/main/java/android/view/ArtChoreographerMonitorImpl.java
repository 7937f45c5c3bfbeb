/*
 * Reports UI frame activity and warm or hot launches to the ART runtime, only in processes whose
 * package is on a comma-separated allowlist read from a system property. doFrameStart sends a
 * start signal on the first frame of a burst, and doFrameEnd keeps re-arming a main-looper message
 * that sends the end signal once no frame has started or ended for the delay. mHasNotifyArt is the
 * state shared between the two paths, so start and end signals alternate. Both signals, and the
 * launch notice, reach VMRuntime through reflection and also set a systrace counter.
 */
package android.view;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Slog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** @hide */
public class ArtChoreographerMonitorImpl implements ArtChoreographerMonitor {

    /**
     * Milliseconds, as passed to sendMessageDelayed; at 60 Hz a frame lasts about 16.6 ms, so ten
     * frames is roughly 166 ms.
     */
    private static final long FRAMEDELAY = 166; // delay 10 frame
    private static final int MSG_DO_FRAME_END = 1;
    private static final int FRAME_STATE_START = 1;
    private static final int FRAME_STATE_END = 0;
    private static final String TRACE_TAG_FRAME = "ArtFrameState";
    private static final String TRACE_TAG_WHLAUNCH = "WHLaunch";
    private static final String METHOD_DOFRAMEEND = "doFrameEnd";
    private static final String METHOD_DOFRAMESTART = "doFrameStart";

    private static final String METHOD_NOTIFYARTWARMORHOTLAUNCH =
        "notifyArtWarmOrHotLaunch";

    /**
     * Read once when the class loads, so a property change takes effect only in a new process.
     */
    private static final boolean sEnable =
        SystemProperties.getBoolean("persist.sys.smart_gc.enable", false);

    private static final String sPackages =
        SystemProperties.get("persist.sys.smart_gc.packages", "");

    /**
     * Set only in the constructor; when it stays false, mHandler stays null.
     */
    private boolean mIsAllowedMonitor = false;

    /**
     * True between a start signal and its matching end signal; it makes each burst of frames yield
     * exactly one start and one end.
     */
    private volatile boolean mHasNotifyArt = false;

    /**
     * Gates notifyArtWarmOrHotLaunch until finishAttachApplication has been called.
     */
    private volatile boolean mHasAttachApplication = false;

    private ArtFrameHandler mHandler;

    /**
     * The allowlist check needs exact string matches, with no trimming. For example, with the
     * property "com.a,com.b" and current package "com.b", monitoring is enabled; with "com.a,
     * com.b", the entry " com.b" does not match.
     */
    ArtChoreographerMonitorImpl() {
        String pkg = ActivityThread.currentPackageName();
        if(sEnable && !TextUtils.isEmpty(sPackages) && !TextUtils.isEmpty(pkg)) {
            String[] packages = sPackages.split(",");
            List<String> pkgs = Arrays.asList(packages);
            if(pkgs != null && pkgs.contains(pkg)) {
                mIsAllowedMonitor = true;
                mHandler = new ArtFrameHandler(Looper.getMainLooper());
            }
        }
    }


    /**
     * The isAllowedMonitor guard must stay ahead of any mHandler use, because mHandler is null in
     * processes that are not monitored.
     */
    public void doFrameStart() {
        if(!isAllowedMonitor()) {
            return;
        }
        // Only the first frame after an end signal notifies the runtime; later frames in the same
        // burst skip this block.
        if(!mHasNotifyArt) {
            mHasNotifyArt = true;
            Trace.traceCounter(Trace.TRACE_TAG_VIEW, TRACE_TAG_FRAME, FRAME_STATE_START);
            invoke(METHOD_DOFRAMESTART);
        }
        // Cancels a pending end, so a new frame inside the delay window keeps the burst open.
        if(mHandler.hasMessages(MSG_DO_FRAME_END)) {
            mHandler.removeMessages(MSG_DO_FRAME_END);
        }
    }

    /**
     * Each call restarts the 166 ms countdown. The end signal fires only after a full delay with
     * no further doFrameStart or doFrameEnd call.
     */
    public void doFrameEnd() {
        if(!isAllowedMonitor()) {
            return;
        }
        if(mHandler.hasMessages(MSG_DO_FRAME_END)) {
            mHandler.removeMessages(MSG_DO_FRAME_END);
        }
        Message msg_do_frame_end = mHandler.obtainMessage(MSG_DO_FRAME_END);
        mHandler.sendMessageDelayed(msg_do_frame_end, FRAMEDELAY);
    }

    public boolean isAllowedMonitor() {
        return mIsAllowedMonitor;
    }

    public void finishAttachApplication() {
        mHasAttachApplication = true;
    }

    /**
     * Not gated by the package allowlist, only by attach having finished. The counter goes to 1
     * before the runtime call and back to 0 after it, bracketing the call in a trace.
     */
    public void notifyArtWarmOrHotLaunch(boolean isWarm) {
        if(!mHasAttachApplication) {
            return;
        }
        Trace.traceCounter(Trace.TRACE_TAG_VIEW, TRACE_TAG_WHLAUNCH, 1);
        invoke_notifyArtWarmOrHotLaunch(isWarm);
        Trace.traceCounter(Trace.TRACE_TAG_VIEW, TRACE_TAG_WHLAUNCH, 0);
    }

    /**
     * Fetches the VMRuntime instance through getRuntime and calls the named public no-argument
     * method on it. Any reflection failure is logged at debug level and swallowed, so the caller
     * never sees an exception.
     */
    private static void invoke(String name) {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if(method_get_runtime == null) {
                Slog.d("ArtChoreographerMonitor", "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null);
            if(object == null) {
                Slog.d("ArtChoreographerMonitor", "object null.");
                return;
            }
            Method target_method  = clazz.getMethod(name);
            if(target_method == null) {
                Slog.d("ArtChoreographerMonitor", "target_method null.");
                return;
            }
            target_method.invoke(object);
        } catch (Exception e) {
            Slog.d("ArtChoreographerMonitor", "invoke error.");
        }
    }

    /**
     * Same lookup as invoke, but it resolves the method with one boolean parameter and passes
     * isWarm through it.
     */
    private static void invoke_notifyArtWarmOrHotLaunch(boolean isWarm) {
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            Method method_get_runtime = clazz.getDeclaredMethod("getRuntime");
            if(method_get_runtime == null) {
                Slog.d("ArtChoreographerMonitor", "method_get_runtime null.");
                return;
            }
            Object object = method_get_runtime.invoke(null);
            if(object == null) {
                Slog.d("ArtChoreographerMonitor", "object null.");
                return;
            }
            Method target_method  = clazz.getMethod(METHOD_NOTIFYARTWARMORHOTLAUNCH,
                boolean.class);
            if(target_method == null) {
                Slog.d("ArtChoreographerMonitor", "target_method null.");
                return;
            }
            target_method.invoke(object, isWarm);
        } catch (Exception e) {
            Slog.d("ArtChoreographerMonitor", "invoke error.");
        }
    }

    /**
     * Runs on the main looper, so the end signal is always sent from the main thread.
     */
    private final class ArtFrameHandler extends Handler {
        public ArtFrameHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_DO_FRAME_END:
                    // Clearing the flag here lets the next doFrameStart send a new start signal;
                    // if no start is outstanding, the message does nothing.
                    if(mHasNotifyArt) {
                        mHasNotifyArt = false;
                        Trace.traceCounter(Trace.TRACE_TAG_VIEW, TRACE_TAG_FRAME, FRAME_STATE_END);
                        invoke(METHOD_DOFRAMEEND);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
