package miui.securityspace;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserHandle;

/** Stand-in for the OS cross-user helpers: a plain phone has no second space and no air space. */
public final class CrossUserUtils {

    private CrossUserUtils() {
    }

    public static int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }

    /** The second space's user id: none, so the null user. */
    public static int getSecondSpaceId() {
        return UserHandle.USER_NULL;
    }

    public static boolean hasSecondSpace(Context context) {
        return getSecondSpaceId() != UserHandle.USER_NULL;
    }

    public static boolean isAirSpace(Context context, int userId) {
        return false;
    }
}
