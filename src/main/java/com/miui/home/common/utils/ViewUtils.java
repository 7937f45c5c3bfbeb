/*
 * Converts points between a view's coordinate space and an ancestor's by walking the parent chain
 * and applying each view's position, scroll and transform matrix. It also holds helpers for
 * forcing layout, cancelling touches, moving accessibility focus, reading checkbox state and
 * sizing settings items. The coordinate helpers reuse static scratch arrays and matrices, so calls
 * must not overlap, for example by running them on one thread. getLocationInParent and
 * getViewOriginalLocation are wrappers over the float walk, which also returns the accumulated
 * scaleX.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;

import java.util.function.Consumer;
import java.util.function.Predicate;

import miui.log.MiuiSlog;

public class ViewUtils {
    private static final float[] sPoint = new float[2];
    private static final Matrix sMatrix = new Matrix();
    private static final Matrix sInverseMatrix = new Matrix();

    /**
     * Reverse of the descendant-to-ancestor walk: coord arrives in root's space and is rewritten
     * in descendant's space. If root is not an ancestor, the chain ends in null and coord is left
     * unchanged.
     */
    public static void mapCoordInSelfToDescendant(View descendant, View root, int[] coord) {
        if (descendant == null) {
            return;
        }
        sMatrix.reset();
        View v = descendant;
        while (v != root && v != null) {
            // For each view, undo its scroll, apply its transform, then offset by its position in
            // the parent; this builds the descendant-to-root matrix.
            sMatrix.postTranslate(-v.getScrollX(), -v.getScrollY());
            sMatrix.postConcat(v.getMatrix());
            sMatrix.postTranslate(v.getLeft(), v.getTop());
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            return;
        }
        // Root adds only its scroll, not its own transform or position.
        sMatrix.postTranslate(-v.getScrollX(), -v.getScrollY());
        // Inverting the matrix maps root coordinates back into the descendant.
        sMatrix.invert(sInverseMatrix);
        sPoint[0] = coord[0];
        sPoint[1] = coord[1];
        sInverseMatrix.mapPoints(sPoint);
        coord[0] = Math.round(sPoint[0]);
        coord[1] = Math.round(sPoint[1]);
    }

    public static float getDescendantCoordRelativeToAncestor(View descendant, View root, float[] coord, boolean includeRootScroll, boolean includeScale) {
        return getDescendantCoordRelativeToAncestor(descendant, root, coord, includeRootScroll, includeScale, null);
    }

    /**
     * Computes the descendant's top-left corner in root's space; any incoming coord values are
     * ignored because both are reset to zero. Returns the product of the scaleX values applied,
     * and stops at root or at the first parent that is not a View.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View root, float[] coord, boolean includeRootScroll, boolean includeScale, Predicate<View> scalePredicate) {
        coord[1] = 0.0f;
        coord[0] = 0.0f;
        if (descendant == null) {
            return 1.0f;
        }
        if (includeRootScroll) {
            // includeRootScroll decides whether any view matrix is applied, starting with the
            // descendant's own. Without it, only offsets and scrolls are summed, and the returned
            // scale is just the descendant's scaleX.
            descendant.getMatrix().mapPoints(coord);
        }
        float scale = 1.0f * descendant.getScaleX();
        coord[0] = coord[0] + descendant.getLeft();
        coord[1] = coord[1] + descendant.getTop();
        View v = descendant;
        for (ViewParent parent = descendant.getParent(); (parent instanceof View) && parent != root; parent = v.getParent()) {
            v = (View) parent;
            // A view that scalePredicate accepts keeps its matrix and scale out of the result, but
            // its offset and scroll still count.
            if (includeRootScroll && (scalePredicate == null || !scalePredicate.test(v))) {
                Matrix m = v.getMatrix();
                m.mapPoints(coord);
                scale *= v.getScaleX();
            }
            coord[0] = coord[0] + ((float) (v.getLeft() - v.getScrollX()));
            coord[1] = coord[1] + ((float) (v.getTop() - v.getScrollY()));
            // Views with these two ids add their vertical translation with opposite signs:
            // screen's is subtracted and folder_grid_view's added, on top of any matrix already
            // applied.
            if (v.getId() == com.miui.home.common.R.id.screen) {
                coord[1] = coord[1] - v.getTranslationY();
            } else if (v.getId() == R.id.folder_grid_view) {
                coord[1] = coord[1] + v.getTranslationY();
            }
        }
        // Shifts the point by half the width and height lost to scaling: a width of 100 at scale
        // 0.8 subtracts 10 from x.
        if (includeScale) {
            coord[0] = coord[0] - ((descendant.getWidth() * (1.0f - scale)) / 2.0f);
            coord[1] = coord[1] - ((descendant.getHeight() * (1.0f - scale)) / 2.0f);
        }
        return scale;
    }

    /**
     * Unlike the float version, coord here is an input point in descendant space and every view's
     * matrix is applied. The descendant's own scroll is subtracted only with includeRootScroll,
     * and each parent up to ancestor is cast to View.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor, int[] coord, boolean includeRootScroll) {
        sPoint[0] = coord[0];
        sPoint[1] = coord[1];
        float scale = 1.0f;
        View v = descendant;
        while (v != ancestor && v != null) {
            if (v != descendant || includeRootScroll) {
                sPoint[0] = sPoint[0] - v.getScrollX();
                sPoint[1] = sPoint[1] - v.getScrollY();
            }
            v.getMatrix().mapPoints(sPoint);
            sPoint[0] = sPoint[0] + v.getLeft();
            sPoint[1] = sPoint[1] + v.getTop();
            scale *= v.getScaleX();
            v = (View) v.getParent();
        }
        coord[0] = Math.round(sPoint[0]);
        coord[1] = Math.round(sPoint[1]);
        return scale;
    }

    /**
     * Descendant's top-left in root with all matrices applied, rounded to whole pixels.
     */
    public static float getLocationInParent(View descendant, View root, int[] location, boolean includeScale) {
        float[] result = {0.0f, 0.0f};
        float scale = getDescendantCoordRelativeToAncestor(descendant, root, result, true, includeScale);
        location[0] = Math.round(result[0]);
        location[1] = Math.round(result[1]);
        return scale;
    }

    public static void performLayoutNow(View view) {
        if (view != null) {
            // Re-measures at the current measured size with EXACTLY specs and lays out at 0,0. The
            // view's position in its parent therefore stays 0,0 until the parent lays it out
            // again.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    public static void cancelTouchEvent(View view) {
        long currentTime = SystemClock.uptimeMillis();
        // Action 3 is ACTION_CANCEL, so the view and its children drop any gesture in progress;
        // the event is recycled once dispatched.
        MotionEvent me = MotionEvent.obtain(currentTime, currentTime, 3, 0.0f, 0.0f, 0);
        view.dispatchTouchEvent(me);
        me.recycle();
    }

    public static void focusTalkBackToView(View view) {
        if (!DeviceConfigs.isAccessibilityEnabled()) {
            return;
        }
        if (view != null) {
            // Event type 8 is TYPE_VIEW_FOCUSED, which moves accessibility focus to the view.
            view.sendAccessibilityEvent(8);
        }
    }

    public static Rect getViewOriginalLocation(View targetView) {
        // Returns null for a view that is unmeasured or has zero size.
        if (targetView == null || targetView.getWidth() <= 0 || targetView.getHeight() <= 0) {
            return null;
        }
        Rect location = new Rect();
        float[] originalPoints = new float[2];
        // Passing false skips every view's matrix, so translation and scaling do not count; the
        // result is the layout position within the root view.
        getDescendantCoordRelativeToAncestor(targetView, targetView.getRootView(), originalPoints, false, false);
        location.set((int) originalPoints[0], (int) originalPoints[1], (int) (originalPoints[0] + targetView.getWidth()), (int) (originalPoints[1] + targetView.getHeight()));
        return location;
    }

    public static boolean isCheckBoxShownButNotChecked(CheckBox checkBox) {
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE && !checkBox.isChecked();
    }

    public static Pair<Boolean, Boolean> getCheckboxStatus(CheckBox checkBox) {
        if (checkBox == null) {
            return null;
        }
        // First is whether the checkbox is visible, second whether it is checked.
        return new Pair<>(checkBox.getVisibility() == View.VISIBLE, checkBox.isChecked());
    }

    public static void setupSettingSubItemLayoutParams(final ViewGroup viewPager, final View item, final int itemCount, final int itemPaddingResId, final int layoutMarginResId, final Consumer<ViewGroup.LayoutParams> action) {
        if (viewPager == null || item == null || action == null) {
            return;
        }
        // The width is set on the next layout of viewPager, once its width is known. The listener
        // removes itself first so it runs only once, and action must apply the params, since
        // changing them alone does not trigger a relayout.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                layoutParams.width = ViewUtils.calSettingPreferenceSubItemWidth(v, itemCount, itemPaddingResId, layoutMarginResId);
                action.accept(layoutParams);
            }
        });
    }

    /**
     * Splits the root's inner width into itemCount equal parts after removing the gaps between
     * items, the padding and the side margins, truncating the result. Example: width 1080, spacing
     * 20, 3 items, padding 40 per side and no margin give (1080 - 40 - 80) / 3 = 320.
     */
    public static int calSettingPreferenceSubItemWidth(View rootView, int itemCount, int itemSpacingResId, int foldMarginResId) {
        if (rootView == null) {
            MiuiSlog.d("ViewUtils", "calSettingModeItemWidth: rootView is null");
            return 0;
        }
        // A count of zero or below returns 0 rather than dividing by it.
        if (itemCount <= 0) {
            MiuiSlog.d("ViewUtils", "calSettingModeItemWidth: itemCount is 0");
            return 0;
        }
        Context context = rootView.getContext();
        Resources resources = context.getResources();
        if (resources == null) {
            MiuiSlog.d("ViewUtils", "calSettingModeItemWidth: resources is null");
            return 0;
        }
        int rootWidth = rootView.getWidth();
        int margin = 0;
        // The side margin applies only in fold large-screen mode and when the root spans the full
        // device width.
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context) && rootWidth == DeviceConfigs.getDeviceWidth()) {
            margin = resources.getDimensionPixelSize(foldMarginResId);
        }
        int itemSpacing = resources.getDimensionPixelSize(itemSpacingResId);
        return ((((rootWidth - (itemSpacing * (itemCount - 1))) - rootView.getPaddingLeft()) - rootView.getPaddingRight()) - (margin * 2)) / itemCount;
    }
}
