package android.miui;

/** Stand-in for the OS's app-ops policy helpers: no test policy is installed and app optimisation is on. */
public class AppOpsUtils {
    private AppOpsUtils() {
    }

    /** Whether the user turned the OS's app optimisation off; it is on here. */
    public static boolean isXOptMode() {
        return false;
    }

    /** Whether a test policy exempts the package; no such policy is installed here. */
    public static boolean isExceptionByTestPolicy(String packageName) {
        return false;
    }
}
