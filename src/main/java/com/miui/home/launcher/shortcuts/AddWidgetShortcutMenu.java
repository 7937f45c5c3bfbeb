/*
 * Single-slot variant of the app shortcut menu. It pre-inflates one horizontal item container and
 * gives each visible item the single rounded background. It takes its item height from that
 * container's layout height, so once an item is bound its visual and maximum heights are both one
 * item height.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.app.R;

public class AddWidgetShortcutMenu extends AppShortcutMenu {
    public AddWidgetShortcutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getShortcutItemLayoutResId() {
        return R.layout.horizontal_shortcut_menu_item_container;
    }

    @Override
    public int getVisualHeight() {
        return getItemHeight() * getVisibleItemCount();
    }

    @Override
    public int getMaxVisualHeight() {
        return getItemHeight();
    }

    @Override
    public void setBg() {
        int count = getVisibleItemCount();
        for (int i = 0; i < count; i++) {
            setItemBg(i, R.drawable.shortcut_menu_item_round_rectangle_bg_single);
        }
    }

    @Override
    public int getItemHeight() {
        // This is never empty after construction, because the super constructor inflates
        // getMaxShortcutItemCount containers (one here). The 0 fallback only applies if nothing
        // was inflated.
        if (!mPreInflateViews.isEmpty()) {
            return mPreInflateViews.get(0).getLayoutParams().height;
        }
        return 0;
    }

    @Override
    protected int getMaxShortcutItemCount() {
        return 1;
    }
}
