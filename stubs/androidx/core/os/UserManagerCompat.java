package androidx.core.os;

import android.content.Context;
import android.os.UserManager;

/** Stand-in for the androidx UserManagerCompat (not served): hands on to the platform call. */
public class UserManagerCompat {
    private UserManagerCompat() {
    }

    public static boolean isUserUnlocked(Context context) {
        return context.getSystemService(UserManager.class).isUserUnlocked();
    }
}
