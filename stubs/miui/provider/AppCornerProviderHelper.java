package miui.provider;

import android.content.Context;

/** Stand-in for the OS app-corner settings: a plain phone keeps no list of allowed apps, so none is allowed. */
public final class AppCornerProviderHelper {

    private AppCornerProviderHelper() {
    }

    public static boolean isAllowed(Context context, String packageName) {
        return false;
    }
}
