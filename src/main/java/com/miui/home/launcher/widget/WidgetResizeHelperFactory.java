/*
 * Chooses the resize helper: AppWidgetResizeHelperPad when isPad is true and
 * AppWidgetResizeHelperPhone otherwise, a new one on each call.
 */
package com.miui.home.launcher.widget;

public class WidgetResizeHelperFactory {


    public static AppWidgetResizeHelper create(boolean isPad) {
        if (isPad) {
            return new AppWidgetResizeHelperPad();
        } else {
            return new AppWidgetResizeHelperPhone();
        }
    }
}
