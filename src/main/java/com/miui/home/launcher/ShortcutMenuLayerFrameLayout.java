/*
 * A FrameLayout whose hover dispatch only forwards to the superclass, so hover events behave
 * exactly as in a plain FrameLayout.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ShortcutMenuLayerFrameLayout extends FrameLayout {

    public ShortcutMenuLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
      return super.dispatchHoverEvent(event);
    }
}
