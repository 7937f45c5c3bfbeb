package com.miui.home.launcher;

public class ShortcutProviderInfo {
}
