package com.miui.home.launcher.common;

public final class Utilities {
}
