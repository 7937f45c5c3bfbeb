package miui.stability;

import android.content.Context;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's resource monitor hook: watches fds, native heap and native threads of a process. */
public interface ResMonitorStub {
    /** Number of {@link ProcType} values. */
    int PROC_TYPE_NUM = 3;

    /** Kind of process being watched. */
    enum ProcType {
        UNKNOWN, SYSTEM_SERVER, APP
    }

    /** Name of resource type 0 (fd), 1 (native heap) or 2 (native thread). */
    static String getResTypeName(int resType) {
        switch (resType) {
            case 0:
                return "fd";
            case 1:
                return "native_heap";
            case 2:
                return "native_thread";
            default:
                return "unknown";
        }
    }

    static ResMonitorStub getInstance() {
        return MiuiStubUtil.getInstance(ResMonitorStub.class);
    }

    void init(Context context);
}
