package com.miui.home.launcher;

public class InstallShortcutReceiver extends android.content.BroadcastReceiver {
}
