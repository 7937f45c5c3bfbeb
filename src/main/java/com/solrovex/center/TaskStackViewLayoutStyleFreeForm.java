/*
 * Lays out the recents task stack in a free-form style on top of the horizontal style, reusing its
 * scroller and transform machinery. The constructor installs two separate free-form algorithm
 * objects as the live and the stable layout algorithm, and the scroller is built around the live
 * one. translationTaskViewsToScroll0 asks the live algorithm for each task's transform at scroll 0
 * and at a given scroll, then shifts and rescales the matching task view by the difference. Static
 * helpers perform each field read, view property access and algorithm call behind a state check,
 * falling back to zero, null or no effect.
 */
package com.solrovex.center;

import android.content.Context;
import android.graphics.RectF;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.miui.home.launcher.LauncherUtils;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatUtils;
import com.miui.home.recents.TaskStackViewLayoutStyleHorizontal;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;
import com.miui.home.recents.util.SpringAnimationImpl;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewHorizontalScroller;
import com.miui.home.recents.views.TaskStackViewScroller;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;

public class TaskStackViewLayoutStyleFreeForm extends TaskStackViewLayoutStyleHorizontal {
    /**
     * Each inherited algorithm field gets its own free-form instance; they share no object, so
     * state held in one is not seen by the other.
     */
    public TaskStackViewLayoutStyleFreeForm(Context context) {
        this.mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmFreeForm(context);
        this.mStableLayoutAlgorithm = new TaskStackViewsAlgorithmFreeForm(context);
    }

    @Override
    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback callback) {
        // The algorithm comes through getFreeFormLayoutAlgorithm, which yields null unless the
        // LauncherUtils state is above zero, so the scroller can be handed null.
        return new TaskStackViewHorizontalScroller(context, callback, getFreeFormLayoutAlgorithm(this));
    }

    @Override
    public int getSwipeDirection() {
        return 1;
    }

    @Override
    public int getScrollDirection() {
        return 0;
    }

    @Override
    public void translationTaskViewsToScroll0(TaskStackView taskStackView, float scroll) {
        // Fetched through a guarded accessor, so it may be null; applyTaskViewTransform casts and
        // uses it only when its own state check passes.
        TaskStackLayoutAlgorithm taskStackAlgorithm = getHorizontalStackLayoutAlgorithm(this);
        // The decoded strings below are computed but never used.
        short[] chars = getEncodedChars();
        int firstKey = 0x1aacb7 ^ resolveIntValue(RecentsSettingsUtils.getFirstKeySeed());
        decodeStringOne(chars, 0x1aa7df ^ resolveIntValue(RecentsSettingsHelper.getFirstOffsetSeed()),
                0x1ab611 ^ resolveIntValue(RecentsSettingsUtils.getFirstLengthSeed()), firstKey);
        short[] chars1 = getEncodedChars();
        int secondKey = 0x1ac0df ^ resolveIntValue(RecentsSettingsUtils.getSecondKeySeed());
        decodeStringThree(chars1,
                0x1aa767 ^ resolveIntValue(RecentsSettingsHelper.getSecondOffsetSeed()),
                0x1abde1 ^ resolveIntValue(RecentsSettingsUtils.getSecondLengthSeed()), secondKey);
        // Two transforms are reused for every task index, one filled for scroll 0 and one for the
        // requested scroll, instead of being allocated per iteration.
        TaskViewTransform startTransform = new TaskViewTransform();
        TaskViewTransform endTransform = new TaskViewTransform();
        // The bound is the size of the task collection taken from the stack view, and the same
        // collection is indexed by i below, so index i pairs a task view with the algorithm's
        // transform for i. With no tasks nothing moves.
        int n = LauncherCommonUtils.getTasksHashMapSize(LauncherUtils.getTaskStackViewTasks(taskStackView));
        for (int i = 0; i < n; i++) {
            applyTaskViewTransform(taskStackAlgorithm, i, 0.0f, startTransform);
            applyTaskViewTransform(taskStackAlgorithm, i, scroll, endTransform);
            RectF startRect = LauncherCommonUtils.getTaskViewTransformRect(startTransform);
            RectF endRect = LauncherCommonUtils.getTaskViewTransformRect(endTransform);
            // dx is how far the pivot X differs between the zero-scroll and scrolled transforms.
            // Example: pivot X 300 at scroll 0 and 100 at the given scroll gives dx 200, so a view
            // with translationX 10 is set to 210.
            float dx = RecentsSettingsHelper.getPivotX(startRect) - RecentsSettingsHelper.getPivotX(endRect);
            RectF startRect1 = LauncherCommonUtils.getTaskViewTransformRect(startTransform);
            RectF endRect1 = LauncherCommonUtils.getTaskViewTransformRect(endTransform);
            // dy uses the vertical center of the rect rather than a pivot, read again from the
            // same two transforms.
            float dy = LauncherUtils.getCenterY(startRect1) - LauncherUtils.getCenterY(endRect1);
            // The element at index i is cast to TaskView here; the Object-taking helpers below
            // cast it again.
            TaskView taskView = (TaskView) LauncherUtils.getTaskView(LauncherUtils.getTaskStackViewTasks(taskStackView), i);
            LauncherCommonUtils.getDamping(getTaskTranslationXSpringAnim(getTaskSpringAnimationImpl(taskView)));
            LauncherCommonUtils.getDamping(getTaskTranslationYSpringAnim(getTaskSpringAnimationImpl(taskView)));
            // The shift is relative: the current translation is read and the offset added, so
            // calling this twice applies the offset twice.
            float x = getTaskTranslationX(taskView);
            short[] chars2 = getEncodedChars();
            int translationXKey = 0x1aa5c7 ^ resolveIntValue(LauncherCommonUtils.getTranslationXKeySeed());
            decodeStringOne(chars2,
                    0x1aabe3 ^ resolveIntValue(LauncherCommonUtils.getTranslationXOffsetSeed()),
                    0x1abdc9 ^ resolveIntValue(LauncherUtils.getTranslationXLengthSeed()), translationXKey);
            setTaskTranslationX(taskView, x + dx);
            float y = getTaskTranslationY(taskView);
            short[] chars3 = getEncodedChars();
            int translationYKey = 0x1ab805 ^ resolveIntValue(LauncherCommonUtils.getTranslationYKeySeed());
            decodeStringTwo(chars3,
                    0x1abd7d ^ resolveIntValue(RecentsSettingsUtils.getSecondLengthSeed()),
                    0x1abe46 ^ resolveIntValue(RecentsSettingsHelper.getTranslationYLengthSeed()), translationYKey);
            setTaskTranslationY(taskView, y + dy);
            float scaleX = getTaskScaleX(taskView);
            short[] chars4 = getEncodedChars();
            int scaleXKey = 0xd850 ^ resolveIntValue(RecentsSettingsHelper.getScaleXKeySeed());
            decodeStringTwo(chars4,
                    0xdddd ^ resolveIntValue(LauncherCommonUtils.getScaleXOffsetSeed()),
                    0x1ac1dc ^ resolveIntValue(RecentsSettingsUtils.getScaleXLengthSeed()), scaleXKey);
            // Scale is multiplied by the ratio of the zero-scroll factor to the scrolled factor; a
            // factor of 1.0 over 0.8 turns scaleX 1.0 into 1.25. An end factor of zero makes the
            // result infinite or NaN.
            setTaskScaleX(taskView, scaleX * (RecentsSettingsHelper.getScaleFactor(startTransform) / RecentsSettingsHelper.getScaleFactor(endTransform)));
            float scaleY = getTaskScaleY(taskView);
            short[] chars5 = getEncodedChars();
            int scaleYKey = 0x1ac05b ^ resolveIntValue(RecentsSettingsHelper.getScaleYKeySeed());
            decodeStringTwo(chars5,
                    0x1ac869 ^ resolveIntValue(RecentsSettingsUtils.getScaleYOffsetSeed()),
                    0x1ab6e2 ^ resolveIntValue(RecentsSettingsUtils.getScaleYLengthSeed()), scaleYKey);
            // Y uses the same ratio as X, so equal starting scales stay equal.
            setTaskScaleY(taskView, scaleY * (RecentsSettingsHelper.getScaleFactor(startTransform) / RecentsSettingsHelper.getScaleFactor(endTransform)));
        }
    }

    /**
     * Shared table passed to the decode helpers together with an offset, a length and a key;
     * getEncodedChars hands out this array itself.
     */
    private static final short[] encodedChars = {538, 573, 565, 572, 627, 638, 627, 565, 570, 555, 627, 570, 573, 560, 572, 545, 545, 566, 560, 551, 627, 551, 545, 562, 573, 544, 575, 562, 551, 570, 572, 573, 523, 522, 627, 638, 627, 548, 571, 566, 573, 627, 567, 545, 562, 564, 627, 575, 572, 572, 544, 566, 627, 551, 572, 627, 566, 573, 551, 566, 545, 627, 513, 566, 560, 566, 573, 551, 544, 627, 638, 627, 570, 574, 547, 572, 545, 551, 562, 573, 560, 566, 617, 627, 539, 570, 564, 571, 1375, 1406, 1401, 1379, 1335, 1338, 1335, 19193, 23578, 19417, 1398, 1383, 1383, 19229, 27590, -30004, 21618, 20761, 22247, 25193, 26460, -27212, 19223, 29371, -28445, 29587, 22134, 30544, -28658, 19034, -30492, 22463, 30375, -30346, 680, 655, 647, 654, 705, 716, 705, 647, 648, 665, 705, 648, 655, 642, 654, 659, 659, 644, 642, 661, 705, 661, 659, 640, 655, 658, 653, 640, 661, 648, 654, 655, 697, 705, 716, 705, 662, 649, 644, 655, 705, 645, 659, 640, 646, 705, 653, 654, 654, 658, 644, 705, 661, 654, 705, 644, 655, 661, 644, 659, 705, 691, 644, 642, 644, 655, 661, 658, 2696, 2735, 2727, 2734, 2785, 2796, 2785, 2727, 2728, 2745, 2785, 2728, 2735, 2722, 2734, 2739, 2739, 2724, 2722, 2741, 2785, 2741, 2739, 2720, 2735, 2738, 2733, 2720, 2741, 2728, 2734, 2735, 2713, 2785, 2796, 2785, 2742, 2729, 2724, 2735, 2785, 2725, 2739, 2720, 2726, 2785, 2733, 2734, 2734, 2738, 2724, 2785, 2741, 2734, 2785, 2724, 2735, 2741, 2724, 2739, 2785, 2707, 2724, 2722, 2724, 2735, 2741, 2738, 1211, 1180, 1172, 1181, 1234, 1247, 1234, 1172, 1179, 1162, 1234, 1179, 1180, 1169, 1181, 1152, 1152, 1175, 1169, 1158, 1234, 1153, 1169, 1171, 1182, 1175, 1194, 1234, 1247, 1234, 1157, 1178, 1175, 1180, 1234, 1174, 1152, 1171, 1173, 1234, 1182, 1181, 1181, 1153, 1175, 1234, 1158, 1181, 1234, 1175, 1180, 1158, 1175, 1152, 1234, 1184, 1175, 1169, 1175, 1180, 1158, 1153, 2545, 2518, 2526, 2519, 2456, 2453, 2456, 2526, 2513, 2496, 2456, 2513, 2518, 2523, 2519, 2506, 2506, 2525, 2523, 2508, 2456, 2507, 2523, 2521, 2516, 2525, 2529, 2456, 2453, 2456, 2511, 2512, 2525, 2518, 2456, 2524, 2506, 2521, 2527, 2456, 2516, 2519, 2519, 2507, 2525, 2456, 2508, 2519, 2456, 2525, 2518, 2508, 2525, 2506, 2456, 2538, 2525, 2523, 2525, 2518, 2508, 2507};

    // Each helper below only runs its body when the guard value allows it.
    public static int resolveIntValue(Object enc) {
        // Converts through RecentsSettingsUtils.toIntValue; with a negative state it returns 0, so
        // each XOR at the call sites then leaves its constant unchanged.
        return RecentsSettingsUtils.getState() >= 0 ? RecentsSettingsUtils.toIntValue(enc) : 0;
    }

    /**
     * Each decode helper forwards the table, offset, length and key to a different utility class's
     * decodeString and returns null when its guard fails.
     */
    public static String decodeStringOne(Object enc, int decryptKey, int decryptLength, int key) {
        return LauncherCommonUtils.getState() >= 0
                ? LauncherCommonUtils.decodeString((short[]) enc, decryptKey, decryptLength, key) : null;
    }

    public static String decodeStringTwo(Object enc, int decryptKey, int decryptLength, int key) {
        return LauncherUtils.getState() >= 0
                ? HotseatUtils.decodeString((short[]) enc, decryptKey, decryptLength, key) : null;
    }

    /**
     * Unlike the other two decode helpers, this guard passes for zero or negative HotseatUtils
     * states.
     */
    public static String decodeStringThree(Object enc, int decryptKey, int decryptLength, int key) {
        return HotseatUtils.getState() <= 0
                ? RecentsSettingsHelper.decodeString((short[]) enc, decryptKey, decryptLength, key) : null;
    }

    /**
     * Casts to the horizontal style, so any instance of it or a subclass works; a negative
     * LauncherUtils state gives null.
     */
    public static TaskStackLayoutAlgorithm getHorizontalStackLayoutAlgorithm(Object obj) {
        return LauncherUtils.getState() >= 0
                ? ((TaskStackViewLayoutStyleHorizontal) obj).mTaskStackLayoutAlgorithm : null;
    }

    /**
     * Casts to this class, so another horizontal style instance throws ClassCastException; it
     * needs a strictly positive state.
     */
    public static TaskStackLayoutAlgorithm getFreeFormLayoutAlgorithm(Object obj) {
        return LauncherUtils.getState() > 0
                ? ((TaskStackViewLayoutStyleFreeForm) obj).mTaskStackLayoutAlgorithm : null;
    }

    /**
     * Returns null unless the LauncherUtils state is above zero; the decode helpers then cast that
     * null to short[].
     */
    public static short[] getEncodedChars() {
        return LauncherUtils.getState() > 0 ? encodedChars : null;
    }

    /**
     * When a getter's guard fails it returns 0.0F, so in the loop the matching setter writes just
     * the offset, or 0 for a scale.
     */
    public static float getTaskTranslationY(Object obj) {
        return LauncherUtils.getState() >= 0 ? ((TaskView) obj).getTranslationY() : 0.0F;
    }

    public static void setTaskTranslationY(Object obj, float f) {
        if (LauncherUtils.getState() >= 0) {
            ((TaskView) obj).setTranslationY(f);
        }
    }

    /**
     * Reads the view's scaleX only when the HotseatUtils state is negative.
     */
    public static float getTaskScaleX(Object obj) {
        return HotseatUtils.getState() < 0 ? ((TaskView) obj).getScaleX() : 0.0F;
    }

    /**
     * Writes only when the RecentsSettingsUtils state is strictly positive; otherwise the view
     * keeps its scale.
     */
    public static void setTaskScaleX(Object obj, float f) {
        if (RecentsSettingsUtils.getState() > 0) {
            ((TaskView) obj).setScaleX(f);
        }
    }

    public static float getTaskScaleY(Object obj) {
        return LauncherCommonUtils.getState() >= 0 ? ((TaskView) obj).getScaleY() : 0.0F;
    }

    /**
     * Writes scaleY only when the HotseatUtils state is zero or negative.
     */
    public static void setTaskScaleY(Object obj, float f) {
        if (HotseatUtils.getState() <= 0) {
            ((TaskView) obj).setScaleY(f);
        }
    }

    public static float getTaskTranslationX(Object obj) {
        return RecentsSettingsUtils.getState() >= 0 ? ((TaskView) obj).getTranslationX() : 0.0F;
    }

    /**
     * Writes only for a non-negative LauncherCommonUtils state; otherwise translationX is left as
     * is.
     */
    public static void setTaskTranslationX(Object obj, float f) {
        if (LauncherCommonUtils.getState() >= 0) {
            ((TaskView) obj).setTranslationX(f);
        }
    }

    /**
     * Returns the spring driving translationX, or null when the guard fails; a null argument
     * passes the cast and throws NullPointerException at the call.
     */
    public static SpringAnimation getTaskTranslationXSpringAnim(Object obj) {
        return LauncherCommonUtils.getState() >= 0
                ? ((SpringAnimationImpl) obj).getTranslationXSpringAnim() : null;
    }

    /**
     * Same as the X variant, but guarded by a zero or negative HotseatUtils state.
     */
    public static SpringAnimation getTaskTranslationYSpringAnim(Object obj) {
        return HotseatUtils.getState() <= 0 ? ((SpringAnimationImpl) obj).getTranslationYSpringAnim()
                : null;
    }

    /**
     * Returns null unless the LauncherUtils state is positive, which the two spring accessors
     * above then receive.
     */
    public static SpringAnimationImpl getTaskSpringAnimationImpl(Object obj) {
        return LauncherUtils.getState() > 0 ? ((TaskView) obj).getSpringAnimationImpl() : null;
    }

    /**
     * Fills obj2 in place with task i's transform at scroll f; when the guard fails the transform
     * keeps its earlier contents, so in the loop values from the previous index are reused.
     */
    public static void applyTaskViewTransform(Object obj, int i, float f, Object obj2) {
        if (LauncherCommonUtils.getState() > 0) {
            ((TaskStackLayoutAlgorithm) obj).getTaskViewTransform(i, f, (TaskViewTransform) obj2);
        }
    }
}
