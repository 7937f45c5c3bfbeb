package miui.content.pm;

import android.content.Context;

/** Stand-in for the OS preloaded-app policy: a plain phone protects no app's data. */
public final class PreloadedAppPolicy {

    private PreloadedAppPolicy() {
    }

    public static boolean isProtectedDataApp(Context context, String packageName, int userId) {
        return false;
    }
}
