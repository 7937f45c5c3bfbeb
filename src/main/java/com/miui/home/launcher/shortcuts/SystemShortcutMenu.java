/*
 * Shows system shortcut items side by side, up to three at a time. When exactly one item is bound,
 * a separate horizontal icon-and-title view is used instead of the parent's pre-inflated item
 * views. The visible item count set during binding then decides which views showPreInflateViews
 * adds and which height is reported. initPreInflateViews must run before binding, reset or height
 * queries, since they all use the horizontal view.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;

import java.util.List;

public class SystemShortcutMenu extends AutoAddShortcutMenuItemLinearLayout {
    private IconAndTitleShortcutMenuItemContainer mHorizontalPreInflateView;

    public SystemShortcutMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initPreInflateViews(LayoutInflater inflater) {
        super.initPreInflateViews(inflater);
        // Inflated without attaching, so it joins the menu only when showPreInflateViews finds a
        // single visible item.
        this.mHorizontalPreInflateView = (IconAndTitleShortcutMenuItemContainer) inflater.inflate(R.layout.shortcut_menu_system_item_horizontal_layout, this, false);
        this.mHorizontalPreInflateView.setIconScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void bindMenu(List<ShortcutMenuItem> menuItems, ItemInfo itemInfo, boolean isForFolder) {
        // A single item is shown in the horizontal layout
        if (menuItems.size() == 1) {
            // Returning before super leaves the parent's item views unbound; the visible count of
            // 1 is what later selects the horizontal view.
            this.mHorizontalPreInflateView.bindShortcutMenuItem(menuItems.get(0), itemInfo);
            setVisibleItemCount(1);
            return;
        }
        super.bindMenu(menuItems, itemInfo, isForFolder);
    }

    public void reset() {
        super.reset();
        this.mHorizontalPreInflateView.reset();
    }

    public int getVisualHeight() {
        int count = getVisibleItemCount();
        if (count == 1) {
            return this.mHorizontalPreInflateView.getLayoutParams().height;
        }
        // With no visible items the height is 0.
        return count > 1 ? getItemHeight() : 0;
    }

    public void showPreInflateViews() {
        if (getVisibleItemCount() == 1) {
            addView(this.mHorizontalPreInflateView);
        } else {
            super.showPreInflateViews();
        }
    }

    protected int getFirstViewBgResId() {
        // In right-to-left layout the first item sits on the right, so the first and last
        // backgrounds swap sides.
        return DeviceConfig.isLayoutRtl() ? R.drawable.shortcut_menu_single_item_right_bg : R.drawable.shortcut_menu_single_item_left_bg;
    }

    protected int getLastViewBgResId() {
        return DeviceConfig.isLayoutRtl() ? R.drawable.shortcut_menu_single_item_left_bg : R.drawable.shortcut_menu_single_item_right_bg;
    }

    public int getMaxVisualHeight() {
        return Math.max(getItemHeight(), this.mHorizontalPreInflateView.getLayoutParams().height);
    }

    public int getItemHeight() {
        int itemHeight = 0;
        if (getVisibleItemCount() > 0) {
            // Each item gets an equal integer share of the width, for example 300 across 3 items
            // gives 100. The tallest item measured at that width sets the row height.
            int itemWidth = getLayoutParams().width / getVisibleItemCount();
            int maxHeight = 0;
            for (int i = 0; i < getVisibleItemCount(); i++) {
                maxHeight = Math.max(maxHeight, this.mPreInflateViews.get(i).getItemHeight(itemWidth));
            }
            itemHeight = maxHeight;
        }
        return itemHeight;
    }

    @Override
    protected int getShortcutItemLayoutResId() {
        return R.layout.shortcut_menu_system_item_layout;
    }

    @Override
    protected int getMaxShortcutItemCount() {
        // Limits the menu to three items.
        return 3;
    }
}
