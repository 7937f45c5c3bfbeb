/*
 * A TextView whose buildDrawingCache override is empty, so that call never builds a drawing-cache
 * bitmap.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UncachedTextView extends TextView{
    public UncachedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
    }
}
