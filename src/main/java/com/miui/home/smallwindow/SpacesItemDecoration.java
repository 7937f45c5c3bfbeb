/*
 * Gives every RecyclerView item the same fixed pixel insets on each side, set once in the
 * constructor; getItemOffsets copies them into outRect for each child whatever its position.
 */
package com.miui.home.smallwindow;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mBottom;
    private int mRight;

    /**
     * Arguments come in left, top, right, bottom order.
     */
    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        this.mLeft = left;
        this.mTop = top;
        this.mBottom = bottom;
        this.mRight = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mLeft;
        outRect.top = mTop;
        outRect.right = mRight;
        outRect.bottom = mBottom;
    }
}
