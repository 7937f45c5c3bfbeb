/*
 * TextView that always reports itself as focused. Android's TextView scrolls marquee-ellipsized
 * text only while focused, so this lets the marquee run without real input focus.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MarqueeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public boolean isFocused() {
        return true;
    }
}
