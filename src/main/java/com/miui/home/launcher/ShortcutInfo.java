package com.miui.home.launcher;

public class ShortcutInfo extends ItemInfoWithIconAndMessage {
}
