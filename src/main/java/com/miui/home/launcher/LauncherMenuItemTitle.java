/*
 * A TextView subclass with no added behavior; the two-argument inflation constructor forwards with
 * 0 as the default style attribute.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LauncherMenuItemTitle extends TextView {
    public LauncherMenuItemTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherMenuItemTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
