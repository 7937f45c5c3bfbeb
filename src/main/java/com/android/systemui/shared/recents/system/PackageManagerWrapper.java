package com.android.systemui.shared.recents.system;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.miui.home.launcher.Application;

import java.util.List;

/** Package manager calls of the launcher's own user. */
public class PackageManagerWrapper {
    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    /** Fills the list with the home activities; returns the preferred one, or null when none is set. */
    public ComponentName getHomeActivities(List<ResolveInfo> allHomeCandidates) {
        PackageManager pm = Application.getInstance().getPackageManager();
        return pm.getHomeActivities(allHomeCandidates);
    }
}
