/*
 * Base layout for shortcut menus that reuses its item views. The constructor inflates
 * getMaxShortcutItemCount containers from getShortcutItemLayoutResId without attaching them.
 * bindMenu fills the first of them, showPreInflateViews attaches those holding data, and setBg and
 * setTextColor then style the attached children by index, so they must run after
 * showPreInflateViews. reset detaches all children and clears every container for the next bind.
 * Subclasses supply the count, layout and height rules.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.miui.home.app.R;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoAddShortcutMenuItemLinearLayout extends LinearLayout {
    protected List<IconAndTitleShortcutMenuItemContainer> mPreInflateViews = new ArrayList<>();
    private int mVisibleItemCount;

    public AutoAddShortcutMenuItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs inside the super constructor, so subclass overrides of getMaxShortcutItemCount and
        // getShortcutItemLayoutResId must not depend on the subclass's own instance fields.
        initPreInflateViews((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    protected void initPreInflateViews(LayoutInflater inflater) {
        for (int i = 0; i < getMaxShortcutItemCount(); i++) {
            // attachToRoot is false: the views are only created here and are added later by
            // showPreInflateViews.
            IconAndTitleShortcutMenuItemContainer view = (IconAndTitleShortcutMenuItemContainer) inflater.inflate(getShortcutItemLayoutResId(), this, false);
            mPreInflateViews.add(view);
        }
    }

    public void bindMenu(List<ShortcutMenuItem> shortcutMenuItems, ItemInfo itemInfo, boolean isForFolder) {
        // For example, 6 items with 4 containers show 4, and 2 items show 2; an empty list gives 0
        // and shouldBeShown returns false.
        setVisibleItemCount(Math.min(shortcutMenuItems.size(), mPreInflateViews.size()));
        for (int i = 0; i < mVisibleItemCount; i++) {
            IconAndTitleShortcutMenuItemContainer itemView = mPreInflateViews.get(i);
            itemView.bindShortcutMenuItem(shortcutMenuItems.get(i), itemInfo);
        }
    }

    public void reset() {
        // Detaches children before clearing the containers, so the next showPreInflateViews starts
        // from an empty layout.
        removeAllViews();
        setVisibleItemCount(0);
        for (IconAndTitleShortcutMenuItemContainer itemContainer : mPreInflateViews) {
            itemContainer.reset();
        }
    }

    protected int getVisibleItemCount() {
        return mVisibleItemCount;
    }

    protected void setVisibleItemCount(int mVisibleItemCount) {
        this.mVisibleItemCount = mVisibleItemCount;
    }

    protected abstract int getMaxShortcutItemCount();

    protected abstract int getShortcutItemLayoutResId();

    public abstract int getVisualHeight();

    public boolean shouldBeShown() {
        return mVisibleItemCount > 0;
    }

    public abstract int getMaxVisualHeight();

    public abstract int getItemHeight();

    public void showPreInflateViews() {
        for(int i = 0; i < mPreInflateViews.size(); i++) {
            IconAndTitleShortcutMenuItemContainer itemContainer = mPreInflateViews.get(i);
            // Containers are added in index order and only if bound, so after a reset and a bind,
            // child i is container i.
            if (itemContainer.hasData()) {
                addView(itemContainer);
            }
        }
    }

    public void setBg() {
        int count = getVisibleItemCount();
        // One item gets the fully rounded background, and two or more each get the item
        // background. A count of 0 styles nothing.
        if (count == 1) {
            setItemBg(0, R.drawable.shortcut_menu_round_rectangle_bg);
            return;
        }
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                setItemBg(i, R.drawable.shortcut_menu_item_round_rectangle_bg);
            }
        }
    }

    public void setTextColor() {
        int count = getVisibleItemCount();
        for (int i = 0; i < count; i++) {
            setItemTextColor(i, R.color.shortcut_menu_item_text_color);
        }
    }

    /**
     * The cast holds because only pre-inflated containers are ever added as children.
     */
    protected void setItemTextColor(int index, int resId) {
        ((IconAndTitleShortcutMenuItemContainer) getChildAt(index)).setTitleTextColor(getContext().getColor(resId));
    }

    protected void setItemBg(int index, int resId) {
        getChildAt(index).setBackground(getContext().getDrawable(resId));
    }
}
