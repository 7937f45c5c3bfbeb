/*
 * An image view that always measures exactly to the icon size and lays itself out over the icon
 * area inside the bounds it is given.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class FolderCreationBg extends AppCompatImageView {

    public FolderCreationBg(Context context) {
        this(context, null);
    }

    public FolderCreationBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces exact icon width and height.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(DeviceConfig.getIconWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DeviceConfig.getIconHeight(), View.MeasureSpec.EXACTLY));
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Centers the icon horizontally in the cell, e.g. a 200px cell with a 140px icon gives
        // 30px on each side. It then trims the top by the icon top padding and trims the bottom by
        // whatever cell height remains below the icon.
        int deltaX = (DeviceConfig.getCellWidth() - DeviceConfig.getIconWidth()) / 2;
        super.layout(l + deltaX, t + DeviceConfig.getIconTopPadding(),
                r - deltaX, b - (DeviceConfig.getCellHeight() - DeviceConfig.getIconTopPadding() - DeviceConfig.getIconHeight()));
    }
}
