package android.sizecompat;

/** Stand-in for the OS size-compat manager (not served): there is no size-compat service here. */
public class MiuiSizeCompatManager {

    /** Answers null: no size-compat service is running. */
    public static IMiuiSizeCompat getDefault() {
        return null;
    }
}
