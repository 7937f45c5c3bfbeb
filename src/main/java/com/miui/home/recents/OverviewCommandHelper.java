/*
 * Handles the show-recents command by asking the overview host's ActivityControlHelper for a
 * direct switch first and otherwise starting the overview intent. The init listener it registers
 * sends an arriving launcher to the overview state and declines any other activity. A missing
 * overview activity is logged instead of thrown.
 */
package com.miui.home.recents;

import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;

/** Carries out the system's "show recents" command (the recents key or gesture). */
public class OverviewCommandHelper {
    private static final String TAG = "OverviewCommandHelper";
    /**
     * Milliseconds, passed as the launch timeout.
     */
    private static final long RECENTS_LAUNCH_DURATION = 250;
    private final Context mContext;
    private final OverviewComponentObserver mOverviewComponentObserver;

    public OverviewCommandHelper(Context context, OverviewComponentObserver observer) {
        mContext = context;
        mOverviewComponentObserver = observer;
    }

    /**
     * Switches a visible recents host straight to recents; otherwise starts the overview
     * component, whose arrival (the launcher through its state handler) goes to recents.
     */
    @SuppressWarnings("unchecked")
    public void onOverviewShown(boolean triggeredFromAltTab) {
        ActivityControlHelper helper = mOverviewComponentObserver.getActivityControlHelper();
        if (helper.switchToRecentsIfVisible()) {
            return;
        }
        ActivityControlHelper.ActivityInitListener listener =
                helper.createActivityInitListener((activity, alreadyOnHome) -> {
                    if (activity instanceof BaseLauncher) {
                        ((BaseLauncher) activity).getStateManager()
                                .goToState(LauncherState.OVERVIEW, (Boolean) alreadyOnHome);
                        return true;
                    }
                    // Declining leaves the intent to the host's other handling.
                    return false;
                });
        try {
            // The provider returns an empty AnimatorSet, so the launch plays no animation of its
            // own.
            listener.registerAndStartActivity(mOverviewComponentObserver.getOverviewIntent(),
                    targets -> new AnimatorSet(), mContext, new Handler(Looper.getMainLooper()),
                    RECENTS_LAUNCH_DURATION);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no overview activity", e);
        }
    }
}
