package android.os.perfdebug;

/** Stand-in for the host framework's ViewRootMonitor. */
public class ViewRootMonitor {

}
