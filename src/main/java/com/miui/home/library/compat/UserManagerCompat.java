package com.miui.home.library.compat;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared wrapper over UserManager for the launcher: profile serial numbers, unlock and quiet
 * mode state of the user's profiles.
 */
public class UserManagerCompat {
    private static final Object LOCK = new Object();
    private static UserManagerCompat sInstance;

    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static UserManagerCompat getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new UserManagerCompat(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
            }
            return sInstance;
        }
    }

    public long getSerialNumberForUser(UserHandle user) {
        return mUserManager.getSerialNumberForUser(user);
    }

    public UserHandle getUserForSerialNumber(long serialNumber) {
        return mUserManager.getUserForSerialNumber(serialNumber);
    }

    /**
     * The profile of this user whose id is the given one, or null when there is none.
     */
    public UserHandle getUserForUserId(int userId) {
        for (UserHandle user : getUserProfiles()) {
            if (user.getIdentifier() == userId) {
                return user;
            }
        }
        return null;
    }

    public List<UserHandle> getUserProfiles() {
        List<UserHandle> users = mUserManager.getUserProfiles();
        return users == null ? new ArrayList<>() : users;
    }

    /**
     * True when a profile other than the current user exists (a work profile).
     */
    public boolean hasWorkUser() {
        UserHandle myUser = Process.myUserHandle();
        for (UserHandle user : getUserProfiles()) {
            if (!myUser.equals(user)) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserUnlocked(UserHandle user) {
        return mUserManager.isUserUnlocked(user);
    }

    public boolean isQuietModeEnabled(UserHandle user) {
        return mUserManager.isQuietModeEnabled(user);
    }

    public boolean isAnyProfileQuietModeEnabled() {
        for (UserHandle user : getUserProfiles()) {
            if (isQuietModeEnabled(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns quiet mode on or off for every profile other than the current user.
     */
    public void requestQuietModeEnabled(Context context, boolean enabled) {
        UserHandle myUser = Process.myUserHandle();
        for (UserHandle user : getUserProfiles()) {
            if (!myUser.equals(user)) {
                mUserManager.requestQuietModeEnabled(enabled, user);
            }
        }
    }
}
