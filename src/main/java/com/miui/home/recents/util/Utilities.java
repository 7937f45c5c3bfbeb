package com.miui.home.recents.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.IntProperty;
import android.util.Property;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

import miui.os.Build;

import miuix.core.util.SystemProperties;

public class Utilities {
    /**
     * -1 marks a value not yet read from resources. Both caches are filled by the first call that
     * has a context and then shared by all callers.
     */
    private static float sTaskViewScale = -1.0f;
    private static float sTaskViewRadius = -1.0f;

    public static final Property<Drawable, Integer> DRAWABLE_ALPHA =
            new IntProperty<Drawable>("drawableAlpha") {
                @Override
                public void setValue(Drawable drawable, int alpha) {
                    drawable.setAlpha(alpha);
                }

                @Override
                public Integer get(Drawable drawable) {
                    return drawable.getAlpha();
                }
            };
    public static final Property<Drawable, Rect> DRAWABLE_RECT =
            new Property<Drawable, Rect>(Rect.class, "drawableBounds") {
                @Override
                public void set(Drawable drawable, Rect bounds) {
                    drawable.setBounds(bounds);
                }

                @Override
                public Rect get(Drawable object) {
                    return object.getBounds();
                }
            };
    /**
     * RectEvaluator with a reuse Rect writes every result into that one instance. Callers that
     * keep a value must copy it, and two animations running at once overwrite each other's result.
     */
    public static final RectEvaluator RECT_EVALUATOR = new RectEvaluator(new Rect());

    /**
     * Clamps value between min and max; doesn't raise an exception if min is > max.
     */
    public static int clamp(int value, int min, int max) {
        // If min > max the result is min, e.g. clamp(5, 10, 3) = max(10, min(3, 5)) = 10.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The speed factor of gesture springs: the system animator duration scale, so slowed-down
     * animations (developer options) also slow the springs' response.
     */
    public static float getGestureAnimMagicSpeed() {
        return ValueAnimator.getDurationScale();
    }

    /**
     * Scales the edges in place about the centre. It is a no-op for scale 1. Example: (0, 0, 10,
     * 10) at scale 2 becomes (-5, -5, 15, 15).
     */
    public static void scaleRectAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.centerX();
            float cy = r.centerY();
            r.offset(-cx, -cy);
            r.left *= scale;
            r.top *= scale;
            r.right *= scale;
            r.bottom *= scale;
            r.offset(cx, cy);
        }
    }

    /**
     * Edges are truncated toward zero after scaling, and centerX/centerY are integer halves, so
     * odd sizes can drift by a pixel.
     */
    public static void scaleRectAboutCenter(Rect r, float scale) {
        if (scale != 1.0f) {
            int cx = r.centerX();
            int cy = r.centerY();
            r.offset(-cx, -cy);
            r.left = (int) (r.left * scale);
            r.top = (int) (r.top * scale);
            r.right = (int) (r.right * scale);
            r.bottom = (int) (r.bottom * scale);
            r.offset(cx, cy);
        }
    }

    /**
     * Listeners are stripped before cancel so onAnimationCancel/onAnimationEnd are not delivered.
     * Animators that have not started are left untouched, listeners included.
     */
    public static void cancelAnimationWithoutCallbacks(Animator anim) {
        if (anim != null && anim.isStarted()) {
            removeAnimationListenersRecursive(anim);
            anim.cancel();
        }
    }

    public static void removeAnimationListenersRecursive(Animator animator) {
        if (animator instanceof AnimatorSet) {
            ArrayList<Animator> animators = ((AnimatorSet) animator).getChildAnimations();
            // Children of a set keep their own listeners, so each one is cleared recursively.
            for (int i = animators.size() - 1; i >= 0; i--) {
                removeAnimationListenersRecursive(animators.get(i));
            }
        }
        animator.removeAllListeners();
    }

    /**
     * Resizes taskViewTransforms to tasks.size(). Existing transforms are kept for reuse, fresh
     * ones are appended, and any tail beyond the task count is dropped.
     */
    public static void matchTaskListSize(List<Task> tasks, List<TaskViewTransform> taskViewTransforms) {
        int transformSize = taskViewTransforms.size();
        int taskSize = tasks.size();
        if (transformSize < taskSize) {
            int diff = taskSize - transformSize;
            for (int i = 0; i < diff; i++) {
                taskViewTransforms.add(new TaskViewTransform());
            }
        } else if (transformSize > taskSize) {
            taskViewTransforms.subList(taskSize, transformSize).clear();
        }
    }

    /**
     * @return Whether there are any children in the entire tree rooted at the given view that are
     * currently in a state requesting accessibility focus.
     */
    public static boolean isDescendentAccessibilityFocused(View v) {
        if (v.isAccessibilityFocused()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (isDescendentAccessibilityFocused(vg.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is the application context's configuration, not any override on the passed context.
     */
    public static Configuration getAppConfiguration(Context context) {
        return context.getApplicationContext().getResources().getConfiguration();
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        // A null context, an empty name or an uninstalled package all give false.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pkgManager = context.getPackageManager();
                return pkgManager.getApplicationInfo(packageName, 0).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isAddRecentsRecommend() {
        return Build.IS_INTERNATIONAL_BUILD;
    }

    /**
     * Returns the smaller of the system top and bottom rounded-corner radii. It falls back to 84
     * px for a null context or a non-positive result.
     */
    public static float getWindowCornerRadius(Context context) {
        if (context == null) {
            return 84.0f;
        }
        float radius = 0.0f;
        int topResourceId = context.getResources().getIdentifier("rounded_corner_radius_top", "dimen", "android");
        if (topResourceId > 0) {
            radius = context.getResources().getDimensionPixelSize(topResourceId);
        }
        float bottomRadius = 0.0f;
        int bottomResourceId = context.getResources().getIdentifier("rounded_corner_radius_bottom", "dimen", "android");
        if (bottomResourceId > 0) {
            bottomRadius = context.getResources().getDimensionPixelSize(bottomResourceId);
        }
        // Use the smaller of the top and bottom radius
        if (radius > bottomRadius) {
            radius = bottomRadius;
        }
        return radius <= 0.0f ? 84.0f : radius;
    }

    public static float getTaskViewScale(Context context) {
        if (context == null) {
            // With no context this returns the cached value, or 0.4 if nothing has been read yet.
            return sTaskViewScale == -1.0f
                    ? 0.4f : sTaskViewScale;
        }
        // On fold devices the dimension is re-read on every call with a context, so the value
        // follows the current resources.
        if (sTaskViewScale == -1.0f || DeviceConfig.IS_FOLD_DEVICE) {
            TypedValue value = new TypedValue();
            context.getResources().getValue(R.dimen.recents_task_view_scale, value, true);
            sTaskViewScale = value.getFloat();
        }
        return sTaskViewScale;
    }

    public static float getTaskViewCornerRadius(Context context) {
        if (context == null) {
            return sTaskViewRadius == -1.0f ? 20.0f : sTaskViewRadius;
        }
        // Computed once as min(maxRadius, max(minRadius, windowRadius * taskScale)), e.g. 84 * 0.4
        // = 33.6 before clamping. It is not refreshed later, even on fold devices.
        if (sTaskViewRadius == -1.0f) {
            float cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.task_view_min_corner_radius);
            sTaskViewRadius = Math.min(context.getResources().getDimensionPixelSize(R.dimen.task_view_max_corner_radius),
                    Math.max(cornerRadius, getWindowCornerRadius(context) * getTaskViewScale(context)));
        }
        return sTaskViewRadius;
    }

    public static void setFitInsetsTypes(WindowManager.LayoutParams params, int type) {
        // The reflective call below is made only above API 29; on 29 and below this returns
        // without it.
        if (android.os.Build.VERSION.SDK_INT <= 29) {
            return;
        }
        ReflectUtils.invoke(params.getClass(), params, "setFitInsetsTypes", void.class,
                new Class[]{int.class}, type);
    }

    public static boolean isHideGestureLine(Context context) {
        // Without gesture version 3 the line is always reported as hidden.
        if (!RecentsAndFSGestureUtils.isUseGestureVersion3(context)) {
            return true;
        }
        return Settings.Global.getInt(context.getContentResolver(), "hide_gesture_line", 0) != 0;
    }

    public static boolean isForceFSGNavBar(Context context) {
        return MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_fsg_nav_bar");
    }

    /**
     * The result's left/top is the mean of the inputs' left/top, and its size is the mean size.
     * Example: (0, 0, 10, 10) and (20, 20, 40, 40) give (10, 10, 30, 30).
     */
    public static RectF getMiddleRect(RectF rect1, RectF rect2) {
        float targetCenterX = (rect1.left + rect2.left) / 2;
        float targetCenterY = (rect1.top + rect2.top) / 2;
        float targetWidth = (rect1.width() + rect2.width()) / 2;
        float targetHeight = (rect1.height() + rect2.height()) / 2;
        return new RectF(targetCenterX, targetCenterY,
                targetCenterX + targetWidth, targetCenterY + targetHeight);
    }

    public static boolean isAddToLauncher(View taskIconView) {
        if (taskIconView == null || taskIconView.getContext() == null) {
            return false;
        }
        Context context = taskIconView.getContext();
        // Only one level of wrapping is checked; a wrapper around a wrapper around Launcher gives
        // false.
        if (context instanceof Launcher
                || (context instanceof ContextWrapper
                        && (((ContextWrapper) context).getBaseContext() instanceof Launcher))) {
            return true;
        }
        return false;
    }

    /** Whether the long side of the screen lies horizontally, i.e. the screen is shown in landscape. */
    public static boolean isNeedRotate(boolean isLandscape) {
        return isLandscape;
    }

    public static boolean isOneHandedModeSupported() {
        // Requires Android S or later and the system property; the property defaults to false.
        return com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()
                && SystemProperties.getBoolean("ro.support_one_handed_mode", false);
    }

    public static boolean isUseRemberWindows() {
        return DeviceConfig.IS_FOLD_DEVICE;
    }


    /** A copy of the rect cut to the device's screen; a rect wholly off screen comes back empty. */
    public static Rect cropRectInsideScreenBounds(Rect rect) {
        Rect result = new Rect(rect);
        if (!result.intersect(DeviceConfigs.getDeviceRect())) {
            result.setEmpty();
        }
        return result;
    }

    /**
     * Cuts the rect (width by height) to the ratio height / width. A vertical clip shortens the
     * height to width * ratio, any other the width to height / ratio; clipFromLeftOrTop keeps the
     * left or top edge, otherwise the right or bottom edge stays.
     */
    public static void handleClipRect(RectF rect, float width, float height, boolean clipFromLeftOrTop,
            boolean verticalClip, float ratio) {
        if (verticalClip) {
            float clipHeight = Math.min(height, width * ratio);
            if (clipFromLeftOrTop) {
                rect.bottom = rect.top + clipHeight;
            } else {
                rect.top = rect.bottom - clipHeight;
            }
        } else if (ratio > 0) {
            float clipWidth = Math.min(width, height / ratio);
            if (clipFromLeftOrTop) {
                rect.right = rect.left + clipWidth;
            } else {
                rect.left = rect.right - clipWidth;
            }
        }
    }

    /** See the shared Utilities: whether the task's top (and base) activity is one of those listed. */
    public static boolean isContainsRunningTaskActivity(android.app.ActivityManager.RunningTaskInfo taskInfo,
            String topActivities, String topAndBaseActivities) {
        return com.android.systemui.shared.recents.utilities.Utilities.isContainsRunningTaskActivity(taskInfo,
                topActivities, topAndBaseActivities);
    }

    /** Whether recents uses the inner-screen task scale: a fold device showing its large screen. */
    public static boolean isNeedInnerTaskScale() {
        return DeviceConfigs.isInFoldDeviceLargeScreenMode(com.miui.home.launcher.Application.getInstance());
    }

    /**
     * Whether the window is cut at its sides when shrunk into the target: its shape is wider than
     * the target's, so the heights match and the width is clipped.
     */
    public static boolean isHorizontalClip(RectF windowRect, RectF targetRect) {
        return windowRect.width() * targetRect.height() > targetRect.width() * windowRect.height();
    }

    /** The clockwise view rotation in degrees that matches a Surface display rotation. */
    public static float transformSurfaceRotationToViewRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return 270f;
            default:
                return 0f;
        }
    }

    /** Whether task thumbnails are shown whole, bottom inset included: no navigation bar is drawn over them. */
    public static boolean isTaskStackViewIgnoreInset() {
        return !DeviceConfigs.isShowNavigationBar() || DeviceConfigs.isShowGestureLine();
    }

    /** The full-screen gesture preview animation, with or without the gesture line. */
    public static int getAnimResource(boolean isHideGestureLine) {
        return isHideGestureLine ? R.raw.full_screen_without_gesture_line_anim : R.raw.full_screen_with_gesture_line_anim;
    }

    /**
     * Share of the window width that the vertical task list insets on each side, beyond its gap.
     * The list fills the window's width, so it takes no extra inset.
     */
    public static float getTaskViewPaddingRatio(Launcher launcher) {
        return 0f;
    }
}
