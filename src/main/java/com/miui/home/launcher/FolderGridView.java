package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The grid of a folder's items.
 */
public class FolderGridView extends GridView {
    private static final int DEFAULT_MAX_ROW = 3;

    public FolderGridView(Context context) {
        this(context, null);
    }

    public FolderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The visible icon at the adapter position, or null when it is scrolled out of view. */
    public ShortcutIcon getChildView(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof ShortcutIcon ? (ShortcutIcon) child : null;
    }

    /** The shown children that are not cloud (recommended, not installed) icons. */
    public int getChildCountWithoutCloudIcon() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof com.miui.home.icon.IShortcutIcon) || !((com.miui.home.icon.IShortcutIcon) child).isCloudIcon()) {
                count++;
            }
        }
        return count;
    }

    /** How many rows show without scrolling. */
    public int getMaxRow() {
        if (getChildCount() == 0 || getChildAt(0).getHeight() == 0) {
            return DEFAULT_MAX_ROW;
        }
        return Math.max(1, getHeight() / getChildAt(0).getHeight());
    }

    /** Ends any running layout animation of the children at once. */
    public void onLayoutAnimSkipToEnd() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
            getChildAt(i).setTranslationX(0);
            getChildAt(i).setTranslationY(0);
        }
    }
}
