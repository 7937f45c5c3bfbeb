package com.miui.home.launcher;

public class LauncherProvider extends android.content.ContentProvider {
}
