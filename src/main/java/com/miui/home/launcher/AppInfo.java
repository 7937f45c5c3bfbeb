package com.miui.home.launcher;

public class AppInfo extends ShortcutInfo {
}
