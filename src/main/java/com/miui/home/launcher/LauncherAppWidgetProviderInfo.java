package com.miui.home.launcher;

public class LauncherAppWidgetProviderInfo extends android.appwidget.AppWidgetProviderInfo {
}
