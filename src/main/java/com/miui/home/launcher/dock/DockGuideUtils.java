/*
 * Drives a stored sequence of freeform tip views shown through MiuiFreeFormManager for the dock.
 * init() must run first: it checks by reflection whether the framework offers the by-class-name
 * tip call and loads the saved guide stage, and the other methods read these two static fields.
 * The show methods display a tip and advance the stage, handleOutsideTouch removes the current tip
 * and moves on, and updateDockGuideType saves each change to preferences. Traced through the code,
 * stages go 0, 4, 5, 2, 6, 1, and stage 1 shows nothing more.
 */
package com.miui.home.launcher.dock;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.graphics.Rect;
import android.util.Log;

import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.RecentsModel;

import java.lang.reflect.Method;

import miui.app.MiuiFreeFormManager;

public class DockGuideUtils {
    private static final String TAG = "DockGuideUtils";

    /**
     * Stays false until init() runs, so the need checks, removal and touch handling all return
     * early.
     */
    public static boolean sSupportDockGuide;
    private static final String PREF_DOCK_GUIDE_TYPE = "dock_guide_type";
    /**
     * Current guide stage, kept in step with preferences under PREF_DOCK_GUIDE_TYPE; it is 0 until
     * init() or an update runs.
     */
    public static int sGuideType;

    public static void init() {
        sSupportDockGuide = isSupportDockGuide();
        sGuideType = getDockGuideType();
    }

    public static boolean isSupportDockGuide() {
        boolean supportDockGuide = false;
        try {
            int action = MiuiFreeFormManager.ACTION_FULLSCREEN_TO_FREEFORM;
            Class<?> tempClass = void.class;
            Class<?>[] paramTypes = new Class[5];
            Class<?>[] tempParamTypes = {int.class, int.class, int.class, int.class, String.class};
            paramTypes[0] = int.class;
            paramTypes[1] = int.class;
            paramTypes[2] = int.class;
            paramTypes[3] = int.class;
            paramTypes[4] = String.class;
            // Probe whether the framework provides showFreeFormTipViewByClassName(int, int, int, int, String)
            Method method = ReflectUtils.getMethod(MiuiFreeFormManager.class, "showFreeFormTipViewByClassName", ReflectUtils.getMethodSignature(tempClass, tempParamTypes), paramTypes);
            Log.d(TAG, "isSupportDockGuide,method=" + method);
            // A method the lookup cannot find gives null, so null means unsupported; a thrown
            // exception also gives false.
            supportDockGuide = method != null;
        } catch (Exception e) {
            Log.e(TAG, "isSupportDockGuide error", e);
            return false;
        }
        return supportDockGuide;
    }

    public static boolean isNeedShowDockGuide() {
        if (!sSupportDockGuide) {
            return false;
        }
        // Small-window and split-window support are both required; after that, only stages 0 and 4
        // still have a dock tip to show.
        return !SmallWindowConfig.isSupportSmallWindow() || !DeviceConfig.checkIsSupportSplitWindow() ? false : (sGuideType == 0 || sGuideType == 4);
    }

    public static boolean isNeedShowMultipleGuide() {
        // Only stage 2, reached after the second dock tip is dismissed, leads to the multiple-task
        // tip.
        return sSupportDockGuide && SmallWindowConfig.isSupportMultipleTask() && sGuideType == 2;
    }

    public static void showDockGuideOrMultipleGuide(int x, int y) {
        if (isNeedShowDockGuide()) {
            showDockGuideView(x, y);
        } else if (isNeedShowMultipleGuide()) {
            showMultipleGuideView(x, y);
        }
    }

    private static void showMultipleGuideView(int x, int y) {
        // The visible task is fetched on a background executor and passed to the callback; if its
        // top activity lacks multiple-task support, nothing is shown and the stage stays at 2.
        AsyncTaskExecutorHelper.execParallel(ignored -> RecentsModel.getInstance(Application.getInstance()).getVisibleTaskIgnoreHome(), (info) -> {
            if (isSupportMultipleTask(info)) {
                String packageName = info.topActivity.getPackageName();
                showMultipleSmallWindowDockGuideView(modifyGuideOffsetX(packageName, x), y, packageName);
            }
        }, null);
    }

    private static int modifyGuideOffsetX(String packageName, int offsetX) {
        Launcher launcher = Application.getLauncher();
        if (!(launcher == null || launcher.getHotSeats() == null)) {
            HotSeats hotSeats = launcher.getHotSeats();
            if (!(hotSeats == null || hotSeats.getListContent() == null)) {
                Rect iconRect = hotSeats.getListContent().findIconRectWithPackageName(packageName);
                // Shifting by half the width turns left into the icon's horizontal centre, for
                // example left 100 and width 80 give 140; an empty rect keeps the caller's x.
                iconRect.offset(iconRect.width() / 2, 0);
                if (!iconRect.isEmpty()) {
                    offsetX = iconRect.left;
                }
            }
        }
        return offsetX;
    }

    private static boolean isSupportMultipleTask(ActivityManager.RunningTaskInfo info) {
        if (info != null && info.topActivity != null) {
            // Reads the TaskInfo field by reflection; a null result, null info or null top
            // activity all count as unsupported.
            Boolean supportMultipleTask = (Boolean) ReflectUtils.getObjectField(TaskInfo.class, info, "supportMultipleTask", Boolean.TYPE);
            if (supportMultipleTask != null) {
                return supportMultipleTask;
            }
        }
        return false;
    }

    public static void showDockGuideView(int x, int y) {
        // The same check makes this do nothing at any stage other than 0 or 4.
        if (!isNeedShowDockGuide()) {
            return;
        }
        try {
            if (sGuideType == 0) {
                MiuiFreeFormManager.showFreeFormTipView(4, x, y, 16);
                // The stage advances only after the show call returns; if it throws, the stage
                // stays the same and the same tip is tried next time.
                updateDockGuideType(4);
            } else if (sGuideType == 4) {
                MiuiFreeFormManager.showFreeFormTipView(5, x, y, 16);
                updateDockGuideType(5);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to showFreeFormTipView:", e);
        }
    }

    public static void showMultipleSmallWindowDockGuideView(int x, int y, String packageName) {
        try {
            // Unlike showDockGuideView, this checks neither sSupportDockGuide nor the current
            // stage; the stage becomes 6 only if the call succeeds.
            MiuiFreeFormManager.showFreeFormTipViewByClassName(6, x, y, 16, packageName);
            updateDockGuideType(6);
        } catch (Exception e) {
            Log.e(TAG, "failed to showFreeFormTipViewByClassName:", e);
        }
    }

    public static void removeDockGuideView() {
        if (!sSupportDockGuide) {
            return;
        }
        try {
            // The tip id removed is the current stage, so removal must come before the stage
            // changes.
            if (sGuideType == 4 || sGuideType == 5 || sGuideType == 6) {
                MiuiFreeFormManager.removeFreeFormTipView(sGuideType);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to removeFreeFormTipView:", e);
        }
    }

    /**
     * Returns true when a tip was showing and the touch moved the guide on, and false for stages
     * with no visible tip.
     */
    public static boolean handleOutsideTouch(int x, int y) {
        if (!sSupportDockGuide) {
            return false;
        }
        if (sGuideType == 4) {
            removeDockGuideView();
            // At stage 4 this replaces tip 4 with tip 5 and stores stage 5 when small and split
            // windows are supported; otherwise nothing is shown, yet true is still returned.
            showDockGuideView(x, y);
            return true;
        } else if (sGuideType == 5) {
            removeDockGuideView();
            updateDockGuideType(2);
            return true;
        } else if (sGuideType != 6) {
            return false;
        } else {
            removeDockGuideView();
            updateDockGuideType(1);
            return true;
        }
    }

    public static void updateDockGuideType(int type) {
        Log.d(TAG, "updateDockGuideType: type = " + type);
        sGuideType = type;
        // Saving here lets init() restore the stage after a restart.
        PreferenceUtils.putInt(Application.getInstance(), PREF_DOCK_GUIDE_TYPE, sGuideType);
    }

    public static int getDockGuideType() {
        // Defaults to 0, the first stage, when nothing has been stored.
        int type = PreferenceUtils.getInt(Application.getInstance(), PREF_DOCK_GUIDE_TYPE, 0);
        Log.d(TAG, "getDockGuideType: type = " + type);
        return type;
    }
}
