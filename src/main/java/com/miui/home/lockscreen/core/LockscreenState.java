package com.miui.home.lockscreen.core;

import android.content.Context;

import com.miui.home.lockscreen.impl.ScreenCallbacks;

import java.util.HashMap;

/**
 * What the lock screen shows: its named variables, which the string and number elements write and
 * the screen reads, the battery state, and where its elements and callbacks come from.
 */
public class LockscreenState {
    public final Context context;
    public final ElementSource source;
    public final ScreenCallbacks callbacks;
    public final HashMap<String, Object> variables = new HashMap<>();

    public boolean charging;
    public boolean charged;
    public int batteryLevel;
    /** Set when the battery fields change, cleared once the screen has shown them. */
    public boolean batteryStateChanged;

    public LockscreenState(Context context, ElementSource source, ScreenCallbacks callbacks) {
        this.context = context;
        this.source = source;
        this.callbacks = callbacks;
    }
}
