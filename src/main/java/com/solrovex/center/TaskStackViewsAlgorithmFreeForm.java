/*
 * Places recent-task cards in a free-form arrangement by mapping each task's offset from a
 * reference slot through a list of spline interpolators. getTaskViewTransform turns a task index
 * plus scroll fraction into a spline input, evaluates one spline per visual property into a
 * TaskViewTransform, and offsets the card rect by the x and y splines scaled to the visual screen
 * size. The scroll-offset helpers and getRunningTaskViewScaleWithScroll reuse the same splines for
 * single values. initRecentLayoutConfig must run first, because it allocates mSplineInterpolators
 * and fills it slot by slot. Most static members are wrappers that return a value only when a
 * level check passes, and otherwise return zero, null or false.
 */
package com.solrovex.center;

import android.graphics.Rect;
import android.graphics.RectF;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsGateHelper;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;
import com.miui.home.recents.views.TaskViewTransform;

import java.util.ArrayList;

public class TaskStackViewsAlgorithmFreeForm extends TaskStackViewsAlgorithmHorizontal {
    /**
     * Slot numbers 0 through 15, one per animated property, so each property of a card reads its
     * own spline from mSplineInterpolators.
     */
    public static int mSplineForAlpha_Index = 2;
    public static int mSplineForCameraDistance_Index = 15;
    public static int mSplineForHeaderXOffset_Index = 8;
    public static int mSplineForHeaderYOffset_Index = 10;
    public static int mSplineForIconAlpha_Index = 4;
    public static int mSplineForRotationX_Index = 12;
    public static int mSplineForRotationY_Index = 13;
    public static int mSplineForRotationZ_Index = 14;
    public static int mSplineForScale_Index = 3;
    public static int mSplineForTextAlpha_Index = 5;
    public static int mSplineForXcoord_Index = 0;
    public static int mSplineForYcoord_Index = 1;
    public static int mSplineForheaderScale_Index = 6;
    public static int mSplineFortextScale_Index = 7;
    public static int mSplineFortextXOffset_Index = 9;
    public static int mSplineFortextYOffset_Index = 11;
    /**
     * Values read only through getEncodedShortTable, which passes them with XOR-derived offsets to
     * the slice-decoding wrappers below.
     */
    private static final short[] encodedShortTable = {
        2616, 2591, 2583, 2590, 2641, 2652, 2641, 2615, 2584, 2569, 2641, 2584, 2591, 2578, 2590, 2563,
        2563, 2580, 2578, 2565, 2641, 2562, 2578, 2563, 2590, 2589, 2589, 2641, 2581, 2584, 2562, 2565,
        2576, 2591, 2578, 2580, 2641, 2652, 2641, 2584, 2588, 2561, 2590, 2563, 2565, 2576, 2591, 2578,
        2580, 2635, 2641, 2617, 2584, 2582, 2585, 2124, 2157, 2154, 2160, 2084, 2089, 2084, 23451, 31308,
        -31814, -31835, 17961, 24364, -31835, 29587, 26687, 23531, 26325, 23212, -25221, 22178, 28146, -30713,
        -29099, 18050, 23397, 31299, -25104, -31271, 2084, 2089, 2084, 18242, 24364, 27157, 32384, 24642,
        28594, 17935, 21383, 17929, -24828, -32379, -30713, -29099, 23397, 31299, -25104, -31271, 2229, 2194,
        2202, 2195, 2268, 2257, 2268, 2239, 2201, 2194, 2184, 2201, 2190, 2268, 2234, 2197, 2190, 2191,
        2184, 2268, 2184, 2205, 2191, 2199, 2186, 2197, 2201, 2187, 2268, 2257, 2268, 2202, 2190, 2195,
        2193, 2268, 2194, 2205, 2186, 2197, 2203, 2205, 2184, 2197, 2195, 2194, 2268, 2206, 2205, 2190,
        488, 463, 455, 462, 385, 396, 385, 498, 450, 448, 461, 452, 385, 455, 456, 473, 385, 396,
        385, 453, 462, 463, 469, 385, 450, 448, 461, 450, 468, 461, 448, 469, 452, 385, 456, 463,
        466, 452, 469, 466, 455, 480, 488, 481, 430, 419, 430, 461, 491, 480, 506, 491, 508, 430,
        456, 487, 508, 509, 506, 430, 506, 495, 509, 485, 504, 487, 491, 505, 430, 419, 430, 488,
        508, 481, 483, 430, 489, 491, 509, 506, 507, 508, 491, 994, 965, 973, 964, 907, 902, 907,
        985, 974, 989, 974, 985, 984, 974, 907, 991, 985, 970, 965, 984, 967, 970, 991, 962,
        964, 965, 1009, 3293, 3324, 3323, 3297, 3253, 3256, 3253, 3314, 3312, 3297, 3253, 3325, 3312,
        3324, 3314, 3325, 3297, 3253, 3297, 3325, 3316, 3297, 3253, 3320, 3316, 3297, 3318, 3325, 3312,
        3302, 3253, 3303, 3322, 3297, 3316, 3297, 3324, 3322, 3323, 2510, 2543, 2536, 2546, 2470, 2475,
        2470, 2529, 2531, 2546, 2470, 2545, 2543, 2530, 2546, 2542, 2470, 2546, 2542, 2535, 2546, 2470,
        2539, 2535, 2546, 2533, 2542, 2531, 2549, 2470, 2548, 2537, 2546, 2535, 2546, 2543, 2537, 2536
    };
    /**
     * One spline per property, indexed by the slot numbers above. It stays null until
     * initRecentLayoutConfig allocates it, so spline lookups depend on that call having run.
     */
    protected ArrayList<SplineHelperByGPT4o> mSplineInterpolators;

    /**
     * Gated on a negative runtimeCheck, unlike most wrappers. In the other case it yields 0, which
     * zeroes every y offset computed from the y spline.
     */
    public static float getVisuallyHeightIfEnabled(Object obj) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).getVisuallyHeight_New() : 0.0f;
    }

    /**
     * Gives 0 instead of the screen width when the common level is negative, which makes the
     * visual width or height that uses it 0 as well.
     */
    public static int getScreenWidthIfEnabled() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? DeviceConfigs.getScreenWidth() : 0;
    }

    /**
     * Shared access path to mSplineInterpolators for every spline lookup in this class. It yields
     * null when the gate level is negative.
     */
    public static ArrayList getSplineInterpolators(Object obj) {
        return RecentsGateHelper.getGateLevel() >= 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).mSplineInterpolators : null;
    }

    /**
     * Each decode wrapper passes the table and three ints to a different helper, and each is gated
     * by its own level check, returning null otherwise.
     */
    public static String decodeStringSlice(Object obj, int i, int i2, int i3) {
        return LauncherHelper.getCompatLevel() >= 0 ? LauncherCommonUtils.decodeStringCommon((short[]) obj, i, i2, i3) : null;
    }

    public static float getVisuallyWidthIfEnabled(Object obj) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).getVisuallyWidth_New() : 0.0f;
    }

    public static short[] getEncodedShortTable() {
        if (RecentsGateHelper.getGateLevel() >= 0) {
            return encodedShortTable;
        }
        return null;
    }

    /**
     * Reads the rect through the TaskStackLayoutAlgorithm type and accepts a level of 0.
     * getTaskViewRectFOf instead requires the compat level to be strictly positive.
     */
    public static RectF getTaskStackLayoutRectF(Object obj) {
        if (LauncherCommonUtils.getCommonLevel() >= 0) {
            return ((TaskStackLayoutAlgorithm) obj).mTaskViewRectF;
        }
        return null;
    }

    /**
     * A strictly positive common level is needed here, so at level 0 the preload margin in the
     * visibility test is 0.
     */
    public static int getPreloadWidthOf(Object obj) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).getPreloadWidth() : 0;
    }

    public static String decodeStringAt(Object obj, int i, int i2, int i3) {
        return RecentsGateHelper.getGateLevel() >= 0 ? RecentsGateHelper.decodeStringSliceGate((short[]) obj, i, i2, i3) : null;
    }

    public static boolean isLandscapeVisuallyIfEnabled(Object obj) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((TaskStackViewsAlgorithmHorizontal) obj).isLandscapeVisually() : false;
    }

    public static RectF getTaskViewRectFOf(Object obj) {
        return LauncherHelper.getCompatLevel() > 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).mTaskViewRectF : null;
    }

    /**
     * Integer division truncates: a stack rect 1081 wide gives a preload margin of 540.
     */
    private int getPreloadWidth() {
        return LauncherCommonUtils.getRectWidth(getTaskStackViewRectOf(this)) / 2;
    }

    /**
     * Same field as getNumStackTasksFromLayout, read through a different cast and gate. This is
     * the upper bound source for getTargetTaskViewIndex.
     */
    public static int getNumStackTasks(Object obj) {
        return LauncherHelper.getCompatLevel() > 0 ? ((TaskStackViewsAlgorithmHorizontal) obj).mNumStackTasks : 0;
    }

    /**
     * When the gate level is not positive the key is 0. XOR with 0 leaves each hex constant in the
     * callers unchanged.
     */
    public static int xorKeyFor(Object obj) {
        return RecentsGateHelper.getGateLevel() > 0 ? RecentsGateHelper.getTaskCountKey(obj) : 0;
    }

    /**
     * Header height in pixels, scaled by scaleFactor in getTaskViewWithoutHeaderRectF to push the
     * rect top below the header.
     */
    public static int getRecentsTaskViewHeaderHeight(Object obj) {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? ((TaskStackLayoutAlgorithm) obj).mRecentsTaskViewHeaderHeight : 0;
    }

    /**
     * Start of the chain getLauncherOrNull, then getRecentsViewOf, then the running task index,
     * used by getRunningTaskViewScaleWithScroll.
     */
    public static BaseLauncher getLauncherOrNull() {
        return LauncherCommonUtils.getCommonLevel() >= 0 ? Application.getLauncher() : null;
    }

    public static String decodeShortSliceGated(Object obj, int i, int i2, int i3) {
        return RecentsGateHelper.getGateLevel() > 0 ? HotseatsHelper.decodeSliceHotseat((short[]) obj, i, i2, i3) : null;
    }

    public static String decodeNameSlice(Object obj, int i, int i2, int i3) {
        return HotseatsHelper.runtimeCheck() < 0 ? RecentsSettingsHelper.decodeShortSlice((short[]) obj, i, i2, i3) : null;
    }

    public static RecentsView getRecentsViewOf(Object obj) {
        return RecentsGateHelper.getGateLevel() > 0 ? ((BaseLauncher) obj).getRecentsView() : null;
    }

    /**
     * Clamps only when runtimeCheck is negative. Otherwise it returns 0, so getTargetTaskViewIndex
     * then always yields index 0.
     */
    public static int clampIndex(int i, int i2, int i3) {
        return HotseatsHelper.runtimeCheck() < 0 ? Utilities.clamp(i, i2, i3) : 0;
    }

    public static int getScreenHeightIfEnabled() {
        return RecentsGateHelper.getGateLevel() > 0 ? DeviceConfigs.getScreenHeight() : 0;
    }

    /**
     * When the level is not positive the transform is left as passed in.
     * getTaskViewWithoutHeaderRectF then works on a freshly constructed TaskViewTransform.
     */
    public static void getTaskViewTransformOf(Object obj, int i, float f, Object obj2) {
        if (LauncherCommonUtils.getCommonLevel() > 0) {
            ((TaskStackLayoutAlgorithm) obj).getTaskViewTransform(i, f, (TaskViewTransform) obj2);
        }
    }

    public static int getNumStackTasksFromLayout(Object obj) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((TaskStackLayoutAlgorithm) obj).mNumStackTasks : 0;
    }

    /**
     * Stack bounds used both for the preload width and for the left and right edges of the
     * visibility test.
     */
    public static Rect getTaskStackViewRectOf(Object obj) {
        return LauncherCommonUtils.getCommonLevel() > 0 ? ((TaskStackViewsAlgorithmFreeForm) obj).mTaskStackViewRect : null;
    }

    /**
     * Scales the rect in place around its center. When the gate is closed the rect keeps its
     * unscaled size.
     */
    public static void scaleRectAboutCenterIfEnabled(Object obj, float f) {
        if (RecentsGateHelper.getGateLevel() > 0) {
            Utilities.scaleRectAboutCenter((RectF) obj, f);
        }
    }

    @Override
    protected void calculateGap(int top, int bottom) {
        short[] table = getEncodedShortTable();
        int top_k = 0x1acc75 ^ xorKeyFor(LauncherHelper.getCurrentLauncher());
        decodeNameSlice(table, 0x1ac9c0 ^ xorKeyFor(LauncherHelper.getTokenStringR()), 0x1aaad4 ^ xorKeyFor(LauncherCommonUtils.getTokenStringQ()), top_k);
        short[] table2 = getEncodedShortTable();
        int bottom_k = 0x1abb3b ^ xorKeyFor(LauncherCommonUtils.getTokenStringP());
        decodeStringSlice(table2, 0x1aabea ^ xorKeyFor(RecentsGateHelper.getIndexKeyY()), 0x1ab2b3 ^ xorKeyFor(LauncherHelper.getStringKey26()), bottom_k);
        // Assigned last, after the table reads, so the field always ends as 0.
        this.mHorizontalGap = 0.0f;
    }

    @Override
    protected float calculateMaxScrollP() {
        return 0.0f;
    }

    @Override
    protected float calculateMinScrollP() {
        return super.calculateMinScrollP();
    }

    @Override
    public int getDefaultCenterTaskViewIndex() {
        int top;
        short[] table = getEncodedShortTable();
        int top_k = 0x1ac1f6 ^ xorKeyFor(RecentsSettingsHelper.getCenterIndexKey());
        decodeStringAt(table, 0x1aaec9 ^ xorKeyFor(RecentsSettingsHelper.getDefaultCenterKey()), 0x1aba11 ^ xorKeyFor(RecentsGateHelper.getRotationXKey()), top_k);
        if (LauncherHelper.isReversedLayout()) {
            top = 0;
        } else {
            top = 1;
        }
        return top;
    }

    @Override
    public int getInsetBottom() {
        short[] table = getEncodedShortTable();
        int top_k = 0x1ac3e6 ^ xorKeyFor(LauncherHelper.getBottomInsetKey());
        decodeStringAt(table, 0x1ab646 ^ xorKeyFor(RecentsGateHelper.getRotationYKey()), 0x1ac9e0 ^ xorKeyFor(RecentsSettingsHelper.getBottomInsetIndex()), top_k);
        // The factor 0.0f / 100.0f is zero, so for any finite rect height the inset comes out as
        // 0.
        return (int) (LauncherCommonUtils.getRectFHeight(getTaskStackLayoutRectF(this)) * (0.0f / 100.0f));
    }

    /**
     * Shifts the scroll value by the running task index minus 3, then reads the scale spline at
     * the negated value. Example: scroll 0.5 with running index 4 gives 1.5, so the spline is read
     * at -1.5.
     */
    public float getRunningTaskViewScaleWithScroll(float f) {
        float f2 = f + (LauncherHelper.getRecentsRunningTaskIndex(getRecentsViewOf(getLauncherOrNull())) - 3);
        return (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(getSplineInterpolators(this), LauncherHelper.getSplineScaleIndex()), -f2);
    }

    @Override
    public int getTargetTaskViewIndex(boolean z, int i, int i2) {
        boolean z2;
        int runtimeCheck;
        if (z) {
            short[] table = getEncodedShortTable();
            int top_k = 0xdd8d ^ xorKeyFor(RecentsSettingsHelper.getTargetIndexKey());
            decodeStringAt(table, 0x1ac161 ^ xorKeyFor(LauncherCommonUtils.getTargetKeyA()), 0x1aa83c ^ xorKeyFor(LauncherCommonUtils.getTargetKeyB()), top_k);
            z2 = LauncherHelper.isReversedLayout();
            if (z2) {
                runtimeCheck = i;
            } else {
                runtimeCheck = i + 1;
            }
        } else {
            z2 = LauncherHelper.isReversedLayout();
            if (z2) {
                runtimeCheck = i2;
            } else {
                runtimeCheck = i2 + 1;
            }
        }
        return clampIndex(runtimeCheck, 0, getNumStackTasks(this) - 1);
    }

    public int getTaskViewHeaderHeight() {
        return getRecentsTaskViewHeaderHeight(this);
    }

    @Override
    public void getTaskViewTransform(int i, float f, TaskViewTransform taskViewTransform) {
        int runtimeCheck = getNumStackTasksFromLayout(this);
        if (runtimeCheck < 6) {
            runtimeCheck = 6;
        }
        // Index 3 is the reference slot. Example: i = 5 and f = 0.25 give 2.25, so the splines are
        // read at f3 = -2.25. The visibility test keeps f3 between -0.9765625 and 6.9375, which
        // means i + f from -3.9375 to 3.9765625.
        float f2 = (i - 3) + f;
        short[] table = getEncodedShortTable();
        int top_k = 0x1ac64d ^ xorKeyFor(RecentsGateHelper.getCenterIndexKeyB());
        decodeShortSliceGated(table, 0x1ab3f1 ^ xorKeyFor(RecentsGateHelper.getTargetIndexKeyB()), 0x1ab359 ^ xorKeyFor(LauncherHelper.getTagTen()), top_k);
        // Depth falls by 0.078125 per step away from the reference slot. Example: 2.25 gives 1280
        // - 0.17578125 = 1279.82421875, so cards further along sit slightly lower in Z.
        taskViewTransform.translationZ = (-0.078125f * f2) + 1280.0f;
        float f3 = -f2;
        // Plain scale stays 1. Size per position is carried by scaleFactor from the scale spline
        // instead.
        taskViewTransform.scale = 1.0f;
        taskViewTransform.alpha = 1.0f;
        ArrayList splineInterpolators = getSplineInterpolators(this);
        // Every property below is read at the same input f3 from its own slot in the shared spline
        // list, so all properties move together as the scroll changes.
        taskViewTransform.scaleFactor = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineScaleIndex()), f3);
        taskViewTransform.alpha = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineAlphaIndex()), f3);
        taskViewTransform.iconAlpha_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineIconAlphaIndex()), f3);
        taskViewTransform.textAlpha_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineTextAlphaIndex()), f3);
        taskViewTransform.headerScale_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsSettingsHelper.getSplineHeaderScaleIndex()), f3);
        taskViewTransform.textScale_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineTextScaleIndex()), f3);
        taskViewTransform.headerXOffset_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineHeaderXOffsetIndex()), f3);
        taskViewTransform.textXOffset_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherCommonUtils.getSplineTextXOffsetIndex()), f3);
        taskViewTransform.headerYOffset_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsSettingsHelper.getSplineHeaderYOffsetIndex()), f3);
        taskViewTransform.textYOffset_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsSettingsHelper.getSplineTextYOffsetIndex()), f3);
        taskViewTransform.mTargetRotationX_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsGateHelper.getRotationXSpline()), f3);
        taskViewTransform.mTargetRotationY_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsGateHelper.getRotationYKeyB()), f3);
        taskViewTransform.mTargetRotationZ_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, RecentsGateHelper.getRotationZKey()), f3);
        taskViewTransform.mTargetCameraDistance_New = (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherHelper.getSplineCameraDistanceIndex()), f3);
        // The card rect starts as a copy of the base task rect. It is then moved by the x and y
        // spline values times the visual width and height, truncated to whole pixels. Example: an
        // x value of 0.1 on a 1080-wide visual width moves it 108.
        LauncherHelper.setRectF(LauncherCommonUtils.toRectF(taskViewTransform), getTaskViewRectFOf(this));
        LauncherHelper.setRectFOffset(LauncherCommonUtils.toRectF(taskViewTransform), (int) (((float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherCommonUtils.getSplineXIndex()), f3)) * getVisuallyWidthIfEnabled(this)), (int) (((float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, LauncherCommonUtils.getSplineYIndex()), f3)) * getVisuallyHeightIfEnabled(this)));
        // Visible while it overlaps the stack bounds widened by the preload margin and stays within the scroll range
        LauncherHelper.setTaskViewVisible(taskViewTransform, LauncherCommonUtils.getRectCenterX(LauncherCommonUtils.toRectF(taskViewTransform)) < RecentsSettingsHelper.getRectRight(getTaskStackViewRectOf(this)) + getPreloadWidthOf(this)
                && LauncherCommonUtils.getRectCenterX(LauncherCommonUtils.toRectF(taskViewTransform)) > LauncherHelper.getRectLeft(getTaskStackViewRectOf(this)) - getPreloadWidthOf(this)
                && f3 >= -0.9765625f && !(f3 > 6.9375f));
    }

    /**
     * Reads the scale spline at 3 - f, so scroll offset 3 reads the spline at 0, the same input as
     * a card sitting exactly in the reference slot.
     */
    public float getTaskViewTransformScaleForScrollOffset(float f) {
        float f2 = -(f + -3);
        return (float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(getSplineInterpolators(this), LauncherHelper.getSplineScaleIndex()), f2);
    }

    /**
     * Same input as the scale helper; the x spline value is turned into pixels with the visual
     * width.
     */
    public float getTaskViewTransformXForScrollOffset(float f) {
        float f2 = -(f + -3);
        return ((float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(getSplineInterpolators(this), LauncherCommonUtils.getSplineXIndex()), f2)) * getVisuallyWidthIfEnabled(this);
    }

    /**
     * Y counterpart; it yields 0 whenever getVisuallyHeightIfEnabled returns 0.
     */
    public float getTaskViewTransformYForScrollOffset(float f) {
        float f2 = -(f + -3);
        return ((float) LauncherCommonUtils.evaluateSpline((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(getSplineInterpolators(this), LauncherCommonUtils.getSplineYIndex()), f2)) * getVisuallyHeightIfEnabled(this);
    }

    @Override
    public RectF getTaskViewWithoutHeaderRectF(int i, float f) {
        if (i == -1) {
            return null;
        }
        TaskViewTransform taskViewTransform = new TaskViewTransform();
        getTaskViewTransformOf(this, i, f, taskViewTransform);
        RectF rectF = LauncherCommonUtils.toRectF(taskViewTransform);
        float scaleFactor = RecentsSettingsHelper.getScaleFactor(taskViewTransform);
        scaleRectAboutCenterIfEnabled(rectF, scaleFactor);
        rectF.top = LauncherHelper.getRectFTop(rectF) + getRecentsTaskViewHeaderHeight(this) * scaleFactor;
        return rectF;
    }

    /**
     * In visual landscape the height is taken from the screen width, and otherwise from the screen
     * height.
     */
    float getVisuallyHeight_New() {
        short[] table = getEncodedShortTable();
        int top_k = 0x1acd73 ^ xorKeyFor(RecentsGateHelper.getHeightKey());
        decodeShortSliceGated(table, 0x1ab76b ^ xorKeyFor(LauncherHelper.getHeightKeyB()), 0x1aaee4 ^ xorKeyFor(RecentsGateHelper.getHeightOffsetKey()), top_k);
        // Each branch goes through its own gated getter, so one axis can be 0 while the other is
        // not.
        return isLandscapeVisuallyIfEnabled(this) ? (float) getScreenWidthIfEnabled() : (float) getScreenHeightIfEnabled();
    }

    /**
     * Mirror of getVisuallyHeight_New: in visual landscape the width is taken from the screen
     * height.
     */
    float getVisuallyWidth_New() {
        short[] table = getEncodedShortTable();
        int top_k = 0x1abfa1 ^ xorKeyFor(RecentsSettingsHelper.getWidthKey());
        decodeNameSlice(table, 0x1ab8c4 ^ xorKeyFor(RecentsSettingsHelper.getHeaderTag()), 0x1aba67 ^ xorKeyFor(RecentsGateHelper.getWidthIndexKey()), top_k);
        return isLandscapeVisuallyIfEnabled(this) ? (float) getScreenHeightIfEnabled() : (float) getScreenWidthIfEnabled();
    }

    @Override
    public void initRecentLayoutConfig() {
        // The list gets one slot of capacity per spline index up to the camera-distance index. It
        // starts empty and is filled by index in the loop that follows.
        this.mSplineInterpolators = new ArrayList<>(LauncherHelper.getSplineCameraDistanceIndex() + 1);
        int splineCameraDistanceIndex = LauncherHelper.getSplineCameraDistanceIndex();
        // Slots are filled in ascending order from 0, so every index up to the camera-distance
        // index is present before the superclass configuration runs.
        for (int i = 0; i <= splineCameraDistanceIndex; i++) {
            RecentsGateHelper.initSplineAt(this, i);
        }
        super.initRecentLayoutConfig();
    }

    /**
     * Builds a new spline from row i of the shared data table and stores it at slot i, replacing
     * whatever that slot held.
     */
    public void initSplineData(int i) {
        SplineHelperByGPT4o splineHelperByGPT4o = new SplineHelperByGPT4o();
        double[] dArr = RecentsSettingsHelper.getSplineDataTable()[i];
        RecentsSettingsHelper.applySplineData(splineHelperByGPT4o, dArr);
        RecentsGateHelper.setSplineHelperAt(getSplineInterpolators(this), i, splineHelperByGPT4o);
    }

    /**
     * Reapplies every table row to the splines already in the list without creating new ones. The
     * list must already hold a spline for each index up to the camera-distance index.
     */
    public void updateSplineDataToSplineModel() {
        ArrayList splineInterpolators = getSplineInterpolators(this);
        double[][] splineDataTable = RecentsSettingsHelper.getSplineDataTable();
        int splineCameraDistanceIndex = LauncherHelper.getSplineCameraDistanceIndex();
        for (int i = 0; i <= splineCameraDistanceIndex; i++) {
            RecentsSettingsHelper.applySplineData((SplineHelperByGPT4o) LauncherCommonUtils.getSplineHelper(splineInterpolators, i), splineDataTable[i]);
        }
    }

    /**
     * Passes null to the horizontal superclass constructor. Being protected, it can be called only
     * from subclasses or this package.
     */
    protected TaskStackViewsAlgorithmFreeForm() {
        super(null);
    }
}
