/*
 * Base layout for shortcut menu rows. It keeps a LayoutInflater taken from the context for
 * subclasses to inflate their children. It also sets a child view's top and bottom padding from
 * dimension resources, according to where the row sits in the menu.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.home.R;

public abstract class BaseShortcutMenu extends LinearLayout {
    protected LayoutInflater mInflater;

    public BaseShortcutMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // padType: 0 = first item, 1 = middle item, 2 = last item, anything else = single item
    public void setViewPadding(int padType, View view){
        // Start and end padding are read back and passed through unchanged, so only the vertical
        // padding depends on padType.
        int paddingStart = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int paddingEnd = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();

        if (padType == 0){
            paddingTop = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_large);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_small);
        }else if(padType == 1){
            paddingTop = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_small);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_small);
        }else if(padType == 2){
            paddingTop = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_small);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_appcompat_drop_down_padding_large);
        }else{
            paddingTop = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_single_item_padding_top);
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_single_item_padding_bottom);
        }
        // Relative padding keeps the start and end values on the correct sides in right-to-left
        // layouts.
        view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }
}
