package miui.process;

public class ProcessManager {
    /**
     * The body is empty, so registering has no effect and the listener is never called.
     */
    public static void registerForegroundWindowListener(IForegroundWindowListener listener) {

    }

    public static void unregisterForegroundWindowListener(IForegroundWindowListener listener) {

    }
}
