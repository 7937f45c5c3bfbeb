/*
 * Cell layout for the elderly-mode one-key call screen, holding contact shortcuts, an optional
 * title view and an add-contact button. The button is created lazily and placed in the cell right
 * after the last occupied one. It is hidden while quick edit mode is on, shown again when edit
 * mode ends, and skipped when the layout is full. Row spacing comes from the quick-call vertical
 * spacing, the title color follows wallpaper lightness, and the layout reports that it can't be
 * deleted.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;

public class QuickCallCellLayout extends CellLayout {

    private QuickCallTitleTextView mTitle;
    private ShortcutIcon mAddQuickCallButton;

    public QuickCallCellLayout(Context context, AttributeSet attr) {
        super(context, attr, 0);

        // The negative top padding pulls cells upward by a quarter cell height plus twice the
        // spacing. For example, cell height 400 and spacing 20 give -100 - 40 = -140.
        setCellPaddingTop(-DeviceConfigs.getCellHeight()/4 - DeviceConfig.getQuickCallCellVerticalSpacing() * 2);
    }

    public void showTitle() {
        mTitle = new QuickCallTitleTextView(getContext());
        addView(mTitle);
    }

    @Override
    public void onQuickEditModeChanged(boolean isModeEdit) {
        if (isModeEdit) {
            hideAddContactButton();

        } else {
            showAddContactButton();
        }
    }

    public boolean isAddContactButtonShowing() {
        // Showing means the button exists and is currently attached to a parent.
        return mAddQuickCallButton != null && mAddQuickCallButton.getParent() != null;
    }
    public void showAddContactButton() {
        // Returns before anything is created or added, so a full layout gets no button.
        if (isFull()) {
            MiuiHomeLog.log("ElderlyMan", "one key call screen is full, don't show add_button");
            return;
        }

        if (mAddQuickCallButton == null) {
            // The button is created once and reused. The cast below expects its tag to be this
            // AddContactShortcutInfo.
            mAddQuickCallButton = (ShortcutIcon) IIcon.Impl.instance.createShortIcon(this, new AddContactShortcutInfo(getContext()));
        }
        if (mAddQuickCallButton.getParent() == null) {
            AddContactShortcutInfo shortcutInfo = (AddContactShortcutInfo) mAddQuickCallButton.getTag();
            int[] xy = mTmpXY;
            // Uses the shared mTmpXY buffer and the position after the last occupied index, so the
            // button trails the contacts.
            positionIndexToCell(getLastOccupiedIndex() + 1, xy);
            shortcutInfo.cellX = xy[0];
            shortcutInfo.cellY = xy[1];
            shortcutInfo.screenId = getScreenId();
            MiuiHomeLog.log("ElderlyMan", "add contact button at (" + shortcutInfo.cellX + ", " + shortcutInfo.cellY + ")");
            // -1 appends the button at the end of the child list.
            addView(mAddQuickCallButton, -1, new CellLayout.LayoutParams());

        } else {
            MiuiHomeLog.log("ElderlyMan", "add_button has own parentView");
        }
    }

    public void hideAddContactButton() {
        if (mAddQuickCallButton == null) {
            return;
        }

        // The button object is kept for reuse; only its attachment is removed.
        removeView(mAddQuickCallButton);
        MiuiHomeLog.log("ElderlyMan", "remove contact button, mAddQuickCallButton.parent=" + mAddQuickCallButton.getParent());
    }

    @Override
    public void setAllLayoutValues(boolean verticalEdit) {
        super.setAllLayoutValues(verticalEdit);

        // Applied after the base values, so the quick-call spacing replaces the base height gap.
        setHeightGap(DeviceConfig.getQuickCallCellVerticalSpacing());
    }

    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        if (mTitle != null) {
            // A light wallpaper gets the dark title color, and any other wallpaper gets the light
            // one.
            mTitle.setTextColor(getContext().getColor(WallpaperUtil.hasAppliedLightWallpaper() ? R.color.quick_call_title_color_dark : R.color.quick_call_title_color_light));
        }
    }

    @Override
    public boolean canBeDeleted() {
        return false;
    }
}
