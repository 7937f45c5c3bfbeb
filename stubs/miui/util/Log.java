package miui.util;

/** Stand-in for the OS log wrapper: hands on to android.util.Log. */
public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
