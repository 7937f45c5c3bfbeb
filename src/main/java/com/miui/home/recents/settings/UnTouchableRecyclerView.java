/*
 * A RecyclerView whose onTouchEvent always returns false, so it never consumes touch events itself
 * and leaves them to its parent.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class UnTouchableRecyclerView extends RecyclerView {
    public UnTouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
