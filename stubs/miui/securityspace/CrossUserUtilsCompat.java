package miui.securityspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the OS cross-user start helper: starts the activity as the calling app, for the given user. */
public final class CrossUserUtilsCompat {

    private CrossUserUtilsCompat() {
    }

    public static void startActivityAsCaller(Activity activity, Intent intent, Bundle options,
            boolean ignoreTargetSecurity, int userId) {
        activity.startActivityAsCaller(intent, options, ignoreTargetSecurity, userId);
    }
}
