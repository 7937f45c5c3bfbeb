package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The full-screen layer of the launcher that sits above the workspace to darken it; it draws only
 * its background.
 */
public class ScrimView extends View {
    public ScrimView(Context context) {
        this(context, null);
    }

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
