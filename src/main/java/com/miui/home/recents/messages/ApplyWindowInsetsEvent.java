/*
 * Event carrying a Rect of window insets, stored by reference as passed.
 */
package com.miui.home.recents.messages;

import android.graphics.Rect;

public class ApplyWindowInsetsEvent {
    public Rect mInsets;

    public ApplyWindowInsetsEvent(Rect inset) {
        mInsets = inset;
    }
}
