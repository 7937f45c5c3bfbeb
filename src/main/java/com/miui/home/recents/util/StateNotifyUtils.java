package com.miui.home.recents.util;

public class StateNotifyUtils {
}
