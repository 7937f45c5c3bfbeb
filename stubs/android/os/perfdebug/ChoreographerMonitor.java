package android.os.perfdebug;

/** Stand-in for the host framework's ChoreographerMonitor. */
public class ChoreographerMonitor {

}
