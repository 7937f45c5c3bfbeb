package miui.stability;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook FinalizerWatchDogDaemonStub: the default answers nothing; a registered implementation takes over. */
public interface FinalizerWatchDogDaemonStub {

    static FinalizerWatchDogDaemonStub getInstance() {
        return MiuiStubUtil.getInstance(FinalizerWatchDogDaemonStub.class);
    }

    void checkFinalizerWatchdogException(int pid, String processName, String pkg, String exceptionInfo);

    void dumpFinalizerWatchdogTraces(int pid, String processName, String reason);
}
