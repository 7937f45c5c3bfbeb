package android.os.perfdebug;

/** Stand-in for the host framework's BinderMonitor. */
public class BinderMonitor {

}
