/*
 * Image view that measures itself at the launcher icon size and trims the cell-sized bounds it is
 * laid out with down to the icon's area.
 */
package com.miui.home.launcher.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.miui.home.common.device.DeviceConfigs;

public class FolderCreationBg extends AppCompatImageView {
    public FolderCreationBg(Context context) {
        this(context, null);
    }

    public FolderCreationBg(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always measured at exactly the icon
        // size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconHeight(), View.MeasureSpec.EXACTLY));
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        // Cell width 200 and icon width 140 give an inset of 30 on each side; the bottom is raised
        // by the cell space left below the icon.
        int horizontalInset = (DeviceConfigs.getCellWidth() - DeviceConfigs.getIconWidth()) / 2;
        super.layout(horizontalInset + left, top + DeviceConfigs.getIconTopPadding(), right - horizontalInset, bottom - (DeviceConfigs.getCellHeight() - (DeviceConfigs.getIconTopPadding() + DeviceConfigs.getIconHeight())));
    }
}
