package com.miui.home.launcher.util.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows an icon glyph; the glyph is drawn in the pattern color.
 */
public class TypefaceIconView extends TextView {

    public TypefaceIconView(Context context) {
        this(context, null);
    }

    public TypefaceIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPatternColor(int color) {
        setTextColor(color);
    }
}
