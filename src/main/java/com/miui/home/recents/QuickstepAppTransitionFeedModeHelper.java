package com.miui.home.recents;

import android.content.Context;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/** Tells whether a window transition involves the feed (the "new home" app beside the launcher). */
public class QuickstepAppTransitionFeedModeHelper {
    private static final String NEW_HOME_PACKAGE = "com.miui.newhome";

    /** Whether one of the targets in the given mode (opening or closing) is the feed. */
    public static boolean isModeFromNewHome(Context context, RemoteAnimationTargetCompat[] targets, int mode) {
        if (targets == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            if (target != null && target.mode == mode && NEW_HOME_PACKAGE.equals(target.packageName)) {
                return true;
            }
        }
        return false;
    }
}
