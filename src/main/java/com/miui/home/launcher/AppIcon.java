/*
 * ShortcutIcon variant reporting no overlapping rendering, letting Android apply alpha without an
 * offscreen buffer.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

public class AppIcon extends ShortcutIcon {

    public AppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
