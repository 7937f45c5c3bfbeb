/*
 * Static helpers around ActivityOptions. Factory methods build options for a remote animation, for
 * no animation, or for a freeform window centred on the screen. Setter methods mark an options
 * object that already exists. No state is kept between calls.
 */
package com.android.systemui.shared.recents.system;

import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.android.systemui.shared.system.RemoteTransitionCompat;

/** Builds the activity options the launcher starts tasks with. */
public class ActivityOptionsCompat {
    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat remoteAnimationAdapter) {
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped());
    }

    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat remoteAnimationAdapter,
            RemoteTransitionCompat remoteTransition) {
        // A null remote transition is passed on as null, so the call still works without one.
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped(),
                remoteTransition != null ? remoteTransition.getWrapped() : null);
    }

    /** Options that start without any window animation. */
    public static ActivityOptions makeCustomAnimation(Context context) {
        return ActivityOptions.makeCustomAnimation(context, 0, 0);
    }

    /** Options that open the component in a small (freeform) window in the middle of the screen. */
    public static ActivityOptions makeFreeformActivityOptions(Context context, ComponentName componentName) {
        // The freeform bounds come from the current display size, so they follow the screen's
        // present orientation.
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchWindowingMode(WindowConfiguration.WINDOWING_MODE_FREEFORM);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example on a 1080x2400 portrait screen: width = 1080*2/3 = 720.
        int width = Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
        // Height is half the longer side, capped at the screen height. In portrait 2400/2 = 1200.
        // On a 2400x1080 landscape screen the cap gives 1080.
        int height = Math.min(Math.max(dm.widthPixels, dm.heightPixels) / 2, dm.heightPixels);
        // Integer division centres the window. In portrait this gives left = 180 and top = 600, a
        // Rect(180, 600, 900, 1800). In landscape it gives left = 840 and top = 0.
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2;
        options.setLaunchBounds(new Rect(left, top, left + width, top + height));
        return options;
    }

    public static void setFreezeRecentTasksReordering(ActivityOptions options) {
        options.setFreezeRecentTasksReordering();
    }

    public static void setTransientLaunch(ActivityOptions options) {
        options.setTransientLaunch();
    }

    public static void setSourceInfo(ActivityOptions options, int sourceType, long uptimeMillis) {
        options.setSourceInfo(sourceType, uptimeMillis);
    }

    /** Asks the system to remember the small window's place for the app (an OS addition, by reflection). */
    public static void setSmallWindowRemberLaunch(ActivityOptions options) {
        // Null options are skipped; otherwise the named method is called on the options by
        // reflection.
        if (options != null) {
            ReflectUtils.invokeObject(ActivityOptions.class, options, "setSmallWindowRemberLaunch", Void.class);
        }
    }
}
