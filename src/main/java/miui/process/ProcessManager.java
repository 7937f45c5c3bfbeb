package miui.process;

public class ProcessManager {
    /**
     * The body is empty, so registering has no effect and the listener is never called.
     */
    public static void registerForegroundWindowListener(IForegroundWindowListener listener) {

    }

    public static void unregisterForegroundWindowListener(IForegroundWindowListener listener) {

    }

    /** Answers -1: no process manager service is reachable here to name the render thread. */
    public static int getRenderThreadTidByPid(int pid) {
        return -1;
    }
}
