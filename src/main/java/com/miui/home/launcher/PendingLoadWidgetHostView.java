/*
 * Placeholder widget view that shows a place-hold layout and ignores size updates. The
 * constructor's updateAppWidget(null) makes the host view display getDefaultView, which inflates
 * the layout on first use and returns the same view afterwards.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Bundle;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.app.R;

import java.util.List;

public class PendingLoadWidgetHostView extends LauncherAppWidgetHostView {
    private View mDefaultView;

    public PendingLoadWidgetHostView(Context context, BaseLauncher launcher) {
        super(context, launcher);
        updateAppWidget(null);
    }

    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight, int maxWidth, int maxHeight) {

    }

    /**
     * The list-of-sizes variant is ignored too, so neither resize path reaches the placeholder.
     */
    @Override
    public void updateAppWidgetSize(Bundle newOptions, List<SizeF> sizes) {

    }

    protected View getDefaultView() {
        if (this.mDefaultView == null) {
            this.mDefaultView = LayoutInflater.from(getContext()).inflate(R.layout.appwidget_place_hold, this, false);
        }
        return this.mDefaultView;
    }
}
