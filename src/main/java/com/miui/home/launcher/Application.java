package com.miui.home.launcher;

public class Application extends android.app.Application {
}
