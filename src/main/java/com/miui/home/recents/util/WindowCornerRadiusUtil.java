/*
 * Keeps process-wide pixel radii for window and recents task view corners in static fields, filled
 * by setWindowRadius and read by the static getters and getCornerRadii. On Android T or later with
 * an attached launcher window, the top and bottom radii come from the launcher's root window
 * insets, either at once or after a main-thread delay. Otherwise they come from the framework's
 * rounded corner dimension resources. Both paths fall back to 84, take the smaller radius as the
 * window radius, and then derive the task view radii from app dimensions and the task view scale.
 * Two helpers rewrite a passed CornerRadii in place.
 */
package com.miui.home.recents.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.CornerRadiiMode;
import com.android.systemui.shared.recents.utilities.IWindowCornerRadiusUtil;
import com.miui.home.app.R;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.TouchInteractionService;

/**
 * window corners radius.
 */

public class WindowCornerRadiusUtil implements IWindowCornerRadiusUtil {

    /**
     * Every radius starts at -1, and readers see -1 until setWindowRadius has filled it.
     */
    private static int sTopCornerRadius = -1;
    private static int sBottomCornerRadius = -1;
    private static int sCornerRadius = -1;
    private static int sCornerRadiusInner = -1;
    private static int sTaskViewCornerRadius = -1;
    private static int sTaskViewSmallWindowCornerRadius = -1;

    /**
     * @param context
     * @param isForce when the launcher window is attached, read the radius 2 seconds later on the main thread
     */
    public static void setWindowRadius(Context context, boolean isForce) {
        BaseLauncher launcher = Application.getLauncher();
        final boolean hasLauncherWindow = launcher != null && launcher.isAttachedToWindow();
        // If either the version check or the attached window is missing, the radii come from
        // resources synchronously, whatever isForce says.
        if (AndroidVersionUtils.ATLEAST_T && hasLauncherWindow) {
            // The runnable reads the insets when it runs, not when it is built, and then
            // recomputes the window radius and task view radii in that order, because
            // setTaskViewRadius compares against sCornerRadius.
            final Runnable runnable = () -> {
                //獲取圆角
                setWindowTopBottomRadiusFromWindowInset();
                updateCornerRadius();
                if (context != null) {
                    setTaskViewRadius(context, sTopCornerRadius, sBottomCornerRadius);
                }
            };
            if (isForce) {
                // Until the delayed runnable fires, the static fields keep their previous values,
                // which are -1 on first use.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(runnable, 2000);
            } else {
                runnable.run();
            }
        } else {
            setWindowTopBottomRadiusFromResource(context);
            updateCornerRadius();
            if (context != null) {
                setTaskViewRadius(context, sTopCornerRadius, sBottomCornerRadius);
            }
        }
    }

    private static void updateCornerRadius() {
        // For example, a top radius of 100 and a bottom radius of 84 give 84.
        sCornerRadius = Math.min(sTopCornerRadius, sBottomCornerRadius);
        Log.d("WindowCornerRadiusUtil", "setWindowRadius: sTopCornerRadius " + sTopCornerRadius);
        Log.d("WindowCornerRadiusUtil", "setWindowRadius: sBottomCornerRadius " + sBottomCornerRadius);
        Log.d("WindowCornerRadiusUtil", "setWindowRadius: sCornerRadius " + sCornerRadius);
    }

    private static void setWindowTopBottomRadiusFromResource(Context context) {
        // The defaults stand when the context is null or a resource is absent; getIdentifier
        // returns 0 for an unknown name, hence the > 0 checks.
        sTopCornerRadius = 84;
        sBottomCornerRadius = 84;
        if (context != null) {
            int identifier = context.getResources().getIdentifier("rounded_corner_radius_top", "dimen", "android");
            if (identifier > 0) {
                sTopCornerRadius = context.getResources().getDimensionPixelSize(identifier);
            }
            identifier = context.getResources().getIdentifier("rounded_corner_radius_bottom", "dimen", "android");
            if (identifier > 0) {
                sBottomCornerRadius = context.getResources().getDimensionPixelSize(identifier);
            }
        }
        Log.d("WindowCornerRadiusUtil", "setWindowTopBottomRadiusFromResource: sTopCornerRadius "
                + sTopCornerRadius + "   sBottomCornerRadius=" + sBottomCornerRadius);
    }

    private static void setWindowTopBottomRadiusFromWindowInset() {
        // Each radius is replaced only when the launcher, its root insets and that specific corner
        // are all available. Only the top-left and bottom-left corners are sampled.
        sTopCornerRadius = 84;
        sBottomCornerRadius = 84;
        Activity activity = Application.getLauncher();
        if (activity != null) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                final RoundedCorner topRoundedCorner = windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                if (topRoundedCorner != null) {
                    sTopCornerRadius = topRoundedCorner.getRadius();
                }
                final RoundedCorner bottomRoundedCorner = windowInsets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
                if (bottomRoundedCorner != null) {
                    sBottomCornerRadius = bottomRoundedCorner.getRadius();
                }
            }
        }
        Log.d("WindowCornerRadiusUtil", "setWindowTopBottomRadiusFromWindowInset: sTopCornerRadius "
                + sTopCornerRadius + "   sBottomCornerRadius=" + sBottomCornerRadius);
    }

    /**
     * Large task view corners are used only in stack layout when the window radius exceeds the
     * large dimension. In that case the task view radius is the bottom radius times the task view
     * scale, floored at the large dimension. For example, bottom 120, scale 0.8 and large 80 give
     * max(80, 96) = 96. Otherwise the small dimension is used.
     */
    private static void setTaskViewRadius(Context context, int topCornerRadius, int bottomCornerRadius) {
        sCornerRadiusInner = context.getResources()
                .getDimensionPixelSize(R.dimen.recents_task_view_rounded_corners_radius_inner);
        sTaskViewSmallWindowCornerRadius  = context.getResources()
                .getDimensionPixelSize(R.dimen.recents_task_view_rounded_corners_radius_small_window);
        int taskViewCornerRadiusSmall = context.getResources()
                .getDimensionPixelSize(R.dimen.recents_task_view_rounded_corners_radius_small);
        int taskViewCornerRadiusLarge = context.getResources()
                .getDimensionPixelSize(R.dimen.recents_task_view_rounded_corners_radius_large);
        //recentTask的圆角
        BaseRecentsImpl baseRecentsImpl = Application.getLauncherApplication().getRecentsImpl();
        float taskViewScale;
        // The scale comes from the live recents layout algorithm when a recents implementation
        // exists, and otherwise from a context-based utility.
        if (baseRecentsImpl != null) {
            taskViewScale = baseRecentsImpl.getTaskStackViewLayoutStyle().getTaskStackLayoutAlgorithm().getTaskViewScale();
        } else {
            taskViewScale = Utilities.getTaskViewScale(context);
        }
        if (sCornerRadius > taskViewCornerRadiusLarge && TaskStackViewLayoutStyle.isStackLayout()) {
            //RecentTask与整个屏幕圆角比例一致
            sTaskViewCornerRadius = Math.max(taskViewCornerRadiusLarge, (int) (bottomCornerRadius * taskViewScale));
        } else {
            sTaskViewCornerRadius = taskViewCornerRadiusSmall;
        }
        Log.d("WindowCornerRadiusUtil", "setWindowRadius: sTaskViewCornerRadius " + sTaskViewCornerRadius);
        Log.d("WindowCornerRadiusUtil", "setWindowRadius: sCornerRadiusInner " + sCornerRadiusInner);
    }

    public static int getTopCornerRadius() {
        return sTopCornerRadius;
    }

    public static int getCornerRadius() {
        return sCornerRadius;
    }

    @Override
    public CornerRadii getCornerRadii(int mode) {
        switch (mode) {
            case 0:
                return new CornerRadii(sCornerRadius, 22, 22, sCornerRadius);
            case 1:
                return new CornerRadii(sCornerRadius, sCornerRadius, 22, 22);
            case 2:
                return new CornerRadii(sTaskViewCornerRadius, sTaskViewCornerRadius, sCornerRadiusInner, sCornerRadiusInner);
            case 3:
                return new CornerRadii(sTaskViewCornerRadius, sCornerRadiusInner, sCornerRadiusInner, sTaskViewCornerRadius);
            case 4:
                return new CornerRadii(sCornerRadius);
            case 5:
                return new CornerRadii(sTaskViewCornerRadius);
            case 6:
                return new CornerRadii(22);
            default:
                return new CornerRadii(sCornerRadius);
        }
    }

    public static int getTaskViewCornerRadius() {
        return sTaskViewCornerRadius;
    }

    /**
     * Returns a fresh two-element array, with the outer task view radius first and the inner
     * radius second.
     */
    public static int[] getTaskViewCornerRadii() {
        return new int[] {sTaskViewCornerRadius, sCornerRadiusInner};
    }

    public static int getTaskViewSmallWindowCornerRadius() {
        return sTaskViewSmallWindowCornerRadius;
    }

    /**
     * A vertical split maps to the top/bottom split mode, any other split maps to the left/right
     * mode, and no split maps to full screen.
     */
    public static CornerRadiiMode getFullScreenAnimRadii() {
        final GestureSoscController gestureSoscController = GestureSoscController.getInstance();
        if (gestureSoscController.isSplitMode()) {
            if (gestureSoscController.isVerticalSplitMode()) {
               return CornerRadiiMode.RADII_DEFAULT_FULLSCREEN_SPLIT_TOP_BOTTOM;
            } else {
                return CornerRadiiMode.RADII_FULLSCREEN_SPLIT_LEFT_RIGHT;
            }
        } else {
            return CornerRadiiMode.RADII_FULLSCREEN;
        }
    }

    /**
     * Rewrites the radii in place so the left side shares the top-left value and the right side
     * shares the bottom-right value. For example, TL 40, TR 10, BR 60, BL 20 becomes TL 40, TR 60,
     * BR 60, BL 40.
     */
    public static void adjustRadiiForHorizontalSplit(CornerRadii radii) {
        float leftCornerTopRadius = radii.getRadiusTL();
        float rightCornerBottomRadius = radii.getRadiusBR();
        radii.setRadiusTL(leftCornerTopRadius);
        radii.setRadiusTR(rightCornerBottomRadius);
        radii.setRadiusBR(rightCornerBottomRadius);
        radii.setRadiusBL(leftCornerTopRadius);
    }

    /**
     * Gives each corner the value of its diagonal opposite, in place. For example, TL 10, TR 20,
     * BR 30, BL 40 becomes TL 30, TR 40, BR 10, BL 20. All four values are read before any write
     * so none is overwritten early.
     */
    public static void mirrorRadii(CornerRadii radii) {
        float tempTR = radii.getRadiusTR();
        float tempTL = radii.getRadiusTL();
        float tempBR = radii.getRadiusBR();
        float tempBL = radii.getRadiusBL();
        radii.setRadiusTL(tempBR);
        radii.setRadiusTR(tempBL);
        radii.setRadiusBR(tempTL);
        radii.setRadiusBL(tempTR);
    }
}
