/*
 * Shows the dialog's icons in a ScreenView with a fixed width, and keeps every touch from reaching
 * them.
 */
package com.miui.home.launcher.uninstall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.ScreenView;

public class UninstallIconsContainer extends ScreenView {
    public UninstallIconsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UninstallIconsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScreenLayoutMode(2);
        setEnableReverseDrawingMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidth = DeviceConfigs.getCellWidth();
        // With integer division, a cell width of 200 gives an exact width of 250, while height
        // keeps the parent's spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(cellWidth + (cellWidth / 4), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event means child icons never get touches.
        return true;
    }
}
