/*
 * Wraps BoostHelper's gesture boost and main-thread-plus-render-thread boost, each lasting 2000
 * ms, for a Launcher or a View. The Launcher overloads look up the root view through
 * getLauncherRootView and do nothing if it is null. The View overloads do nothing when the view is
 * null or when TouchInteractionService reports that the gesture priority thread is in use.
 */
package com.miui.home.recents.util;

import android.view.View;

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.launcher.Launcher;
import com.miui.home.recents.TouchInteractionService;
import com.miui.launcher.utils.BoostHelper;

public class BoostHelperCompat {
    /**
     * A null launcher gives null, the same result as a launcher with no root view, so callers need
     * only one null check.
     */
    public static View getLauncherRootView(Launcher launcher) {
        if (launcher == null) {
            return null;
        }
        return launcher.getRootView();
    }

    public static void boostGesture(Launcher launcher) {
        View launcherRootView = getLauncherRootView(launcher);
        if (launcherRootView != null) {
            boostGesture(launcherRootView);
        }
    }

    public static void boostGesture(View view) {
        if (TouchInteractionService.isUseGesturePriorityThread() || view == null) {
            return;
        }
        // The two HWUI task thread ids are read from SyncRtSurfaceTransactionApplierCompat's
        // static fields each time this runs.
        BoostHelper.getInstance().boostGesture(2000L, view, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1);
    }

    public static void boostMainThreadAndRenderThread(Launcher launcher) {
        View launcherRootView = getLauncherRootView(launcher);
        if (launcherRootView != null) {
            boostMainThreadAndRenderThread(launcherRootView);
        }
    }

    public static void boostMainThreadAndRenderThread(View view) {
        if (TouchInteractionService.isUseGesturePriorityThread() || view == null) {
            return;
        }
        BoostHelper.getInstance().boostMainThreadAndRenderThread(2000L, view);
    }
}
