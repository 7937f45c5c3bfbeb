package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The menu section that lists a widget's entries, one per row.
 */
public class WidgetShortcutMenu extends AppShortcutMenu {
    /** As many rows as there are widget entries. */
    private static final int MAX_ITEM_COUNT = 5;

    public WidgetShortcutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMaxShortcutItemCount() {
        return MAX_ITEM_COUNT;
    }

    @Override
    public int getMaxVisualHeight() {
        return MAX_ITEM_COUNT * getItemHeight();
    }
}
