package com.android.systemui.shared.recents.system;

import android.view.WindowManager;

/** Window-manager facts the transitions need: which targets are the split divider and its background. */
public class WindowManagerWrapper {
    private static final WindowManagerWrapper sInstance = new WindowManagerWrapper();

    public static WindowManagerWrapper getInstance() {
        return sInstance;
    }

    /** The transition flags of keyguard changes, which the launcher's transitions leave alone. */
    public int getKeyGuardVisibilityTransitFlags() {
        return WindowManager.TRANSIT_FLAG_KEYGUARD_GOING_AWAY
                | WindowManager.TRANSIT_FLAG_KEYGUARD_APPEARING
                | WindowManager.TRANSIT_FLAG_KEYGUARD_OCCLUDING
                | WindowManager.TRANSIT_FLAG_KEYGUARD_UNOCCLUDING
                | WindowManager.TRANSIT_FLAG_KEYGUARD_LOCKED;
    }

    /** The divider bar window between the two halves of a split. */
    public static boolean isDividerBar(RemoteAnimationTargetCompat target) {
        return target != null && target.windowType == WindowManager.LayoutParams.TYPE_DOCK_DIVIDER;
    }

    /** The background layer behind a split: a window target of no task and no app. */
    public static boolean isDividerBarBackground(RemoteAnimationTargetCompat target) {
        return target != null && !isDividerBar(target) && target.windowType != -1
                && target.taskId == -1 && target.packageName == null;
    }

    public static boolean isDividerBarOrBackground(RemoteAnimationTargetCompat target) {
        return isDividerBar(target) || isDividerBarBackground(target);
    }
}
