package miui.log;

/** Stand-in for the OS system-log wrapper: hands on to android.util.Slog. */
public final class MiuiSlog {

    private MiuiSlog() {
    }

    public static int d(String tag, String msg) {
        return android.util.Slog.d(tag, msg);
    }
}
