/*
 * A LinearLayout subclass with no added behavior; the two-argument inflation constructor passes 0
 * as the default style.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LauncherMenuItem extends LinearLayout {
    public LauncherMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
