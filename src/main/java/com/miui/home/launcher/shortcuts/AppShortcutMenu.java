/*
 * Horizontal-item menu for an app's shortcuts. It pre-inflates up to four item containers and
 * gives every visible item the single rounded background. It sizes itself from the first
 * container's layout height.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;

public class AppShortcutMenu extends AutoAddShortcutMenuItemLinearLayout {
    public AppShortcutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getMaxShortcutItemCount() {
        // Evaluates to 4, so four containers are pre-inflated and bindMenu shows at most four
        // items.
        return Math.max(3, 4);
    }

    @Override
    protected int getShortcutItemLayoutResId() {
        return R.layout.horizontal_shortcut_menu_item_container;
    }

    @Override
    public int getVisualHeight() {
        return getItemHeight() * getVisibleItemCount();
    }

    public static int getMaxCountInCurrentOrientation() {
        if (DeviceTypeUtils.isFoldDevice()) {
            return 4;
        }
        // Fold devices allow 4 in any orientation; other devices allow 3 in landscape and 4 in
        // portrait.
        return DeviceConfigs.isScreenOrientationLandscape() ? 3 : 4;
    }

    @Override
    public void setBg() {
        int count = getVisibleItemCount();
        for (int i = 0; i < count; i++) {
            setItemBg(i, R.drawable.shortcut_menu_item_round_rectangle_bg_single);
        }
    }

    @Override
    public int getMaxVisualHeight() {
        // For example, a landscape non-fold device with 120-pixel items gives 3 × 120 = 360,
        // however many items are bound.
        return getMaxCountInCurrentOrientation() * getItemHeight();
    }

    @Override
    public int getItemHeight() {
        // Reads the layout-param height from the inflated layout rather than a measured height, so
        // it is available before layout.
        if (!mPreInflateViews.isEmpty()) {
            return mPreInflateViews.get(0).getLayoutParams().height;
        }
        return 0;
    }
}
