/*
 * Sets grid spacing from each item's position. The remainder of the position divided by the column
 * count gives the column, and the quotient gives the row. The horizontal gap is split so that each
 * cell gives up the same total width. Every row after the first gets the line spacing above it.
 */
package com.miui.home.safemode;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 方格的Space控制
 */
class SafeItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceCount;
    private final int mColumnSpacing;
    private final int mLineSpacing;

    public SafeItemDecoration(int spaceCount, int columnSpacing, int lineSpacing) {
        mSpaceCount = spaceCount;
        mColumnSpacing = columnSpacing;
        mLineSpacing = lineSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1) as its adapter position; its layout
        // position is used instead, and a view with neither keeps zero offsets.
        int pose = parent.getChildAdapterPosition(view);
        if (pose == RecyclerView.NO_POSITION) {
            pose = parent.getChildLayoutPosition(view);
            if (pose == RecyclerView.NO_POSITION) {
                return;
            }
        }
        // With 4 columns, position 9 is in column 1 of row 2.
        int mod = pose % mSpaceCount;
        int line = pose / mSpaceCount;
        // With 4 columns and spacing 40, columns 0 to 3 get left/right of 0/30, 10/20, 20/10 and
        // 30/0. Each cell loses 30 in total, and neighbours are always 40 apart (for example 30 +
        // 10).
        outRect.left = mod * mColumnSpacing / mSpaceCount;
        outRect.right = mColumnSpacing - (mod + 1) * mColumnSpacing / mSpaceCount;
        if (line > 0) {
            // 从第二行开始，和上一行间隔mLineSpacing
            outRect.top = mLineSpacing;
        }
    }
}
