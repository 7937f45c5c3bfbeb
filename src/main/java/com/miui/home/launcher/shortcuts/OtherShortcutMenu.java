/*
 * Menu row that shows a single shortcut. bindMenu inflates an icon-and-title container, pads it by
 * the row's place in the list, binds the item, adds a press effect and then attaches it. Each
 * bindMenu call inflates and adds a new container, and PopupMenuAdapter inflates a fresh row
 * before every call.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.R;

import miuix.internal.util.AnimHelper;

public class OtherShortcutMenu extends BaseShortcutMenu{

    private IconAndTitleShortcutMenuItemContainer mContainer;

    public OtherShortcutMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void initPreInflateViews() {
        // Inflated without attaching, so it can be padded and bound before showPreInflateViews
        // adds it.
        this.mContainer = (IconAndTitleShortcutMenuItemContainer) mInflater
                .inflate(R.layout.horizontal_shortcut_menu_item_container, this, false);
    }

    public void bindMenu(ShortcutMenuItem shortcutMenuItem, boolean isFirst, boolean isLast) {
        initPreInflateViews();
        
        // The checks go from both flags, to first only, to last only, to neither; 3 falls into the
        // base class's single-item branch.
        if(isFirst && isLast){
            setViewPadding(3, mContainer);
        }else if(isFirst){
            setViewPadding(0, mContainer);
        }else if(isLast){
            setViewPadding(2, mContainer);
        }else{
            setViewPadding(1, mContainer);
        }
        
        this.mContainer.bindShortcutMenuItem(shortcutMenuItem);

        AnimHelper.addItemPressEffect(this.mContainer);
        showPreInflateViews();
    }

    public void showPreInflateViews() {
        addView(this.mContainer);
    }
}
