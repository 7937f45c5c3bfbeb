package miui.hardware.input.overscroller;

/** Stand-in for the OS fling helpers: the switch that turns fling reports off (on by default). */
public class FlingUtil {
    /** Set to stop all fling event reports. */
    public static volatile boolean sDisableReport;
}
