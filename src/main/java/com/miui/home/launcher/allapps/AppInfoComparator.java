/*
 * Compares apps on three keys in turn: the label through LabelComparator, then the component
 * name's natural order, then the user. This process's user sorts first, and other users are
 * ordered by the serial number from UserManagerCompat. Two apps compare equal only when all three
 * keys match.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.util.LabelComparator;
import com.miui.home.library.compat.UserManagerCompat;

import java.util.Comparator;

/**
 * Orders apps by label, then by component name; apps of this process's user come before those of
 * other profiles.
 */
public class AppInfoComparator implements Comparator<AppInfo> {
    private final UserManagerCompat mUserManager;
    private final UserHandle mMyUser;
    private final LabelComparator mLabelComparator;

    public AppInfoComparator(Context context) {
        mUserManager = UserManagerCompat.getInstance(context);
        mMyUser = Process.myUserHandle();
        mLabelComparator = new LabelComparator();
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        // Labels are compared as strings.
        int result = mLabelComparator.compare(String.valueOf(a.getLable()), String.valueOf(b.getLable()));
        if (result != 0) {
            return result;
        }
        result = a.componentName.compareTo(b.componentName);
        if (result != 0) {
            return result;
        }
        if (mMyUser.equals(a.user)) {
            // A personal app against a work-profile app returns -1, so the personal one comes
            // first.
            return mMyUser.equals(b.user) ? 0 : -1;
        }
        if (mMyUser.equals(b.user)) {
            return 1;
        }
        // Two apps of other users are ordered by ascending user serial number.
        return Long.compare(mUserManager.getSerialNumberForUser(a.user), mUserManager.getSerialNumberForUser(b.user));
    }
}
