/*
 * Static wrappers over UserManagerCompat that resolve a user from its serial number and check
 * whether a user is unlocked.
 */
package com.miui.home.isolate;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.library.compat.UserManagerCompat;

public class UserUtils {
    public static UserHandle getUserForSerialNumber(Context context, int serialNumber) {
        return UserManagerCompat.getInstance(context).getUserForSerialNumber(serialNumber);
    }

    public static boolean isDeviceUnlocked(Context context) {
        // The device counts as unlocked when the user this process runs as is unlocked.
        return isUserUnlocked(android.os.Process.myUserHandle(), context);
    }

    public static boolean isUserUnlocked(UserHandle user, Context context) {
        return UserManagerCompat.getInstance(context).isUserUnlocked(user);
    }
}
