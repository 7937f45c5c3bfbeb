package com.miui.home.launcher;

public class LauncherAppWidgetInfo extends com.miui.home.model.api.ItemInfo {
}
