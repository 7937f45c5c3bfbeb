package com.miui.home.recents.settings;

public class RecentsSettingsUtils {
}
