/*
 * Static JNI entry points for opening, controlling and closing a device through an int descriptor,
 * boosting tasks by mask, setting and clearing a per-thread dynamic VIP level on a CPU, and
 * sending typed notifications. Every call goes straight to native code in a library loaded when
 * the class initializes.
 */
package android.os;

import android.util.Slog;

public class NativeTurboSchedManager {
    private static final String TAG = "NativeTurboSchedManager";

    static {
        // Runs once when the class is first used. A load failure is only logged, so the class
        // still initializes and any later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("miui_runtime");
            Slog.i(TAG, "Load libmiui_runtime");
        } catch (UnsatisfiedLinkError e) {
            Slog.w(TAG, "can't loadLibrary libmiui_runtime", e);
        }
    }

    /**
     * Throws even when reached through reflection, so the class is used through its static methods
     * alone.
     */
    private NativeTurboSchedManager() {
        throw new IllegalStateException("Utility class");
    }

    public static native int nativeOpenDevice(String device);

    public static native void nativeCloseDevice(int fd);

    public static native void nativeIoctlDevice(int fd, int code);

    public static native void nativeIoctlDevice(int fd, int code, int value);

    public static native void nativeTaskBoost(
            int un_boosted_mask, int boosted_mask, int debounce_interval_ms);

    public static native void nativeSetDynamicVip(int cpuId, int pid, int tid, int level);

    public static native void nativeCleanDynamicVip(int cpuId, int pid, int tid);

    public static native void nativeSetNotification(int type, int val);
}
