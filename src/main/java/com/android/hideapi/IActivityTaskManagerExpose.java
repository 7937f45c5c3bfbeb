/*
 * Wraps an IActivityTaskManager and forwards pause and unpause calls to it by reflection, choosing
 * between two method signatures. A static check runs once when the class loads and looks up
 * setPauseAdvancedWithUserLeaving(int[], boolean) on the interface. invokeSetPauseAdvanced calls
 * that variant when it exists. Otherwise it calls the one-argument setPauseAdvanced and drops the
 * user-leave hint. unSetPauseAdvanced is forwarded unchanged, and instances come only from box,
 * which holds the given service.
 */
package com.android.hideapi;

import android.app.IActivityTaskManager;
import android.util.Log;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

/**
 * {@link IActivityTaskManager}
 */
public class IActivityTaskManagerExpose {

    /**
     * Computed once at class initialization, so the choice of signature stays fixed for the life
     * of the process.
     */
    private static final boolean IS_USE_SET_PAUSE_ADVANCED_WITH_USER_LEAVING =
            isUseSetPauseAdvancedWithUserLeaving();

    private final IActivityTaskManager instance;

    private IActivityTaskManagerExpose(IActivityTaskManager instance) {
        this.instance = instance;
    }

    public static IActivityTaskManagerExpose box(IActivityTaskManager instance) {
        return new IActivityTaskManagerExpose(instance);
    }


    private static boolean isUseSetPauseAdvancedWithUserLeaving() {
        try {
            // getDeclaredMethod throws NoSuchMethodException instead of returning null when the
            // method is absent, so a missing method lands in the catch and yields false.
            Method setPauseAdvancedWithUserLeaving = IActivityTaskManager.class.getDeclaredMethod(
                    "setPauseAdvancedWithUserLeaving", new Class[] {int[].class, boolean.class});
            boolean isUseSetPauseAdvancedWithUserLeaving =
                    setPauseAdvancedWithUserLeaving != null;
            Log.d("IActivityTaskManagerExpose",
                    "isUseSetPauseAdvancedWithUserLeaving = "
                            + isUseSetPauseAdvancedWithUserLeaving);
            return isUseSetPauseAdvancedWithUserLeaving;
        } catch (Exception e) {
            Log.e("IActivityTaskManagerExpose",
                    "isUseSetPauseAdvancedWithUserLeaving , " + e);
            return false;
        }
    }

    /**
     * If the two-argument variant is missing, sendUserLeaveHint is ignored:
     * invokeSetPauseAdvanced(new int[]{42}, true) becomes setPauseAdvanced(new int[]{42}).
     */
    public void invokeSetPauseAdvanced(int[] runningTaskIds, boolean sendUserLeaveHint) {
        if (IS_USE_SET_PAUSE_ADVANCED_WITH_USER_LEAVING) {
            setPauseAdvancedWithUserLeaving(runningTaskIds, sendUserLeaveHint);
        } else {
            setPauseAdvanced(runningTaskIds);
        }
    }

    private void setPauseAdvancedWithUserLeaving(int[] runningTaskIds, boolean sendUserLeaveHint) {
        // The log reads runningTaskIds[0], so an empty array throws here before the reflective
        // call is made.
        Log.d("IActivityTaskManagerExpose", "setPauseAdvancedWithUserLeaving"
                + " runningTaskIds = " + runningTaskIds[0]
                + ", sendUserLeaveHint = " + sendUserLeaveHint);
        ReflectUtils.callObjectMethod(instance, void.class,
                "setPauseAdvancedWithUserLeaving", new Class[] {int[].class, boolean.class},
                runningTaskIds, sendUserLeaveHint);
    }

    private void setPauseAdvanced(int[] runningTaskIds) {
        // As above, the log reads the first element, so runningTaskIds must hold at least one id.
        Log.d("IActivityTaskManagerExpose", "setPauseAdvanced"
                + " runningTaskIds = " + runningTaskIds[0]);

        ReflectUtils.callObjectMethod(instance, void.class,
                "setPauseAdvanced", new Class[] {int[].class}, runningTaskIds);
    }

    public void unSetPauseAdvanced(boolean resume) {
        Log.d("IActivityTaskManagerExpose", "unSetPauseAdvanced"
                + " resume = " + resume);
        ReflectUtils.callObjectMethod(instance, void.class, "unSetPauseAdvanced",
                new Class[]{boolean.class}, resume);
    }
}
