/*
 * Widget info that adds refresh mode, minimum refresh interval, auto-scale and blur flags, filled
 * from the provider's metadata by initMiuiAttribute, and builds the custom update broadcast for
 * given widget ids.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.MIUIWidgetUtil;

public class MIUIAppWidgetInfo extends MIUIWidgetBasicInfo {
    public int miuiWidgetRefreshMinInterval;
    public Bundle widgetExtras;
    public String miuiWidgetRefresh;
    /*
     * Whether this MIUI widget could be AutoScaled by the host.
     */
    public boolean miuiAutoScale;

    public boolean needRefreshWhenExposure() {
        return "exposure".equals(miuiWidgetRefresh);
    }

    /**
     * A value of zero or below means no minimum and returns 0; any other value is raised to at
     * least 10 * 1000, so 3000 gives 10000 and 60000 stays 60000.
     */
    public long getMIUIWidgetRefreshMinInterval(){
        if(miuiWidgetRefreshMinInterval <= 0){
            return 0;
        }
        return Math.max(miuiWidgetRefreshMinInterval, 10 * 1000);
    }

    public int getAppWidgetId() {
        // The base info has no widget id and returns -1.
        return -1;
    }
    
    public Intent obtainMIUIWidgetUpdateIntent(int[] appWidgetIds, ComponentName componentName){
        // Without a component there is nothing to target, so null is returned; otherwise the
        // intent is explicit and carries the ids under the standard widget-ids extra.
        if(componentName == null) return null;
        Intent intent = new Intent("miui.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.setComponent(componentName);
        return intent;
    }

    public void initMiuiAttribute(ComponentName componentName) {
        AppWidgetProviderMeta providerMeta = MIUIWidgetUtil.parseMetaInfoFromAppWidgetProvider(
                Application.getInstance(), componentName);
        // When the metadata cannot be parsed, all fields keep their current values.
        if (providerMeta != null) {
            this.isMIUIWidget = providerMeta.isMIUIWidget;
            this.miuiWidgetRefresh = providerMeta.refreshMode;
            this.miuiWidgetRefreshMinInterval = providerMeta.minRefreshInterval;
            this.miuiAutoScale = providerMeta.miuiAutoScale;
            this.supportBackgroundBlur = providerMeta.supportBackgroundBlur;
        }
    }
}
