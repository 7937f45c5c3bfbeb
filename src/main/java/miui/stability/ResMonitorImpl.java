package miui.stability;

import android.content.Context;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * Resource monitor registered for ResMonitorStub: records which process it runs in and starts the
 * fd, native heap and native thread monitors.
 */
public class ResMonitorImpl implements ResMonitorStub {
    /** Number of threshold levels each resource has per process type. */
    public static final int THRESHOLD_TYPE_NUM = 3;

    private ProcType mProcType = ProcType.UNKNOWN;
    private WeakReference<Context> mAppContext = new WeakReference<>(null);

    @Override
    public void init(Context context) {
        mAppContext = new WeakReference<>(context);
        mProcType = Process.myUid() == Process.SYSTEM_UID ? ProcType.SYSTEM_SERVER : ProcType.APP;
        FdMonitor.INSTANCE.init(context);
        NativeHeapMonitor.INSTANCE.init(this);
        NativeThreadMonitor.INSTANCE.init(this);
    }

    public ProcType getProcType() {
        return mProcType;
    }

    public WeakReference<Context> getAppContext() {
        return mAppContext;
    }

    /** Writes one line per process type with the thresholds of resource {@code resType}. */
    public static void printThresholds(int resType, long[][] thresholds, Consumer<String> out) {
        for (int i = 0; i < thresholds.length; i++) {
            StringBuilder line = new StringBuilder(ResMonitorStub.getResTypeName(resType))
                    .append(' ').append(ProcType.values()[i]).append(':');
            for (long threshold : thresholds[i]) {
                line.append(' ').append(threshold);
            }
            out.accept(line.toString());
        }
    }
}
