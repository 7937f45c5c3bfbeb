package com.miui.home.launcher.allapps;

import android.graphics.Rect;

/**
 * An adapter that gives extra padding around some of its items, for the list's item decoration.
 */
public interface ItemPaddingSetter {
    /** Puts the padding of the item at the position into outRect. */
    void setItemPadding(int position, Rect outRect);
}
