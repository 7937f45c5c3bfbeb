package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An item of a thumbnail list whose selection background animates when the list lays itself out
 * again.
 */
public class AutoLayoutThumbnailItem extends FrameLayout {
    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view whose background the selection animation changes: the item itself unless a subclass says. */
    public View autoChangeBgView() {
        return this;
    }
}
