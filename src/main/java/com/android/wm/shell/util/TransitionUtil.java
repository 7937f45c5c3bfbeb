/*
 * Utility methods that classify shell transition changes and turn them into animation targets. The
 * predicates read a change's mode, flags, task info and bounds, and some read framework values
 * through reflection. On the main path, newTarget calls createLeash, which picks a root surface
 * and then either reuses a cached container leash or builds a new one. setupLeash then positions
 * that leash and assigns its layer and alpha. Finally a RemoteAnimationTarget is built
 * reflectively from the change. Cached leashes live in the caller's
 * WindowTransitionCallbackHelper, keyed by task component and id. The reorder helpers queue
 * window-container and finish-transaction work after an animation.
 */
package com.android.wm.shell.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;

import com.android.hideapi.SurfaceControlExpose;
import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper;
import com.miui.launcher.utils.ConfigurationUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;
import com.miui.launcher.utils.SystemProperties;

import java.util.function.Predicate;

import miui.content.res.ConfigurationExpose;

public class TransitionUtil {

    private final static String TAG = "TransitionUtil";

    /**
     * Local values compared against Change.getMode() and TransitionInfo.getType(); the switch
     * statements below need them to be compile-time constants.
     */
    private static final int TRANSIT_NONE = 0;
    private static final int TRANSIT_OPEN = 1;
    private static final int TRANSIT_CLOSE = 2;
    private static final int TRANSIT_TO_FRONT = 3;
    private static final int TRANSIT_TO_BACK = 4;

    /**
     * Single-bit flags tested with hasFlags() or masked against getFlags(). FLAG_IS_ELEMENT is
     * Integer.MIN_VALUE, so it is the sign bit alone.
     */
    private static final int FLAG_IS_WALLPAPER = 2;
    private static final int FLAG_TRANSLUCENT = 4;
    private static final int FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT = 8;
    private static final int FLAG_IS_DISPLAY = 32;
    private static final int FLAG_IN_TASK_WITH_EMBEDDED_ACTIVITY = 512;
    private static final int FLAG_WILL_IME_SHOWN = 0x800;
    private static final int FLAG_MOVED_TO_TOP = 1048576;
    private static final int FLAG_IS_ELEMENT = Integer.MIN_VALUE;

    /**
     * Activity types compared with values read from task info; a change without task info never
     * matches any of them.
     */
    private static final int ACTIVITY_TYPE_STANDARD = 1;
    private static final int ACTIVITY_TYPE_HOME = 2;
    private static final int ACTIVITY_TYPE_RECENTS = 3;

    // Window type of the dock divider.
    private static final int TYPE_DOCK_DIVIDER = 2034;

    /**
     * @return {@code true} if the change carries the element flag.
     */
    public static boolean isElementType(TransitionInfo.Change change) {
        // Element changes bypass the task checks in LeafTaskFilter, get their own leash path in
        // createLeash, and are marked as elements in newTargetObject.
        return change.hasFlags(FLAG_IS_ELEMENT);
    }

    /**
     * A change counts as closing if its mode is close or to-back, or if it is in mode 6 and its
     * moved-to-top flag is clear while its requested visibility reads false.
     */
    public static boolean isClosingType(TransitionInfo.Change change) {
        int changeMode = change.getMode();
        if (changeMode == TRANSIT_CLOSE || changeMode == TRANSIT_TO_BACK || isChangeModeClosing(change)) {
            return true;
        }
        return false;
    }

    /**
     * The transition type alone can decide this. For example, TRANSIT_TO_FRONT returns true even
     * for a change whose own mode is close. Otherwise only the mode-6 visibility test is used.
     */
    public static boolean isOpeningType(int type, TransitionInfo.Change change) {
        if (isOpeningType(type)) {
            return true;
        }

        if (isChangeModeOpening(change)) {
            return true;
        }

        return false;
    }

    /**
     * Accepts open and to-front, plus two further type values that have no named constant here.
     */
    private static boolean isOpeningType(int type) {
        if (type == TRANSIT_OPEN || type == 2147483644 || type == TRANSIT_TO_FRONT
                || type == 20) {
            return true;
        }
        return false;
    }

    /**
     * A change in mode 6 counts as opening only when its moved-to-top flag is set or its requested
     * visibility reads true. Any other mode is left to the callers' mode checks.
     */
    public static boolean isChangeModeOpening(TransitionInfo.Change change) {
        if (change.getMode() == TRANSIT_CHANGE_MODE_MIUI && isVisibleRequestOrHasMoveToTopFlag(change)) {
            return true;
        }
        return false;
    }

    public static boolean isChangeModeClosing(TransitionInfo.Change change) {

        // This is not the exact negation of isChangeModeOpening: a mode-6 change whose visibility
        // cannot be read is neither opening nor closing, and newModeToLegacyMode then maps it to
        // MODE_CHANGING.
        if (change.getMode() == TRANSIT_CHANGE_MODE_MIUI && isNotVisibleRequestAndNotHasMoveToTopFlag(change)) {
            return true;
        }
        return false;
    }

    /**
     * Mode value 6. For a change in this mode, opening or closing is decided from the moved-to-top
     * flag and the requested visibility, not from the mode.
     */
    private static final int TRANSIT_CHANGE_MODE_MIUI = 6;

    /**
     * Returns true only when the requested visibility could be read and equals pre. If reflection
     * returns null, both pre == true and pre == false give false.
     */
    public static boolean checkVisibleRequestValue(TransitionInfo.Change change, boolean pre) {
        Boolean isVisibleRequested;
        // On newer SDKs the value is reached through a nested object fetched by a reflective
        // getter; if that getter returns null, the visibility counts as unknown.
        if (SdkVersion.ATLEAST_W) {
            Object miuiChange = ReflectUtils.callObjectMethod(change, Object.class, "getMiuiChange", new Class[0]);
            isVisibleRequested = miuiChange != null
                    ? ReflectUtils.callObjectMethod(miuiChange, boolean.class, "isVisibleRequested", new Class[0])
                    : null;
        } else {
            isVisibleRequested = ReflectUtils.callObjectMethod(change,
                    boolean.class,
                    "isVisibleRequested", new Class[0]);
        }

        return isVisibleRequested != null && isVisibleRequested == pre;
    }

    public static boolean isVisibleRequestOrHasMoveToTopFlag(TransitionInfo.Change change) {
        // The flag is checked first, so a moved-to-top change is opening even when its requested
        // visibility reads false.
        return change.hasFlags(FLAG_MOVED_TO_TOP) || checkVisibleRequestValue(change, true);
    }

    public static boolean isNotVisibleRequestAndNotHasMoveToTopFlag(TransitionInfo.Change change) {
        // Both conditions must hold: any change with the moved-to-top flag set is excluded,
        // whatever visibility it requests.
        return !change.hasFlags(
                FLAG_MOVED_TO_TOP) && checkVisibleRequestValue(change, false);
    }

    /**
     * Unlike isOpeningType(int, Change), this looks only at the change's own mode and never at the
     * transition type.
     */
    public static boolean isChangeOpen(TransitionInfo.Change change) {
        if (change.getMode() == TRANSIT_OPEN || change.getMode() == TRANSIT_TO_FRONT
                || isChangeModeOpening(change)) {
            return true;
        }
        return false;
    }

    /**
     * Flag of the split divider bar change, read from {@code TransitionInfo.FLAG_FIRST_CUSTOM}.
     */
    public static final int FLAG_IS_DIVIDER_BAR = getDividerBarFlag();

    /**
     * Resolved once at class load. If the field cannot be read, the method logs a warning and uses
     * 0 instead of failing class initialization.
     */
    private static int getDividerBarFlag() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(
                ReflectUtils.getClass("android.window.TransitionInfo"), "FLAG_FIRST_CUSTOM",
                int.class);
        if (value != null) {
            return value;
        }
        Log.w(TAG, "getDividerBarFlag: return null from reflection, use default value 0");
        return 0;
    }

    /**
     * Read by reflection at class load, with the same logged fallback to 0 as the divider flag.
     */
    public static final int FLAG_TRANSIT_IN_SOSC = getTransitInSoscFlag();

    private static int getTransitInSoscFlag() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(
                ReflectUtils.getClass("android.window.TransitionInfo"), "FLAG_TRANSIT_IN_SOSC",
                int.class);
        if (value != null) {
            return value;
        }
        Log.w(TAG, "getTransitInSoscFlag: return null from reflection, use default value 0");
        return 0;
    }

    /**
     * Static fields initialize in textual order, so this calls the getter defined further down
     * while the class is being loaded.
     */
    public static final int FLAG_IS_DIVIDER_BAR_BACKGROUND = getDividerBarBackgroundFlag();
    /**
     * Read once at class load. When true, newTargetObject passes the change's corner radius to
     * every target, not just to element targets.
     */
    public static final boolean IS_SUPPORT_DYNAMIC_ISLAND = SystemProperties.getBoolean(
            "persist.sys.feature.island", false);

    /**
     * Scans from the last change to the first and stops at the first mode-6 change that carries
     * the display flag.
     */
    public static boolean hasDisplayChange(TransitionInfoExpose info) {
        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            TransitionInfoExpose.ChangeExpose change = (TransitionInfoExpose.ChangeExpose) info.getChanges().get(i);
            if (change.getMode() == TRANSIT_CHANGE_MODE_MIUI && change.hasFlags(FLAG_IS_DISPLAY)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWallpaper(TransitionInfo.Change change) {
        TransitionInfoExpose.ChangeExpose changeExpose = TransitionInfoExpose.ChangeExpose.box(change);
        // A wallpaper change has no task info, has the wallpaper flag, and is not inside a task
        // with embedded activities.
        return changeExpose.getTaskInfo() == null
                && changeExpose.hasFlags(FLAG_IS_WALLPAPER)
                && !changeExpose.hasFlags(FLAG_IN_TASK_WITH_EMBEDDED_ACTIVITY);
    }

    public static boolean isNonApp(TransitionInfo.Change change) {
        TransitionInfoExpose.ChangeExpose changeExpose = TransitionInfoExpose.ChangeExpose.box(change);
        // Matches changes that have no task info and are none of: wallpaper, embedded-activity, or
        // element. The divider bar and its background are filtered out of this set.
        return changeExpose.getTaskInfo() == null
                && !changeExpose.hasFlags(FLAG_IS_WALLPAPER)
                && !changeExpose.hasFlags(FLAG_IN_TASK_WITH_EMBEDDED_ACTIVITY)
                && !changeExpose.hasFlags(FLAG_IS_ELEMENT);
    }

    public static boolean isDividerBar(TransitionInfoExpose.ChangeExpose change) {
        // Without the reflected flag the only check left would be isNonApp, so both conditions are
        // needed.
        return isNonApp(change.unbox()) && change.hasFlags(FLAG_IS_DIVIDER_BAR);
    }

    public static boolean isOrderOnly(TransitionInfoExpose.ChangeExpose change) {
        // Requires mode 6 with the moved-to-top bit plus at least one other flag bit, since flags
        // that equal that bit alone are rejected. Start and end bounds must also match, and the
        // last parent must be missing or equal to the current parent.
        return change.getMode() == TRANSIT_CHANGE_MODE_MIUI
                && (change.getFlags() & FLAG_MOVED_TO_TOP) != 0
                && change.getFlags() != FLAG_MOVED_TO_TOP
                && change.getStartAbsBounds().equals(change.getEndAbsBounds())
                && (change.getLastParent() == null || change.getLastParent().equals(change.getParent()));
    }

    public static boolean isHome(TransitionInfoExpose.ChangeExpose change) {
        // Same test as the overload below, applied to the wrapped change type.
        return change.getTaskInfo() != null
                && ConfigurationUtils.getActivityTypeFromTaskInfo(change.getTaskInfo())
                == ACTIVITY_TYPE_HOME;
    }

    public static boolean isHome(TransitionInfo.Change change) {
        return change.getTaskInfo() != null
                && ConfigurationUtils.getActivityTypeFromTaskInfo(change.getTaskInfo())
                == ACTIVITY_TYPE_HOME;
    }

    public static boolean isAppType(TransitionInfo.Change change) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();

        // -1 stands for a change with no task info, so such a change is never counted as a
        // standard app.
        int taskAppType =
                taskInfo != null ? ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo) :
                        -1;
        return taskAppType == ACTIVITY_TYPE_STANDARD;
    }

    public static boolean isAppSelfOpen(TransitionInfo transitionInfo) {
        // Applies only to transitions with exactly two changes. Changes that are not
        // standard-activity tasks are skipped, so one app change alone cannot match.
        if (transitionInfo.getChanges().size() != 2) {
            return false;
        }
        boolean isAppOpen = false;   // 一个应用打开
        boolean isAppToBack = false;  // 一个应用关闭
        String appOpenPackageName = null;
        String appToBackPackageName = null;
        for (TransitionInfo.Change change : transitionInfo.getChanges()) {
            if (!isAppType(change)) {
                continue;
            }
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            int changeMode = change.getMode();
            switch (changeMode) {
                case TRANSIT_CLOSE:
                case TRANSIT_TO_BACK:
                    isAppToBack = true;
                    appToBackPackageName = ActivityManagerWrapper.getInstance().getPackageNameFromTaskInfo(taskInfo);
                    break;
                case TRANSIT_OPEN:
                case TRANSIT_TO_FRONT:
                    isAppOpen = true;
                    appOpenPackageName = ActivityManagerWrapper.getInstance().getPackageNameFromTaskInfo(taskInfo);
                    break;
                default:
                    break;
            }
        }
        // Both package names stay null if no change reached the matching case, but then one of the
        // two booleans is false, so the result is still false.
        boolean isSamePackageName = TextUtils.equals(appToBackPackageName, appOpenPackageName);
        Log.i(TAG, "isAppToBack=" + isAppToBack + "   " + "isAppOpen=" + isAppOpen + "   " +
                "appToBackPackageName=" + appToBackPackageName + "   " + "appOpenPackageName=" +
                appOpenPackageName + "   " + "isSamePackageName=" + isSamePackageName);
        // True only when one standard app leaves (close or to-back) and one enters (open or
        // to-front) with the same package. For example, two tasks of the same package swapping
        // front and back match.
        return isAppToBack && isAppOpen && isSamePackageName;
    }

    /**
     * Keeps element changes and leaf, non-freeform tasks; parents of already seen tasks are skipped.
     */
    public static class LeafTaskFilter implements Predicate<TransitionInfo.Change> {

        /**
         * Task ids that are parents of tasks already seen by this filter.
         */
        private final SparseBooleanArray mChildTaskTargets = new SparseBooleanArray();

        /**
         * State carries over between calls, so one instance must be used for a single pass over a
         * transition's changes and not shared across transitions.
         */
        @Override
        public boolean test(TransitionInfo.Change change) {
            if (TransitionUtil.isElementType(change)) {
                return true;
            }
            final ActivityManager.RunningTaskInfo taskInfo =
                    TransitionInfoExpose.ChangeExpose.box(change).getTaskInfo();
            if (taskInfo == null) {
                return false;
            }

            // mark the parent so that it is skipped later.
            final boolean altered = mChildTaskTargets.get(taskInfo.taskId);
            if (ActivityManagerWrapper.getInstance().hasParentTaskFromTaskInfo(taskInfo)) {
                final int parentTaskId =
                        ActivityManagerWrapper.getInstance().getParentTaskId(taskInfo);
                mChildTaskTargets.put(parentTaskId, true);
            }
            if (altered) {
                return false;
            }

            // Leaf tasks in freeform mode are rejected as well.
            return !ActivityManagerWrapper.getInstance().isInFreeformMode(taskInfo);
        }
    }

    /**
     * Decides the result by priority. First, a translucent app opening plus an opaque app closing
     * with home coming to front gives true. Next, a home task present gives the inverse of home
     * opening. Next, animation options from the home package use the inverse of the transition
     * type. Next, a recents task accepted by isMiLauncher gives the inverse of its opening.
     * Otherwise the result is whether the transition type is an opening type.
     */
    public static boolean isAppOpening(TransitionInfo info) {
        TransitionInfo.Change homeChange = null;
        int homeChangeMode = -1;
        String launcherPackageName = null;
        TransitionInfo.Change launcherChange = null;
        int launcherChangeMode = -1;
        boolean isAppOpen = false;
        boolean isAppClose = false;
        TransitionInfo.AnimationOptions animationOptions = null;

        for (int i = 0; i < info.getChanges().size(); ++i) {
            TransitionInfo.Change change = info.getChanges().get(i);
            int changeMode = change.getMode();
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            if (taskInfo != null && ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo)
                    == ACTIVITY_TYPE_HOME) {
                homeChange = change;
                homeChangeMode = changeMode;
            } else if (taskInfo != null
                    && ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo)
                    == ACTIVITY_TYPE_RECENTS) {
                launcherPackageName = getPackageNameFromBaseIntent(taskInfo);
                launcherChange = change;
                launcherChangeMode = changeMode;
            } else {
                // These flags only collect changes that are neither home nor recents tasks. The
                // open side must be translucent and the close side must not be.
                isAppOpen = isAppOpen || ((changeMode == TRANSIT_OPEN || changeMode == TRANSIT_TO_FRONT)
                        && change.hasFlags(FLAG_TRANSLUCENT));
                isAppClose = isAppClose || (changeMode == TRANSIT_CLOSE && !change.hasFlags(
                        FLAG_TRANSLUCENT));
            }
            // On newer SDKs the options are overwritten on every pass, so the last change's
            // options are used, even when they are null.
            if (Utilities.atLeastAndroidW()) {
                animationOptions = change.getAnimationOptions();
            }
        }
        // homeChangeMode holds the mode of the last home change seen, and stays -1 when there was
        // none.
        if (isAppOpen && isAppClose && homeChangeMode == TRANSIT_TO_FRONT) {
            return true;
        }
        if (homeChange != null) {
            return !isOpeningType(homeChangeMode, homeChange);
        }

        // Before that SDK level the options come from the transition itself instead of from a
        // change.
        if (!Utilities.atLeastAndroidW()) {
            animationOptions = info.getAnimationOptions();
        }
        if (animationOptions != null
                && TextUtils.equals("com.miui.home", animationOptions.getPackageName())) {
            return !isOpeningType(info.getType());
        }

        if (launcherChange != null && Utilities.isMiLauncher(launcherPackageName)) {
            return !isOpeningType(launcherChangeMode, launcherChange);
        }

        return isOpeningType(info.getType());
    }

    /**
     * Maps a ratio to a snap position by thresholds. For example, 0.1 gives 4 on newer SDKs and 3
     * otherwise, 0.3 gives 0, 0.5 gives 1, 0.7 gives 2, and 0.9 gives 3 on newer SDKs and 4
     * otherwise. The exact values 0.2 and 0.4 give 0, and 0.6 gives 1.
     */
    public static int mapSplitRationToSnapPosition(float splitRatio) {
        if (splitRatio < 0.2) {
            return Utilities.atLeastAndroidW() ? 4 : 3;
        }
        if (splitRatio > 0.8) {
            return Utilities.atLeastAndroidW() ? 3 : 4;
        }
        if (splitRatio < 0.4) {
            return 0;
        }
        if (splitRatio > 0.6) {
            return 2;
        }
        return 1;
    }

    private static int getDividerBarBackgroundFlag() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(
                ReflectUtils.getClass("android.window.TransitionInfo"),
                "FLAG_IS_DIVIDER_BAR_BACKGROUND", int.class);
        if (value != null) {
            return value;
        }
        Log.w(TAG, "getDividerBarBackgroundFlag: return null from reflection, use default value 0");
        return 0;
    }

    public static boolean isDividerBarBackground(TransitionInfoExpose.ChangeExpose change) {
        // Also needs the split-screen controller to report support for a divider background;
        // without it, the change is handled like any other non-app change.
        return isNonApp(change.unbox())
                && change.hasFlags(FLAG_IS_DIVIDER_BAR_BACKGROUND)
                && SoscSplitScreenController.getInstance().isSupportForDividerBg();
    }

    public static boolean isDividerBarOrBackground(TransitionInfoExpose.ChangeExpose change) {
        return isDividerBar(change) || isDividerBarBackground(change);
    }

    /**
     * True if any change starts wider than it is tall. For example, start bounds of 2400x1080
     * match. Empty start bounds are ignored, and so is a square shape.
     */
    public static boolean hasHorizontalChange(TransitionInfoExpose info) {
        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            TransitionInfoExpose.ChangeExpose change = (TransitionInfoExpose.ChangeExpose) info.getChanges().get(i);
            Rect startBounds = change.getStartAbsBounds();
            if (!startBounds.isEmpty() && startBounds.width() > startBounds.height()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the base intent's component package, or the initial empty string when task info, the
     * intent, the component or the package is missing.
     */
    private static String getPackageNameFromBaseIntent(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return "";
        }
        Intent intent = taskInfo.baseIntent;
        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                String pkg = componentName.getPackageName();
                if (!TextUtils.isEmpty(pkg)) {
                    return pkg;
                }
            }
        }
        return "";
    }

    /**
     * Checks only the two plain modes, unlike the Change overload, which also applies the mode-6
     * visibility test.
     */
    public static boolean isClosingType(int mode) {
        return mode == TRANSIT_CLOSE || mode == TRANSIT_TO_BACK;
    }

    @SuppressLint("NewApi")
    private static void setupLeash(SurfaceControl leash, TransitionInfo.Change change,
            int order, TransitionInfo info, SurfaceControl.Transaction t,
            boolean setLeashBasedOnAnimProperties) {
        TransitionInfoExpose transitionInfo = TransitionInfoExpose.box(info);
        TransitionInfoExpose.ChangeExpose changeInfo = TransitionInfoExpose.ChangeExpose.box(change);
        // Recomputed from the whole transition on each call, so every change of one transition
        // sees the same value.
        boolean isAppOpening = isAppOpening(info);
        Log.i(TAG, "setupLeash isAppOpening = " + isAppOpening);

        // Callers pass changeCount - order here, so layer equals the caller's original order. For
        // example, with 3 changes and order 1, the value passed in is 2 and layer is 1.
        final int layer = transitionInfo.getChanges().size() - order;
        final int mode = changeInfo.getMode();

        int rootIdx = rootIndexFor(changeInfo, transitionInfo);
        // Only newly built leashes are positioned; a reused leash keeps its earlier position. Open
        // changes use the end bounds and others the start bounds, both shifted by the offset of
        // the root chosen for the change's display.
        if (setLeashBasedOnAnimProperties) {
            Rect bounds;
            if (mode == TRANSIT_OPEN) {
                bounds = changeInfo.getEndAbsBounds();
            } else {
                bounds = changeInfo.getStartAbsBounds();
            }

            t.setPosition(leash, bounds.left - transitionInfo.getRoot(rootIdx).getOffset().x,
                    bounds.top - transitionInfo.getRoot(rootIdx).getOffset().y);
        }

        // The divider bar is forced to the origin and to the top-most layer, and starts
        // transparent when it is opening.
        if (isDividerBar(changeInfo)) {
            if (TransitionUtil.isOpeningType(mode, change)) {
                t.setAlpha(leash, 0);
            }
            t.setPosition(leash, 0, 0);
            Log.i(TAG, "setLayer leash1 = " + leash + ", layer = " + Integer.MAX_VALUE);
            t.setLayer(leash, Integer.MAX_VALUE);
        } else if (isDividerBarBackground(changeInfo)) {
            if (TransitionUtil.isOpeningType(mode) || (isAppOpening && mode == TRANSIT_TO_BACK)) {
                t.setAlpha(leash, 0);
            }
            return;
        } else {
            // Wallpaper layers are always below zero. With 3 changes, an opening wallpaper at
            // layer 1 gets -2, and a closing one with order 2 gets -5.
            if ((changeInfo.getFlags() & FLAG_IS_WALLPAPER) != 0) {
                // Wallpapers are placed below the other changes.
                if (mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT) {
                    Log.i(TAG, "setLayer leash2 = " + leash + ", layer = " + (layer - transitionInfo.getChanges().size()));
                    t.setLayer(leash, layer - transitionInfo.getChanges().size());
                } else {
                    Log.i(TAG, "setLayer leash3 = " + leash + ", layer = " + (-transitionInfo.getChanges().size() - order));
                    t.setLayer(leash, -transitionInfo.getChanges().size() - order);
                }
            } else if (isOpeningType(mode, change)) {
                // When an app is opening, entering changes are lifted above all others (layer +
                // count) and start at alpha 0, unless they receive a transferred starting window.
                // Element changes are then given their start geometry.
                if (isAppOpening) {
                    Log.i(TAG, "setLayer leash4 = " + leash + ", layer = " + (layer + transitionInfo.getChanges().size()));
                    t.setLayer(leash, layer + transitionInfo.getChanges().size());
                    if ((changeInfo.getFlags() & FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT) == 0) {
                        t.setAlpha(leash, 0);
                    }
                    setupElementLeash(change, t, leash);
                } else {
                    Log.i(TAG, "setLayer leash5 = " + leash + ", layer = " + (layer - 1));
                    t.setLayer(leash, layer - 1);
                }
            } else if (isClosingType(change)) {
                if (isAppOpening) {
                    Log.i(TAG, "setLayer leash6 = " + leash + ", layer = " + layer);
                    t.setLayer(leash, layer);
                } else {
                    // Element changes take order equal to the count, so they land at layer count,
                    // the lowest value this branch can produce. Other changes get 2*count - order,
                    // for example 3*2 - 1 = 5.
                    if (isElementType(change)) {
                        order = transitionInfo.getChanges().size();
                    }
                    Log.i(TAG, "setLayer leash7 = " + leash + ", layer = "
                            + (transitionInfo.getChanges().size() - order + transitionInfo.getChanges().size()));
                    t.setLayer(leash, transitionInfo.getChanges().size() - order + transitionInfo.getChanges().size());
                }
            } else {
                // Changes that are neither opening nor closing go above everything, at layer +
                // count.
                Log.i(TAG, "setLayer leash8 = " + leash + ", layer = " + (layer + transitionInfo.getChanges().size()));
                t.setLayer(leash, layer + transitionInfo.getChanges().size());
            }
        }
    }

    /**
     * Shows an element at its start geometry: the leash is cropped to the end width and the start
     * aspect ratio, then scaled down to the start width. Both bounds must be non-empty, which also
     * keeps the division by the widths from being a division by zero.
     */
    private static void setupElementLeash(TransitionInfo.Change changeInfo, SurfaceControl.Transaction t, SurfaceControl leash) {
        if (!isElementType(changeInfo)) {
            return;
        }
        if (changeInfo.getStartAbsBounds().isEmpty() || changeInfo.getEndAbsBounds().isEmpty()) {
            return;
        }
        final Rect startBounds = changeInfo.getStartAbsBounds();
        int endWidth = changeInfo.getEndAbsBounds().width();
        // Integer math, so the height is truncated. For example, start 200x400 and end width 1000
        // give endHeight 400*1000/200 = 2000 and scale 200/1000 = 0.2.
        int endHeight = startBounds.height() * endWidth / startBounds.width();
        float scale = startBounds.width() * 1.0f / endWidth;
        setCrop(t, leash, new Rect(0, 0, endWidth, endHeight));
        setScale(t, leash, scale, scale);
        t.setPosition(leash, startBounds.left, startBounds.top);
        // The radius is divided by the scale so it looks unchanged after scaling. With scale 0.2,
        // radius r is set to 5r and appears as r.
        t.setCornerRadius(leash, getCornerRadius(changeInfo) / scale);
        t.setAlpha(leash, 1.0f);
    }

    /**
     * Returns 0 when the reflective call yields null.
     */
    private static float getCornerRadius(TransitionInfo.Change changeInfo) {
        Object value = ReflectUtils.invokeObject(
                TransitionInfo.Change.class, changeInfo, "getCornerRadius", float.class, new Class[0]);
        return (value != null ? (float) value : 0.0f);
    }

    /**
     * Called reflectively, so a failed lookup returns whatever ReflectUtils gives back; callers
     * here ignore the return value.
     */
    private static SurfaceControl.Transaction setScale(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, float x, float y) {
        return (SurfaceControl.Transaction) ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction,
                "setScale",
                SurfaceControl.Transaction.class,
                new Class[]{SurfaceControl.class, float.class,
                        float.class}, new Object[]{surfaceControl, x, y});
    }

    private static SurfaceControl.Transaction setCrop(SurfaceControl.Transaction transaction, SurfaceControl x, Rect y) {
        return (SurfaceControl.Transaction) ReflectUtils.invokeObject(
                SurfaceControl.Transaction.class, transaction, "setCrop",
                SurfaceControl.Transaction.class,
                new Class[]{SurfaceControl.class, Rect.class}, new Object[]{x, y});
    }

    /**
     * Returns the leash the animation should drive. Wallpapers with a parent keep their own leash,
     * element changes are reparented straight under the root, and every other change gets wrapped
     * in a container leash, taken from the helper's cache or built new.
     */
    @SuppressLint("NewApi")
    private static SurfaceControl createLeash(TransitionInfo info, TransitionInfo.Change change,
            int order, SurfaceControl.Transaction t, boolean useCache, WindowTransitionCallbackHelper helper) {
        TransitionInfoExpose transitionInfo = TransitionInfoExpose.box(info);
        TransitionInfoExpose.ChangeExpose changeInfo = TransitionInfoExpose.ChangeExpose.box(change);
        final SurfaceControl leash = changeInfo.getLeash();
        if (changeInfo.getParent() != null && (changeInfo.getFlags() & FLAG_IS_WALLPAPER) != 0) {
            // Wallpapers are handled specially
            return leash;
        }

        // The root comes from the helper if it has one, and otherwise from the transition root of
        // the change's display.
        SurfaceControl rootLeash = getRootLeash(transitionInfo, changeInfo, helper);
        String key = "";
        t.show(rootLeash);
        Log.i(TAG, "rootLeash = " + rootLeash);

        //构建element leash
        if (isElementType(change)) {
            return createElementLeash(info, change, order, t, transitionInfo, rootLeash, leash);
        }

        SurfaceControl changeLeash = null;
        if (useCache) {
            // The key is "wallpaper" or "component#taskId". A change with no task info or intent
            // throws here, and the error is logged while the initial key is kept.
            try {
                key = isWallpaper(change)
                        ? "wallpaper"
                        : change.getTaskInfo().baseIntent.getComponent().toString() + "#"
                                + change.getTaskInfo().taskId;
                Log.d(TAG, "get key :" + key);
            } catch (Exception e) {
                Log.e(TAG, "get key fail", e);
            }
            if (helper != null) {
                changeLeash = helper.getLeashFromCache(key);
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                // When nothing is cached, the helper's open leash is borrowed for a task it
                // already tracks. The assignment runs inside the condition, so an invalid open
                // leash is still stored and then rebuilt by the validity check below.
                if (changeLeash == null
                        && taskInfo != null
                        && helper.containsTaskId(taskInfo.taskId)
                        && (changeLeash = helper.getOpenLeash()) != null
                        && changeLeash.isValid()) {
                    Log.i(
                            TAG,
                            "reuse openLeash");
                }
                // When the helper has a root, this replaces the root taken earlier. Only a newly
                // built leash is parented to it; the root shown above stays the one chosen before.
                if (helper.getRoot() != null) {
                    rootLeash = helper.getRoot();
                }
            }
        }
        final SurfaceControl taskSurfaceControl = changeLeash;
        // Check if surface has been released.
        boolean isInvalido;
        // True when no leash was found or the found one has already been released.
        isInvalido = !(taskSurfaceControl != null && taskSurfaceControl.isValid());
        if (isInvalido) {
            if (helper != null) {
                // The stale entry is dropped before a new leash is built, so it is never returned
                // again for this key.
                helper.removeLeashFromCache(key);
            }
            // A named container layer, parented to the root and built visible, that holds the
            // change's own leash.
            SurfaceControl.Builder builder = SurfaceControlExpose.BuilderExpose.box(
                    new SurfaceControl.Builder().setName("TL_" + leash.toString() + "_transition-leash")).setContainerLayer().unbox();
            builder.setParent(rootLeash);
            setHidden(builder, false);
            changeLeash = builder.build();
            // Cache-backed leashes are stored under the key; without the cache, the leash is kept
            // only through the helper's temporary store.
            if (helper != null) {
                if (useCache) {
                    helper.saveLeash(key, changeLeash);
                } else {
                    helper.tempSaveLeash(changeLeash);
                }
            }
            setupLeash(changeLeash, change, transitionInfo.getChanges().size() - order, info, t,
                    true /* setLeashBasedOnAnimProperties */);
        } else {
            Log.i(TAG, "get reuse leash = " + changeLeash + ", key = " + key);
            setupLeash(changeLeash, change, transitionInfo.getChanges().size() - order, info, t,
                    false /* setLeashBasedOnAnimProperties */);
        }
        // The change's own leash is moved into the container and made fully visible; position,
        // alpha and layer of the animation are then applied to the container.
        t.reparent(leash, changeLeash);
        t.setAlpha(leash, 1);
        t.show(leash);

        // The divider bar and its background keep their own position; every other change leash
        // sits at the container's origin.
        if (!isDividerBarOrBackground(changeInfo)) {
            t.setPosition(leash, 0, 0); // Reset position
        }

        int mode = changeInfo.getMode();
        // The divider background's container gets the change count as its layer, because
        // setupLeash returned early and set none. In all other cases the inner leash is placed at
        // layer 0 inside its container.
        if ((mode == TRANSIT_TO_FRONT || mode == TRANSIT_NONE || mode == TRANSIT_TO_BACK)
                && isDividerBarBackground(changeInfo)) {
            // 取info里面的change的大小作为layer
            t.setLayer(changeLeash, info.getChanges().size());
        } else {
            t.setLayer(leash, 0);
        }

        return changeLeash;
    }

    /**
     * Even when the helper has a root, the display's root index is not looked up.
     */
    private static SurfaceControl getRootLeash(TransitionInfoExpose transitionInfo,
            TransitionInfoExpose.ChangeExpose changeInfo, WindowTransitionCallbackHelper helper) {
        if (helper != null && helper.getRoot() != null) {
            return helper.getRoot();
        }
        return transitionInfo.getRoot(rootIndexFor(changeInfo, transitionInfo)).getLeash();
    }

    /**
     * No container is made: the change leash itself is set up, reparented to the root and shown.
     * Passing changeCount - order makes setupLeash's layer equal the caller's order.
     */
    private static SurfaceControl createElementLeash(TransitionInfo info, TransitionInfo.Change change, int order, SurfaceControl.Transaction t, TransitionInfoExpose transitionInfo, SurfaceControl rootLeash, SurfaceControl leash) {
        setupLeash(leash, change, transitionInfo.getChanges().size() - order, info, t, false);
        t.reparent(leash, rootLeash);
        t.setAlpha(leash, 1);
        t.show(leash);
        return leash;
    }

    /**
     * When a map is given, it records the change's original leash against the leash that was
     * returned, so the caller can find the surface that was animated.
     */
    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            TransitionInfo info,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap, boolean useCache, WindowTransitionCallbackHelper helper) {
        final SurfaceControl leash = createLeash(info, change, order, t, useCache, helper);

        if (leashMap != null) {
            leashMap.put(TransitionInfoExpose.ChangeExpose.box(change).getLeash(), leash);
        }
        return newTarget(change, order, leash);
    }

    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            SurfaceControl leash) {
        return newTarget(change, order, leash, false);
    }

    /**
     * The divider bar and its background get fixed-form targets. Every other change is built from
     * its task info when present, and with task id -1 and an empty configuration when absent.
     */
    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            SurfaceControl leash, boolean isRecents) {
        TransitionInfoExpose.ChangeExpose changeInfo = TransitionInfoExpose.ChangeExpose.box(change);
        if (isDividerBar(changeInfo)) {
            return getDividerTarget(changeInfo, leash);
        }

        if (isDividerBarBackground(changeInfo)) {
            return getDividerBackgroundTarget(changeInfo, leash);
        }

        final int taskId;
        final boolean isNotInRecents;
        WindowConfiguration windowConfiguration;
        final String packageName;
        ActivityManager.RunningTaskInfo taskInfo = changeInfo.getTaskInfo();
        if (taskInfo != null) {
            taskId = taskInfo.taskId;
            isNotInRecents = !taskInfo.isRunning;
            try {
                windowConfiguration =
                        (WindowConfiguration) ConfigurationExpose.box(taskInfo.configuration).getWindowConfiguration().unbox();
            } catch (Exception e) {
                Log.d(TAG, "unbox get windowConfiguration fail");
                windowConfiguration = new WindowConfiguration();
                ReflectUtils.invokeObject(windowConfiguration.getClass(), windowConfiguration, "setActivityType",
                        void.class, new Class[]{int.class},
                        ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo));
            }

            packageName = ActivityManagerWrapper.getInstance().getPackageNameFromTaskInfo(taskInfo);
        } else {
            taskId = -1;
            isNotInRecents = true;
            windowConfiguration = new WindowConfiguration();
            packageName = null;
        }
        // Keeps the end size but moves it to the relative end offset. For example, end bounds
        // (100,200,600,1200) with offset (0,50) become (0,50,500,1050).
        Rect localBounds = new Rect(changeInfo.getEndAbsBounds());
        localBounds.offsetTo(changeInfo.getEndRelOffset().x, changeInfo.getEndRelOffset().y);
        // Recents targets are always marked translucent. The content insets are an empty rect, and
        // the start leash and position are null.
        RemoteAnimationTarget remoteAnimationTarget = newTargetObject(
                taskId, newModeToLegacyMode(changeInfo), leash,
                isRecents || (changeInfo.getFlags() & FLAG_TRANSLUCENT) != 0,
                null
                , new Rect(0, 0, 0, 0), order, null,
                localBounds, new Rect(changeInfo
                        .getEndAbsBounds()), windowConfiguration, isNotInRecents, null,
                new Rect(changeInfo.getStartAbsBounds()),
                taskInfo, changeInfo.getAllowEnterPip(), -1, packageName, changeInfo
        );
        setWillShowImeOnTarget(remoteAnimationTarget, (changeInfo.getFlags() & FLAG_WILL_IME_SHOWN) != 0);
        // End rotation minus start rotation. For example, 0 to 1 gives 1, and 3 to 0 gives -3.
        setRotationChange(remoteAnimationTarget, changeInfo.getEndRotation() - changeInfo.getStartRotation());
        setBackgroundColor(remoteAnimationTarget, changeInfo.getBackgroundColor());
        return remoteAnimationTarget;
    }

    private static RemoteAnimationTarget getDividerBackgroundTarget(TransitionInfoExpose.ChangeExpose changeInfo, SurfaceControl leash) {
        boolean isTranslucent = false;
        // Has the same layout as getDividerTarget, but passes the background flag instead of the
        // divider window type in the int slot after allowEnterPip.
        return newTargetObject(-1, newModeToLegacyMode(changeInfo), leash, isTranslucent, null,
                null, Integer.MAX_VALUE,
                new Point(0, 0), changeInfo.getStartAbsBounds(), changeInfo.getStartAbsBounds(),
                new WindowConfiguration(), true, null, null, null, false, FLAG_IS_DIVIDER_BAR_BACKGROUND, "", changeInfo
        );
    }

    private static void setWillShowImeOnTarget(RemoteAnimationTarget remoteAnimationTarget, boolean willShowIme) {
        ReflectUtils.invokeObject(RemoteAnimationTarget.class,
                remoteAnimationTarget,
                "setWillShowImeOnTarget",
                void.class,
                new Class[]{boolean.class}, new Object[]{willShowIme}
        );
    }

    private static void setRotationChange(RemoteAnimationTarget remoteAnimationTarget, int rotationChange) {
        ReflectUtils.invokeObject(RemoteAnimationTarget.class,
                remoteAnimationTarget,
                "setRotationChange",
                void.class,
                new Class[]{int.class}, new Object[]{rotationChange}
        );
    }

    /**
     * Writes the field directly by reflection instead of calling a setter.
     */
    private static void setBackgroundColor(RemoteAnimationTarget remoteAnimationTarget, int backgroundColor) {
        ReflectUtils.setValue(remoteAnimationTarget,
                "backgroundColor",
                int.class,
                backgroundColor
        );
    }

    private static RemoteAnimationTarget getDividerTarget(TransitionInfoExpose.ChangeExpose changeInfo, SurfaceControl leash) {
        // Task id -1 and order Integer.MAX_VALUE, with the start bounds used for both local and
        // source bounds and TYPE_DOCK_DIVIDER in the int slot after allowEnterPip.
        return newTargetObject(-1, newModeToLegacyMode(changeInfo), leash, false, null,
                null, Integer.MAX_VALUE,
                new Point(0, 0), changeInfo.getStartAbsBounds(), changeInfo.getStartAbsBounds(),
                new WindowConfiguration(), true, null, null, null, false, TYPE_DOCK_DIVIDER, "", changeInfo
        );
    }

    /**
     * Tries the end display, then the start display, and falls back to root 0 when neither has a
     * root.
     */
    public static int rootIndexFor(TransitionInfoExpose.ChangeExpose change, TransitionInfoExpose info) {
        int ret = info.findRootIndex(change.getEndDisplayId());
        if (ret >= 0) return ret;
        ret = info.findRootIndex(change.getStartDisplayId());
        if (ret >= 0) return ret;
        return 0;
    }

    private static RemoteAnimationTarget newTargetObject(int mTaskId, int mode, SurfaceControl leash,
            boolean isTranslucent, Rect clipRect, Rect contentInsets, int order, Point position, Rect localBounds, Rect sourceContainerBounds, WindowConfiguration windowConfiguration, boolean isNotInRecents, SurfaceControl startLeash, Rect startBounds, ActivityManager.RunningTaskInfo taskInfo, boolean allowEnterPip, int changeFlags, String packageName, TransitionInfoExpose.ChangeExpose changeInfo) {
        boolean isElement = changeInfo.hasFlags(FLAG_IS_ELEMENT);
        // Builds the target through a 20-argument constructor found by reflection. The last two
        // arguments are the element bit and the corner radius, which is 0 unless the island
        // property is on or the change is an element.
        return ReflectUtils.createNewInstance(RemoteAnimationTarget.class,
                new Class[]{int.class, int.class, SurfaceControl.class, boolean.class, Rect.class, Rect.class, int.class, Point.class, Rect.class, Rect.class, WindowConfiguration.class, boolean.class, SurfaceControl.class, Rect.class, ActivityManager.RunningTaskInfo.class, boolean.class, int.class, String.class, boolean.class, float.class},
                new Object[]{mTaskId, mode, leash, isTranslucent, clipRect, contentInsets, order, position, localBounds, sourceContainerBounds, windowConfiguration, isNotInRecents, startLeash, startBounds, taskInfo, allowEnterPip, changeFlags, packageName, isElement, IS_SUPPORT_DYNAMIC_ISLAND || isElement ? changeInfo.getCornerRadius() : 0.0f});
    }

    /**
     * Plain modes map directly. Mode 6 uses the same visibility tests as isChangeModeOpening and
     * isChangeModeClosing, and unknown visibility or any other mode gives MODE_CHANGING.
     */
    private static int newModeToLegacyMode(TransitionInfoExpose.ChangeExpose change) {
        switch (change.getMode()) {
            case TRANSIT_OPEN:
            case TRANSIT_TO_FRONT:
                return RemoteAnimationTarget.MODE_OPENING;
            case TRANSIT_CLOSE:
            case TRANSIT_TO_BACK:
                return RemoteAnimationTarget.MODE_CLOSING;
            // CHANGE_MODE_MIUI
            case 6:
                if (isVisibleRequestOrHasMoveToTopFlag(change.unbox())) {
                    return RemoteAnimationTarget.MODE_OPENING;
                } else if (isNotVisibleRequestAndNotHasMoveToTopFlag(change.unbox())) {
                    return RemoteAnimationTarget.MODE_CLOSING;
                } else {
                    return RemoteAnimationTarget.MODE_CHANGING;
                }
        }
        return RemoteAnimationTarget.MODE_CHANGING;
    }

    /**
     * Invoked by reflection; callers use the builder they already hold and ignore this return
     * value.
     */
    private static SurfaceControl.Builder setHidden(SurfaceControl.Builder builder, boolean hidden) {
        return (SurfaceControl.Builder) ReflectUtils.invokeObject(
                SurfaceControl.Builder.class, builder, "setHidden",
                SurfaceControl.Builder.class, new Class[]{boolean.class}, new Object[]{hidden});
    }

    public static void reorderWindow(TransitionInfo.Change change,
            WindowContainerTransaction wct) {
        // Reorders to the top by default.
        reorderWindow(change, wct, true);
    }

    /**
     * Reorders the change's container and restores the transient order of its task.
     */
    public static void reorderWindow(TransitionInfo.Change change, WindowContainerTransaction wct, boolean top) {
        // A null transaction makes this a no-op.
        if (wct == null) return;
        WindowContainerToken wctToken = change.getContainer();
        // The reorder is queued before the task token lookup, so it stays in the transaction even
        // if the lookup fails.
        wct.reorder(change.getContainer(), top);

        try {
            // Reads the public token field of the task info. Missing task info or a failed field
            // lookup ends up in the catch, which only logs.
            WindowContainerToken taskToken = (WindowContainerToken) ActivityManager.RunningTaskInfo.class.getField("token").get(change.getTaskInfo());
            wct.restoreTransientOrder(taskToken);
            Log.i(TAG, "get WindowContainerToken success wct = " + taskToken
                    + ", wct as binder = " + taskToken.asBinder()
                    + ", container = " + wctToken
                    + ", container as binder = " + wctToken.asBinder());
        } catch (Exception e) {
            Log.e(TAG, "get WindowContainerToken fail", e);
        }
    }

    /**
     * Shows the change's leash when reorderTop is true and hides it otherwise, then passes the
     * transaction to the wrapper with the merge target so it is applied when the transition
     * finishes.
     */
    public static void setVisibilityWhenFinishTransaction(
            TransitionInfo.Change change,
            IBinder mergeTarget,
            SurfaceControl.Transaction t,
            boolean reorderTop) {
        t.setVisibility(change.getLeash(), reorderTop);
        Log.i(TAG, "addToFinishTransaction, info = "
                + change.getTaskInfo() + ", reorderTop = " + reorderTop);
        ActivityManagerWrapper.getInstance().addToFinishTransaction(mergeTarget, t);
    }
}
