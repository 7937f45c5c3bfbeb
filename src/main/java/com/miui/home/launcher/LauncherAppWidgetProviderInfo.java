package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.miui.home.data.ILauncherAppWidgetProviderInfo;
import com.miui.launcher.views.LauncherWidgetHostView;
import com.miui.home.launcher.widget.MIUIAppWidgetInfo;

/**
 * A widget provider as the widget picker lists it: the system's provider info with the cell spans
 * it takes on this grid.
 */
public class LauncherAppWidgetProviderInfo extends MIUIAppWidgetInfo implements ILauncherAppWidgetProviderInfo {
    public AppWidgetProviderInfo providerInfo;
    public int mWidgetCategory;
    public int maxSpanX;
    private int mAppWidgetId = -1;

    /** Builds the info for the provider, with spans worked out from its sizes and the cell size. */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context, AppWidgetProviderInfo info) {
        LauncherAppWidgetProviderInfo result = new LauncherAppWidgetProviderInfo();
        result.providerInfo = info;
        result.itemType = 4;
        result.setTitle(info.loadLabel(context.getPackageManager()));
        int cellCountX = Math.max(1, DeviceConfig.getCellCountX());
        int cellCountY = Math.max(1, DeviceConfig.getCellCountY());
        result.spanX = spans(info.minWidth, DeviceConfig.getCellWidth(), cellCountX);
        result.spanY = spans(info.minHeight, DeviceConfig.getCellHeight(), cellCountY);
        result.minSpanX = Math.min(result.spanX, spans(info.minResizeWidth, DeviceConfig.getCellWidth(), cellCountX));
        result.minSpanY = Math.min(result.spanY, spans(info.minResizeHeight, DeviceConfig.getCellHeight(), cellCountY));
        result.maxSpanX = info.maxResizeWidth > 0
                ? Math.max(result.spanX, spans(info.maxResizeWidth, DeviceConfig.getCellWidth(), cellCountX))
                : cellCountX;
        result.initMiuiAttribute(info.provider);
        return result;
    }

    private static int spans(int size, int cellSize, int max) {
        if (size <= 0 || cellSize <= 0) {
            return 1;
        }
        return Math.max(1, Math.min(max, (size + cellSize - 1) / cellSize));
    }

    @Override
    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    @Override
    public ComponentName getTargetComponent() {
        return providerInfo == null ? null : providerInfo.provider;
    }

    @Override
    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    /** Whether a new widget of the provider has to be configured before it shows. */
    public boolean needsConfigure() {
        return providerInfo != null && providerInfo.configure != null
                && (providerInfo.widgetFeatures & AppWidgetProviderInfo.WIDGET_FEATURE_CONFIGURATION_OPTIONAL) == 0;
    }

    public boolean isReconfigurable() {
        return providerInfo != null && providerInfo.configure != null
                && (providerInfo.widgetFeatures & AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE) != 0;
    }

    public boolean needsHideFromPicker() {
        return providerInfo != null
                && (providerInfo.widgetFeatures & AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) != 0;
    }

    /**
     * Shows the provider's preview layout in the host view, filled with the remote views or,
     * when they are null, as the layout stands. No widget id is bound (-1).
     */
    public void setAppWidgetHostViewPreview(LauncherWidgetHostView hostView, LauncherAppWidgetProviderInfo info,
                                            RemoteViews remoteViews) {
        hostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        AppWidgetProviderInfo preview = info.providerInfo.clone();
        if (preview.previewLayout != 0) {
            preview.initialLayout = preview.previewLayout;
        }
        hostView.setAppWidget(-1, preview);
        hostView.updateAppWidget(remoteViews);
    }

    /** A copy for a new placement of the same provider. */
    public LauncherAppWidgetProviderInfo clone_3() {
        return (LauncherAppWidgetProviderInfo) clone();
    }
}
