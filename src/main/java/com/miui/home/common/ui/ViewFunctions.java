/*
 * Each helper rewrites a view's full padding through setPadding. It reads the three sides it keeps
 * from the view's current padding and replaces only the side it names.
 */
package com.miui.home.common.ui;

import android.view.View;

/**
 * Changes one side of a view's padding and keeps the other three.
 */
public class ViewFunctions {
    /**
     * The new value is in pixels, as setPadding takes, and a null view throws.
     */
    public static void setViewPaddingLeft(View view, int left) {
        view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setViewPaddingTop(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setViewPaddingRight(View view, int right) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), right, view.getPaddingBottom());
    }

    public static void setViewPaddingBottom(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }
}
