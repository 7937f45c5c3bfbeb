package miui.os;

/** Stand-in for the OS system-properties helper: reads android.os.SystemProperties. */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
