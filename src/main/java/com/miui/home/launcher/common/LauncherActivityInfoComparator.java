/*
 * Sorts launcher activity entries by label using LabelComparator, then by ComponentName. It breaks
 * remaining ties by user, with serial numbers from UserManagerCompat.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.LabelComparator;
import com.miui.home.library.compat.UserManagerCompat;

import java.util.Comparator;

/**
 * Orders {@link LauncherActivityInfo} entries by label, then component name, then user.
 */
public class LauncherActivityInfoComparator implements Comparator<LauncherActivityInfo> {
    private final UserManagerCompat mUserManager;
    private final UserHandle mMyUser;
    private final LabelComparator mLabelComparator;

    public LauncherActivityInfoComparator(Context context) {
        mUserManager = UserManagerCompat.getInstance(context);
        // This process's user, captured once, is used to place its entries first on ties.
        mMyUser = Process.myUserHandle();
        mLabelComparator = new LabelComparator();
    }

    @Override
    public int compare(LauncherActivityInfo lhs, LauncherActivityInfo rhs) {
        // Labels are compared as plain strings via LabelComparator.
        int cmp = mLabelComparator.compare(lhs.getLabel().toString(), rhs.getLabel().toString());
        if (cmp != 0) {
            return cmp;
        }

        cmp = lhs.getComponentName().compareTo(rhs.getComponentName());
        if (cmp != 0) {
            return cmp;
        }

        // When lhs belongs to this process's user it sorts first. Otherwise users are ordered by
        // serial number; for example, serials 10 and 0 give a positive result, placing lhs after
        // rhs.
        if (mMyUser.equals(lhs.getUser())) {
            return -1;
        } else {
            return Long.valueOf(mUserManager.getSerialNumberForUser(lhs.getUser()))
                    .compareTo(mUserManager.getSerialNumberForUser(rhs.getUser()));
        }
    }
}
